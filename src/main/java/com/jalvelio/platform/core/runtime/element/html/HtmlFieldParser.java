/*
 * Renders one field value of the current data row as html. The value is read from the data and
 * gets a color span when FieldUtil supplies a custom color for its type and format. It is then
 * wrapped in a styled span when the node has a style or style rules, and finally converted to text
 * and escaped. With no data row a fixed placeholder text is written instead, and a null value
 * writes nothing.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.html.HtmlField;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Parser de campo de html.
 */
@CompanionClass(classId = "HtmlField", type = "HtmlParser")
public class HtmlFieldParser extends AbstractHtmlParser implements HtmlParser {

	@Override
	public void doBuildHtml(HtmlParserContext context) {
		HtmlField htmlField = (HtmlField) context.getHtmlNode();
		Data data = context.getData();
		
		StringBuilder html = context.getHtml();
		if (data != null) {
			try {
				Object fieldValue = data.getFieldValue(htmlField.getField()); 
				if (fieldValue != null) {
					// The color span is opened before the style span and closed after it, so the
					// color span is the outer one and the style span the inner one.
					String defaultColor = FieldUtil.getCustomValueColor(htmlField.getField().getFieldType(), fieldValue, htmlField.getField().getDisplayFormat());
					if (defaultColor != null) {
						html.append("<span style=\"color:");
						html.append(defaultColor);
						html.append("\">");
					}
					if (!htmlField.getStyle().isEmpty() || !htmlField.getStyleRules().isEmpty()) {
						html.append("<span");
						appendStyle(context);
						html.append(">");
					}
					// The value text is escaped; for example, a<b becomes a&lt;b.
					html.append(escapeHtml(ElementFieldUtil.toStringValue(htmlField.getField(), fieldValue)));
					if (!htmlField.getStyle().isEmpty() || !htmlField.getStyleRules().isEmpty()) {
						html.append("</span>");
					}
					if (defaultColor != null) {
						html.append("</span>");
					}
				}				
			} catch (Exception ex) {
				throw new RuntimeException("Erro ao gerar html para o item '" + htmlField.getName() + "'.", ex);
			}
		} else {
			html.append("[valor do campo]");
		}
	}

	/**
	 * Replaces the five characters &, <, >, double quote and single quote with entities and copies
	 * every other character unchanged; a null text returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
