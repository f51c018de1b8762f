/*
 * Compiles a shell-style wildcard into a java.util.regex.Pattern in which '*' matches any run of
 * characters, '?' matches one character, and regex metacharacters match themselves.
 * convertGlobToRegex walks the pattern once and tracks class and group depth. compile passes
 * allowClassOrGroup false, so brackets, braces, ',' and '!' become escaped literals and inClass
 * stays 0.
 */
package com.jalvelio.platform.util;

import java.util.regex.Pattern;

public class WildcardUtil {

	/**
	 * The pattern is not anchored: matches() tests the whole input, while find() accepts any
	 * substring match; "*.txt" becomes ".*\.txt".
	 */
	public static Pattern compile(String wildcardExpression) {
		
		String regexExpression = convertGlobToRegex(wildcardExpression, false);
		return Pattern.compile(regexExpression);
	}
	
	private static String convertGlobToRegex(String pattern, boolean allowClassOrGroup) {
		
        StringBuilder sb = new StringBuilder(pattern.length());
        int inGroup = 0;
        int inClass = 0;
        int firstIndexInClass = -1;
        char[] arr = pattern.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            char ch = arr[i];
            switch (ch) {
            // A lone trailing backslash is copied once; otherwise the next character is consumed
            // and emitted behind a backslash, except ',', which is copied bare.
            case '\\':
                if (++i >= arr.length) {
                    sb.append('\\');
                } else {
                    char next = arr[i];
                    switch (next) {
                    case ',':
                        // escape not needed
                        break;
                    // Falls through to default, so "\Q" becomes the regex "\\Q", which matches a
                    // literal backslash followed by Q instead of opening a quoted block.
                    case 'Q':
                    case 'E':
                        // extra escape needed
                        sb.append('\\');
                    default:
                        sb.append('\\');
                    }
                    sb.append(next);
                }
                break;
            // ".*" matches zero or more characters other than line terminators.
            case '*':
                if (inClass == 0)
                    sb.append(".*");
                else
                    sb.append('*');
                break;
            case '?':
                if (inClass == 0)
                    sb.append('.');
                else
                    sb.append('?');
                break;
            case '[':
                if (allowClassOrGroup) {
	                inClass++;
	                firstIndexInClass = i+1;
	                sb.append('[');
                }
                else {
                	appendLiteral(sb, ch);
                }
                break;
            case ']':
            	if (allowClassOrGroup) {
            		inClass--;
	                sb.append(']');
                }
            	else {
            		appendLiteral(sb, ch);
            	}
                break;
            case '.':
            case '(':
            case ')':
            case '+':
            case '|':
            case '^':
            case '$':
            case '@':
            case '%':
                // A backslash before any non-letter is accepted by Pattern, so escaping '@' and
                // '%' still matches them literally.
                if (inClass == 0 || (firstIndexInClass == i && ch == '^'))
                    sb.append('\\');
                sb.append(ch);
                break;
            case '!':
            	if (allowClassOrGroup) {
		            if (firstIndexInClass == i)
		                sb.append('^');
		            else
		                sb.append('!');
            	}
            	else {
            		appendLiteral(sb, ch);
            	}
                break;
            case '{':
            	if (allowClassOrGroup) {
            		inGroup++;
	                sb.append('(');
            	}
            	else {
            		appendLiteral(sb, ch);
            	}
                break;
            case '}':
            	if (allowClassOrGroup) {
            		inGroup--;
	                sb.append(')');
            	}
            	else {
            		appendLiteral(sb, ch);
            	}
                break;
            case ',':
            	if (allowClassOrGroup) {
	                if (inGroup > 0)
	                    sb.append('|');
	                else
	                    sb.append(',');
				}
				else {
					appendLiteral(sb, ch);
				}
                break;
            default:
                sb.append(ch);
            }
        }
        
        return sb.toString();
    }
	
	/**
	 * Pattern accepts a backslash before any non-letter, so the character matches literally.
	 */
	private static void appendLiteral(StringBuilder sb, char ch) {
		sb.append('\\');
		sb.append(ch);
	}
}
