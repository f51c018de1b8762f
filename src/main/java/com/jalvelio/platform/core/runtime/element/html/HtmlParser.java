package com.jalvelio.platform.core.runtime.element.html;

/**
 * Parser de elementos de html.
 * Elementos de html especificam itens de planejamento de html (view). Os parsers fazem a análise da especificação e montam o html correpondente levando em consideração dados e ações.
 */
public interface HtmlParser {

	/**
	 * The companion type under which each node class's parser is registered and looked up.
	 */
	public static final String COMPANION_TYPE_HTML_PARSER = "HtmlParser";
	
	public void buildHtml(HtmlParserContext context);
	
}
