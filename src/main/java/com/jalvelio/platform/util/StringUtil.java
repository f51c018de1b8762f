/*
 * String helpers for building identifier-like keys, escaping and unescaping XML, Base64 in
 * ISO-8859-1, and formatting. escapeXmlString and unescapeXmlString pair up: the escaper's "&#xA;"
 * and the five predefined entities are all among the forms the unescaper decodes. Every method is
 * static and shares only the charset constant.
 */
package com.jalvelio.platform.util;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;

public final class StringUtil {

	/**
	 * ISO-8859-1 maps each char from U+0000 to U+00FF to one byte and back, so the Base64 methods
	 * round-trip text in that range; getBytes replaces other chars with '?'.
	 */
	private static final Charset ISO_CHARSET_1 = Charset.forName("ISO-8859-1"); 
	
	private StringUtil() {
	}
	
	/**
	 * Lowercases the text, replaces accented vowels and 'ç' with plain letters, turns space, '-'
	 * and '_' into '_', drops brackets, and maps any other char to '_'; for example, "Ação
	 * (Nova)-1" becomes "acao_nova_1".
	 */
	public static String toPlainLowerCase(String text) {
		
		String lowerString = text.toLowerCase();
		StringBuilder strBuilder = new StringBuilder();
		
		for (int i = 0; i < lowerString.length(); i++) {
			if ("áàâäã".indexOf(lowerString.charAt(i)) >= 0) {
				strBuilder.append('a');
			}
			else if ("éèêë".indexOf(lowerString.charAt(i)) >= 0) {
				strBuilder.append('e');
			}
			else if ("íìîï".indexOf(lowerString.charAt(i)) >= 0) {
				strBuilder.append('i');
			}
			else if ("óòôöõ".indexOf(lowerString.charAt(i)) >= 0) {
				strBuilder.append('o');
			}
			else if ("úùûü".indexOf(lowerString.charAt(i)) >= 0) {
				strBuilder.append('u');
			}
			else if ("ç".indexOf(lowerString.charAt(i)) >= 0) {
				strBuilder.append('c');
			}
			else if ("_ -".indexOf(lowerString.charAt(i)) >= 0) {
				strBuilder.append('_');
			}
			else if (
					(lowerString.charAt(i) >= '0' && lowerString.charAt(i) <= '9') ||
					(lowerString.charAt(i) >= 'a' && lowerString.charAt(i) <= 'z')) {
				strBuilder.append(lowerString.charAt(i));
			}
			else if ("(){}[]".indexOf(lowerString.charAt(i)) >= 0) {
				// brackets are dropped
			}
			else {
				strBuilder.append("_");
			}
		}
		
		return strBuilder.toString();
	}
	
	public static String escapeXmlString(String text) {
		
		StringBuilder escapedText = new StringBuilder();
		escapeXmlString(text, escapedText);
		
		return escapedText.toString();
	}
	
	public static void escapeXmlString(String text, StringBuilder outEscapedText) {
		
		// escapeXml10 replaces the characters & < > " ' with their entities.
		text = StringEscapeUtils.escapeXml10(text);
		// escapeXml10 leaves newlines as they are; encoding them as &#xA; keeps them inside
		// attribute values, where a parser would normalize a literal newline to a space.
		outEscapedText.append(text.replaceAll("\n", "&#xA;"));
	}
	
	/**
	 * Decodes only the entities listed below plus the three whitespace references; any other
	 * "&...;" run, such as "&#65;", is copied unchanged.
	 */
	public static String unescapeXmlString(String text) {
		
		StringBuilder unescapedText = new StringBuilder();
		
		for (int i = 0; i < text.length(); i++) {
			
			if (text.charAt(i) == '&') {
				
				// The entity runs to the first ';' after the '&'; if no ';' remains, the '&' is
				// copied alone and scanning continues.
				int endIndex = text.indexOf(';', i);
				
				if (endIndex < 0) {
					unescapedText.append(text.charAt(i));
					continue;
				}
				
				String escapedSubstring = text.substring(i, endIndex + 1);
				
				if (escapedSubstring.equals("&quot;")) {
					unescapedText.append('"');
				}
				else if (escapedSubstring.equals("&apos;")) {
					unescapedText.append('\'');
				}
				else if (escapedSubstring.equals("&amp;")) {
					unescapedText.append('&');
				}
				else if (escapedSubstring.equals("&lt;")) {
					unescapedText.append('<');
				}
				else if (escapedSubstring.equals("&gt;")) {
					unescapedText.append('>');
				}
				else if (escapedSubstring.equals("&#xA;")) {
					unescapedText.append('\n');
				}
				else if (escapedSubstring.equals("&#xD;")) {
					unescapedText.append('\r');
				}
				else if (escapedSubstring.equals("&#x9;")) {
					unescapedText.append('\t');
				}
				else {
					// An unknown run is copied whole, so in "&x &amp;" the run reaches the ';' of
					// "&amp;" and nothing in it is decoded.
					unescapedText.append(escapedSubstring);
				}
				
				// Skips the rest of the run; the loop's i++ then lands just past the ';', so in
				// "a&lt;b" i jumps from 1 to 5.
				i += escapedSubstring.length() - 1;
			}
			else {
				unescapedText.append(text.charAt(i));
			}
		}
		
		return unescapedText.toString();
	}
	
	public static String encodeBase64(String text) {
		return new String(Base64.encodeBase64(text.getBytes(ISO_CHARSET_1)), ISO_CHARSET_1);
	}
	
	public static String encodeBase64UrlSafe(String text) {
		// The URL-safe alphabet uses '-' and '_' and emits no '=' padding.
		return new String(Base64.encodeBase64URLSafe(text.getBytes(ISO_CHARSET_1)), ISO_CHARSET_1);
	}
	
	public static String decodeBase64(String encodedText) {
		return new String(Base64.decodeBase64(encodedText.getBytes(ISO_CHARSET_1)), ISO_CHARSET_1);
	}

	/**
	 * String.format uses the default locale for numbers and dates.
	 */
	public static String format(String format, Object... args) {
		return String.format(format, args);
	}
}
