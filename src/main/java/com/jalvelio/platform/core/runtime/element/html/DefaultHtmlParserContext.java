/*
 * Holds the state for one html build: the output buffer, the current data row, the link encoder,
 * the html node and a rule-manager cache. Parsers append to the shared StringBuilder. Here
 * getChildParsers returns null, so buildChildrenHtml in AbstractHtmlParser visits no children
 * through this context.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlNode;
import com.jalvelio.platform.core.node.lang.Rule;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerCache;
import com.jalvelio.platform.core.runtime.lang.RuleManager;

/**
 * Implementação padrão de um contexto de montagem de html.
 */
public class DefaultHtmlParserContext implements HtmlParserContext {

	private StringBuilder html;
	private HtmlLinkEncoder linkEncoder;
	private Data data;
	private HtmlNode htmlNode;
	private int index = 0;
	private ManagerCache<RuleManager> ruleManagerCache;
	
	public DefaultHtmlParserContext(StringBuilder html, Data data, HtmlLinkEncoder linkEncoder, HtmlNode htmlNode) {
		this.html = html;
		this.data = data;
		this.linkEncoder = linkEncoder;
		this.htmlNode = htmlNode;
		// Each context owns its own ManagerCache, so rule managers obtained through getRuleManager
		// are not shared with other contexts.
		ruleManagerCache = new ManagerCache<RuleManager>();
	}
	
	public void next() {
		index++;
	}

	public StringBuilder getHtml() {
		return html;
	}

	public HtmlLinkEncoder getLinkEncoder() {
		return linkEncoder;
	}
	
	public Data getData() {
		return data;
	}

	public HtmlNode getHtmlNode() {
		return htmlNode;
	}

	public HtmlParser[] getChildParsers() {
		return null;
	}

	public RuleManager getRuleManager(Rule rule) {
		return ruleManagerCache.getInstance(rule);
	}
	
}
