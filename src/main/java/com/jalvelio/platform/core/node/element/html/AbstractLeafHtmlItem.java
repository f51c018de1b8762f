package com.jalvelio.platform.core.node.element.html;

/**
 * Uma tag HTML sem um conteúdo interno, como uma label.
 */
public abstract class AbstractLeafHtmlItem extends AbstractHtmlContainer implements HtmlNode {

}
