package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;

/**
 * Tag HTML genérica para ser gerada em um HTML.
 */
public interface HtmlNode extends Node {

    // -- Métodos públicos -------------------------------------------------

    /**
     * Retorna a definição de estilo da tag HTML em formato CSS.
     * 
     * @return Definição de estilo "default" da tag HTML.
     */
    String getStyle();

    /**
     * Retorna as regras que afetam a visibilidade do componente.
     * 
     * @return Regras de visibilidade.
     */
    ListMap<HtmlExclusionRule> getExclusionRules();

    /**
     * Retorna as regras que afetam a estilização da tag.
     * 
     * @return Regras de estilização da tag HTML.
     */
    ListMap<HtmlStyleRule> getStyleRules();

}
