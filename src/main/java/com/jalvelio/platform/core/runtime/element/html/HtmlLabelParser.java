/*
 * Writes a label's text as given, wrapped in a span that carries the computed style when the label
 * has a base style or any style rules.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlLabel;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Parser de label de html.
 */
@CompanionClass(classId = "HtmlLabel", type = "HtmlParser")
public class HtmlLabelParser extends AbstractHtmlParser implements HtmlParser {

	@Override
	public void doBuildHtml(HtmlParserContext context) {
		HtmlLabel htmlLabel = (HtmlLabel) context.getHtmlNode();
		StringBuilder html = context.getHtml();
		// The same condition guards the closing tag, so the span is closed only when it was
		// opened.
		if (!htmlLabel.getStyle().isEmpty() || htmlLabel.getStyleRules().size() > 0) {
			html.append("<span");
			appendStyle(context);
			html.append(">");
		}
		html.append(htmlLabel.getText());
		if (!htmlLabel.getStyle().isEmpty() || htmlLabel.getStyleRules().size() > 0) {
			html.append("</span>");
		}
	}

}
