/*
 * Per-build state shared by the html parsers: the output buffer, data row, link encoder, current
 * node, child parsers and rule managers.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlNode;
import com.jalvelio.platform.core.node.lang.Rule;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.lang.RuleManager;

/**
 * Contexto de montagem de html.
 */
public interface HtmlParserContext {

	/**
	 * AbstractHtmlParser calls next before running each child parser.
	 */
	public void next();
	
	public HtmlLinkEncoder getLinkEncoder();
	
	public Data getData();
	
	public StringBuilder getHtml();
	
	public HtmlNode getHtmlNode();
	
	public HtmlParser[] getChildParsers(); 
	
	public RuleManager getRuleManager(Rule rule);
	
}
