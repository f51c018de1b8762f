/*
 * Prepares an HTML view for rendering by flattening its node tree, depth-first in pre-order, into
 * two lists: the nodes, and a matching list of child-parser arrays with one entry per node. A
 * context object walks both lists by a shared index: getHtmlNode and getChildParsers return the
 * entries at the current position, and next advances it. Parsers must therefore visit nodes in the
 * same pre-order that addHtmlItem recorded. setNode has to run before appendHtml, because
 * appendHtml builds a fresh context starting at index zero and hands it to the view parser.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlContainer;
import com.jalvelio.platform.core.node.element.html.HtmlNode;
import com.jalvelio.platform.core.node.element.html.HtmlView;
import com.jalvelio.platform.core.node.lang.Rule;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.core.runtime.ManagerCache;
import com.jalvelio.platform.core.runtime.lang.RuleManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;

@CompanionClass(classId="HtmlView",type="Manager")
public class HtmlViewManager extends AbstractManager<HtmlView> implements Manager<HtmlView> {
	
	private class HtmlParserContextImpl implements HtmlParserContext {
		
		private StringBuilder html;
		private Data data;
		private HtmlLinkEncoder linkEncoder;
		/**
		 * Position in the manager's two flattened lists; it starts at zero for every render, so
		 * the same manager can render repeatedly.
		 */
		private int index;
		
		public HtmlParserContextImpl(StringBuilder html,Data data,HtmlLinkEncoder linkEncoder) {
			this.index = 0;
			this.html = html;
			this.data = data;
			this.linkEncoder =linkEncoder; 
		}
		
		public void next() {
			this.index++;
		}
		
		public StringBuilder getHtml() { return this.html; }
		
		public HtmlLinkEncoder getLinkEncoder() { return this.linkEncoder; }

		public Data getData() { return this.data; }
		
		public HtmlNode getHtmlNode() {
			// Reads the outer manager's lists, so htmlItems and childParsersList must always stay
			// the same length for an index to mean the same node in both.
			return htmlItems.get(this.index);
		}
		
		public HtmlParser[] getChildParsers() {
			return childParsersList.get(this.index);
		}
		
		public RuleManager getRuleManager(Rule rule) {
			return ruleManagerCache.getInstance(rule);
		}
		
	}
	
	private List<HtmlNode> htmlItems;
	/**
	 * Entry i holds one parser per direct child of node i, or null when node i is not a container
	 * or has no children.
	 */
	private List<HtmlParser[]> childParsersList;
	private ManagerCache<RuleManager> ruleManagerCache;
	private HtmlViewParser htmlParser;
	
	public HtmlViewManager() {
		this.htmlItems = new ArrayList<HtmlNode>();
		this.childParsersList = new ArrayList<HtmlParser[]>();
		this.ruleManagerCache = new ManagerCache<RuleManager>();
		this.htmlParser = new HtmlViewParser();
	}
	
	@Override
	public void setNode(HtmlView node) {
		super.setNode(node);
		// The root view is recorded first, so it sits at index zero, where every new context
		// starts.
		addHtmlItem(node);
	}
	
	private void addHtmlItem(HtmlNode htmlItem) {
		
		this.htmlItems.add(htmlItem);
		if (htmlItem instanceof HtmlContainer) {
			
			HtmlContainer htmlContainer = (HtmlContainer)htmlItem;
			
			// An empty container gets null rather than a zero-length array, which the view parser
			// reads as the signal to render its default layout.
			if (htmlContainer.getHtmlNodes().size() > 0) {
				
				HtmlParser[] childParsers = new HtmlParser[htmlContainer.getHtmlNodes().size()];
				HtmlParserFactory parserFactory = new HtmlParserFactory();
				for (int i=0;i<htmlContainer.getHtmlNodes().size();i++) {
					HtmlNode childHtmlItem = htmlContainer.getHtmlNodes().get(i);
					childParsers[i] = parserFactory.getInstance(childHtmlItem);
				}
				this.childParsersList.add(childParsers);
				
			} else {
				this.childParsersList.add(null);
			}
			
			// Children are recursed into only after this node's parser entry is stored, which
			// keeps both lists aligned: a view holding A and B, where A holds C, is stored as
			// view, A, C, B.
			for (HtmlNode childHtmlItem : htmlContainer.getHtmlNodes()) {
				addHtmlItem(childHtmlItem);
			}
			
		} else {
			this.childParsersList.add(null);
		}
		
	}
	
	public void appendHtml(StringBuilder html) {
		// With no data and no link encoder, the default layout writes placeholder text in place of
		// field values.
		appendHtml(html,null,null);
	}
	
	public void appendHtml(StringBuilder html,Data data,HtmlLinkEncoder linkEncoder) {
		
		if (html == null) {
			throw new IllegalArgumentException("The html StringBuilder cannot be null");
		}
		HtmlParserContextImpl context = new HtmlParserContextImpl(html,data,linkEncoder);
		htmlParser.buildHtml(context);
		
	}

}
