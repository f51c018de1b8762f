package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlExclusionRule;
import com.jalvelio.platform.core.node.element.html.HtmlNode;
import com.jalvelio.platform.core.node.element.html.HtmlStyleRule;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.lang.RuleManager;

/**
 * Classe abstrata da qual os parsers deem herdar.
 * Esta classe faz toda verificação e direcionamento para o item html da execução. Ela possui dois métodos alvo: buildHtml e doBuildHtml. A classe filha deve sobrescrever o método doBuildHtml
 * para gerar o html do item específico. 
 */
public abstract class AbstractHtmlParser implements HtmlParser {

	// Métodos de HtmlParser

	public void buildHtml(HtmlParserContext context) {
		// An excluded item writes no markup of its own, but its child parsers still run.
		if (!processExclusion(context)) {
			doBuildHtml(context);
		} else {
			buildChildrenHtml(context);
		}
	}

	// Métodos de apoio

	/**
	 * Monta o html dos nós filhos do contexto.
	 * 
	 * @param context context
	 */
	protected void buildChildrenHtml(HtmlParserContext context) {
		if (context.getChildParsers() != null) {
			for (HtmlParser parser : context.getChildParsers()) {
				// The context is moved forward before each child builds, including the first one.
				context.next();
				parser.buildHtml(context);
			}
		}
	}
	
	/**
	 * Verifica o filtro de exclusão do item do contexto.
	 * 
	 * @param context context
	 * @return true caso o item esteja excluído; false caso contrário
	 */
	private boolean processExclusion(HtmlParserContext context) {
		// Without data no rule is evaluated, so the item is never excluded. Rules are tried in
		// order and the first match wins. Any failure is rethrown with the item's name.
		HtmlNode htmlItem = context.getHtmlNode();
		Data data = context.getData();
		try {
			if (data != null) {
				for (HtmlExclusionRule rule : htmlItem.getExclusionRules()) {
					RuleManager ruleManager = context.getRuleManager(rule);
					if (ruleManager.evaluate(data)) {
						processChildrenExclusion(context);
						return true;
					}
				}
			} 
			return false;
		} catch (Exception ex) {
			throw new RuntimeException("Erro na verificação dos filtros de exclusão do item '" + htmlItem.getName() + "'.", ex);
		}
	}
	
	/**
	 * Propaga a indicação de exclusão para os nós filhos.
	 * 
	 * @param context context
	 */
	private void processChildrenExclusion(HtmlParserContext context) {
		// Moves the context over each child without building it, and recurses with the same
		// context.
		if (context.getChildParsers() != null) {
			for (HtmlParser parser : context.getChildParsers()) {
				context.next();
				processChildrenExclusion(context);
			}
		}		
	}
	
	/**
	 * Gera o estilo (se tiver) para o item do contexto.
	 * 
	 * @param context context
	 */
	protected void appendStyle(HtmlParserContext context) {
		// The first style rule that matches the data replaces the base style, and later rules are
		// skipped. Without data only the base style is used. An empty style writes no attribute.
		try {
			String style = context.getHtmlNode().getStyle();
			if (context.getData() != null) {
				for (HtmlStyleRule htmlStyleRule : context.getHtmlNode().getStyleRules()) {
					RuleManager ruleManager = context.getRuleManager(htmlStyleRule);
					if (ruleManager.evaluate(context.getData())) {
						style = htmlStyleRule.getStyle();
						break;
					}
				}
			}
			if (!style.isEmpty()) {
				context.getHtml().append(" style=\"");
				context.getHtml().append(style);
				context.getHtml().append("\"");
			}
		} catch (Exception ex) {
			throw new RuntimeException("Erro na formação do estilo.", ex);
		}		
	}
	
	// Métodos abstratos para herança

	protected abstract void doBuildHtml(HtmlParserContext context);
	

}
