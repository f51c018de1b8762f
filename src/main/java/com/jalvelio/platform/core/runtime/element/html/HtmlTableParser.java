/*
 * Writes a table element that carries the node's computed style and holds the html of its child
 * nodes.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlTable;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Parser de tabela de html.
 */
@CompanionClass(classId = "HtmlTable", type = "HtmlParser")
public class HtmlTableParser extends AbstractHtmlParser implements HtmlParser {

	@Override
	public void doBuildHtml(HtmlParserContext context) {
		HtmlTable htmlTable = (HtmlTable) context.getHtmlNode();
		StringBuilder html = context.getHtml();
		try {
			html.append("<table");
			appendStyle(context);
			html.append(">");
			buildChildrenHtml(context);
			html.append("</table>");
		} catch (Exception ex) {
			// Errors from style rules or from child parsers are wrapped in a runtime exception
			// that names this table node.
			throw new RuntimeException("Erro ao gerar html para o item '" + htmlTable.getName() + "'.", ex);
		}
	}
	
}
