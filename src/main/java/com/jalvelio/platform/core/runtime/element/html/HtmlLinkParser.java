/*
 * Wraps the html of the child nodes in an anchor built from the row's link field value, using the
 * encoder from the context to turn the value into a string. When there is no data row, no value,
 * no encoder or a null encoding, the children are still rendered, just with no anchor around them.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlLink;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Parser de link de html.
 */
@CompanionClass(classId = "HtmlLink", type = "HtmlParser")
public class HtmlLinkParser extends AbstractHtmlParser implements HtmlParser {

	@Override
	public void doBuildHtml(HtmlParserContext context) {
		HtmlLink htmlLink = (HtmlLink) context.getHtmlNode();
		StringBuilder html = context.getHtml();
		Data data = context.getData();
		HtmlLinkEncoder linkEncoder = context.getLinkEncoder();
		try {
			Object value = null;
			if (data != null) {
				value = data.getFieldValue(htmlLink.getLinkField());
				if (value != null) {
					String encodedString = null;
					boolean isCommand = false;
					if (linkEncoder != null) {
						encodedString = linkEncoder.encode(htmlLink.getLinkField(), value);
						isCommand = linkEncoder.isCommand();
					}
					if (encodedString != null) {
						html.append("<a");
						appendStyle(context);
						// A command encoding is placed in onclick with a no-op javascript href;
						// any other encoding is used as the href itself.
						if (isCommand) {
							html.append(" href=\"javascript:void(0);\" onclick=\"");
							html.append(encodedString);
							html.append("\">");
						} else {
							html.append(" href=\"");
							html.append(encodedString);
							html.append("\">");
						}
					}
					buildChildrenHtml(context);
					// Tested again so that the closing tag is written only when the opening tag
					// was.
					if (encodedString != null) {
						html.append("</a>");
					}
				} else {
					buildChildrenHtml(context);
				}
			} else {
				buildChildrenHtml(context);
			}
		} catch (Exception ex) {
			throw new RuntimeException("Erro ao gerar html para o item '" + htmlLink.getName() + "'.", ex);
		}
	}
	
}
