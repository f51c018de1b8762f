package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.util.ListMap;

/**
 * Tag que contém outros elementos HTML.
 */
public interface HtmlContainer extends HtmlNode {

    // -- Métodos públicos -------------------------------------------------

    /**
     * Retorna elemento HTML filhos.
     * 
     * @return Elemento HTML filhos.
     */
    ListMap<HtmlNode> getHtmlNodes();

}
