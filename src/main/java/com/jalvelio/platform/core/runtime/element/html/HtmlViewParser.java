/*
 * Renders a view node as a div. When the view has child nodes, their parsers fill it; otherwise a
 * default two-column table lists every field of the nearest ancestor element. Each table row holds
 * the field's last name part, indented by its hierarchy depth, next to the field's formatted
 * value, with alternating shading and an optional custom value color. Object-typed link fields
 * become an anchor built by the link encoder instead of text.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.html.HtmlView;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="HtmlView",type="HtmlParser")
public class HtmlViewParser extends AbstractHtmlParser implements HtmlParser {

	protected void doBuildHtml(HtmlParserContext context) {
		
		HtmlView htmlView = (HtmlView)context.getHtmlNode();
		StringBuilder html = context.getHtml();
		
		try {
			
			html.append("<div");
			appendStyle(context);
			html.append(">");
			// A null parser array is how the manager marks a view that has no child nodes.
			if (context.getChildParsers() == null) {
				buildDefaultHtml(context);
			} else {
				buildChildrenHtml(context);
			}
			html.append("</div>");
			
		} catch (Exception ex) {
			throw new RuntimeException("Erro ao gerar html para o item '"+htmlView.getName()+"'.",ex);
		}
		
	}
	
	private void buildDefaultHtml(HtmlParserContext context) {
			
		StringBuilder html = context.getHtml();
		Data data = context.getData();
		HtmlLinkEncoder linkEncoder = context.getLinkEncoder();
		// The fields come from the closest Element above the view in the node tree, not from the
		// view itself.
		Element element = NodeUtil.getFirstAncestorByClass(context.getHtmlNode(),Element.class);
		
		buildDefaultHtml(html,data,linkEncoder,element);
		
	}
	
	/**
	 * Static so the table can be produced without a parser context; any exception, including a
	 * missing element, is rethrown wrapped in one error.
	 */
	public static void buildDefaultHtml(StringBuilder html,Data data,HtmlLinkEncoder linkEncoder,Element element) {
	
		String newline = System.getProperty("line.separator");
		
		try {
			
			if (element == null) {
				throw new RuntimeException("No ancestor element available.");
			}
			
			html.append("<table style=\"border-width: 0px; padding:0px;\">");
			
			int row = 0;
			for (ElementField field : element.getFields()) {
				
				html.append("<tr>");
				
				// Counts the field's hierarchy entries, skipping those of type UNDEFINED, to set
				// how far the name cell is indented.
				int levelCount = ElementFieldUtil.getFieldHierachyExcludingTypes(field,new FieldType[] { FieldType.UNDEFINED }).size();
				html.append("<td style=\"width: 100px; white-space: nowrap; font-weight:bold; background-color: #edf2f9; padding: 1px 4px 1px ");
				// Left padding grows by 12px per level: a count of 1 gives 4px, and a count of 3
				// gives 28px.
				html.append(String.valueOf(4+(levelCount-1)*12));
				html.append("px;\">");
				html.append(escapeHtml(NodeUtil.getLastNamePart(field.getName())));
				html.append("</td>");

				Object value = null;
				String color = null;
				
				// Without data, no value or color is looked up, and the cell later shows a fixed
				// placeholder.
				if (data != null) {
					value = data.getFieldValue(field);
					color = FieldUtil.getCustomValueColor(field.getFieldType(),value,field.getDisplayFormat());
				}
				
				html.append("<td style=\"white-space: nowrap;");
				// Rows at odd indexes (the second, fourth and so on) get a light background,
				// striping the table.
				if (row % 2 == 1)
					html.append("background-color: rgb(250, 250, 250);");
				if (color != null) {
					html.append("color: ");
					html.append(color);
					html.append(";");
				}
				html.append("\">");
				
				if (data != null) {
				
					if (value != null) {
					
						// OBJECT-typed link fields never show their raw value. A fixed-label
						// anchor is written only when an encoder is present, the field has a
						// linked element and the encoder returns a string; otherwise the cell
						// stays empty.
						if (field.getFieldType() == FieldType.OBJECT && field instanceof LinkField) {
							if (linkEncoder != null) {
								LinkField linkField = (LinkField)field;
								if (linkField.getLinkedElement() != null) {
									String encodedString = linkEncoder.encode(linkField,value);
									if (encodedString != null) {
										html.append("<a");
										// A command encoder yields script to run on click, so the
										// href goes nowhere; otherwise the encoded string is
										// itself the link target.
										if (linkEncoder.isCommand()) {
											html.append(" href=\"javascript:void(0);\" onclick=\"");
											html.append(encodedString);
											html.append("\">");
										} else {
											html.append(" href=\"");
											html.append(encodedString);
											html.append("\">");
										}
										html.append("Abrir</a>");
										html.append(newline);
									}
								}
							}
						} else
						if (value != null) {
							html.append(escapeHtml(ElementFieldUtil.toStringValue(field,value)));
						} else {
							html.append("-");
						}
					
					}
					
				} else {
					html.append("[valor do campo]");
				}
				
				html.append("</td>");
				html.append(newline);

				html.append("</tr>");
				html.append(newline);

				row++;

			}

			html.append("</table>");
			html.append(newline);
			
		} catch (Exception ex) {
			throw new RuntimeException("Error creating default HTML visualization.",ex);
		}
		
	}
	
	/**
	 * Replaces the five HTML-special characters with entities so names and values are not read as
	 * markup, e.g. a<b becomes a&lt;b; null is returned unchanged.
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
