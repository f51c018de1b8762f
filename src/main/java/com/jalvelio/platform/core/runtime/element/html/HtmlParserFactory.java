/*
 * Returns one parser per node spec, creating it on first request as the HtmlParser companion of
 * the node's class and reusing it after that.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.element.html.HtmlNode;
import com.jalvelio.platform.util.classfactory.ClassFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Fabrica parsers.
 */
public class HtmlParserFactory {
	
	private Map<Spec, HtmlParser> parsers;

	public HtmlParserFactory() {
		parsers = new HashMap<Spec, HtmlParser>();
	}
	
	public HtmlParser getInstance(HtmlNode htmlItem) throws RuntimeException {
		// Parsers are looked up by spec, not by class, so nodes with equal specs share the parser
		// created for the first of them.
		HtmlParser parser = parsers.get(htmlItem.getSpec());
		if (parser == null) {
			parser = (HtmlParser) ClassFactory.newCompanionInstance(htmlItem.getClass(), HtmlParser.COMPANION_TYPE_HTML_PARSER);
			parsers.put(htmlItem.getSpec(), parser);
		}
		return parser;
	}
	
}
