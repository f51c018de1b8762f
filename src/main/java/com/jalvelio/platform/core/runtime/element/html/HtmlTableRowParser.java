/*
 * Renders a table-row node as a tr element carrying the node's style. The children are written
 * between the opening and closing tags by the inherited child-building step.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlTableRow;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="HtmlTableRow",type="HtmlParser")
public class HtmlTableRowParser extends AbstractHtmlParser implements HtmlParser {
	
	public void doBuildHtml(HtmlParserContext context) {
		
		HtmlTableRow htmlTableRow = (HtmlTableRow)context.getHtmlNode();
		StringBuilder html = context.getHtml();
		
		try {
			
			html.append("<tr");
			appendStyle(context);
			html.append(">");
			// Children are emitted after the opening tag is closed, so their cells land inside
			// this row; any failure is rethrown with the row's name attached.
			buildChildrenHtml(context);
			html.append("</tr>");
			
		} catch (Exception ex) {
			throw new RuntimeException("Erro ao gerar html para o item '"+htmlTableRow.getName()+"'.",ex);
		}
		
	}

}
