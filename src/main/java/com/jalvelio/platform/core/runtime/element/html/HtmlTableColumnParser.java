/*
 * Writes a top-aligned table cell that carries the node's computed style and holds the html of its
 * child nodes.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlTableColumn;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Parser de coluna de tabela de html.
 */
@CompanionClass(classId = "HtmlTableColumn", type = "HtmlParser")
public class HtmlTableColumnParser extends AbstractHtmlParser implements HtmlParser {

	@Override
	public void doBuildHtml(HtmlParserContext context) {
		HtmlTableColumn htmlTableColumn = (HtmlTableColumn) context.getHtmlNode();
		StringBuilder html = context.getHtml();
		try {
			html.append("<td valign='top'");
			// The colspan attribute is left out for the default of 1; a colspan of 3 gives <td
			// valign='top' colspan=3 followed by the style.
			if (htmlTableColumn.getColspan() != 1) {
				html.append(" colspan=");
				html.append(htmlTableColumn.getColspan());
			}
			appendStyle(context);
			html.append(">");
			buildChildrenHtml(context);
			html.append("</td>");
		} catch (Exception ex) {
			// Any failure, including one thrown by a child parser, is rethrown with this column's
			// name.
			throw new RuntimeException("Erro ao gerar html para o item '" + htmlTableColumn.getName() + "'.", ex);
		}		
	}	

}
