package com.jalvelio.platform.app.model.browser;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxConstants;
import com.jalvelio.platform.app.ui.browser.Link;

/**
 * Celula de uma linha que conecta dois sites de elementos.
 *
 */
class LinkCell extends mxCell {

    /** Legenda customizada */
    private String customLabel;

    /** Elemento de link */
    private transient Link link;

    /** Chave única do link */
    private String key;

    /**
     * Construtor da classe.
     */
    public LinkCell(Link link) {

        // A null link label becomes an empty string, so the cell value is never null.
        super(link.getLabel() == null ? "" : link.getLabel(), new mxGeometry(), formatStyle(link));

        /* Define como aresta */
        setEdge(true);

        /* Não permite conexões */
        setConnectable(false);

        /* Inicializa valores */
        key = null;
        this.link = link;
        customLabel = null;
    }

    private static String formatStyle(Link link){

        // Non-directional links are dashed and have arrows at both ends. Directional links are
        // solid with an end arrow only.
        if (link.isDirectional() == false){

            StringBuilder sb = new StringBuilder();
            sb.append(mxConstants.STYLE_STARTARROW).append("=").append(mxConstants.ARROW_CLASSIC).append(";");
            sb.append(mxConstants.STYLE_ENDARROW).append("=").append(mxConstants.ARROW_CLASSIC).append(";");
            sb.append(mxConstants.STYLE_DASHED).append("=true;");
            sb.append(mxConstants.STYLE_FONTCOLOR).append("=black;");

            return sb.toString();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(mxConstants.STYLE_ENDARROW).append("=").append(mxConstants.ARROW_CLASSIC).append(";");
        sb.append(mxConstants.STYLE_FONTCOLOR).append("=black;");
        return sb.toString();
    }

    /**
     * Obtem a chave da celula.
     * @return a chave
     */
    public String getKey() {

        // The key is built lazily, only once both ends are attached, and is then kept even if the
        // ends change. For example, source key "a1" and target key "b2" give "a1b2".
        if ((key == null) && (getSource() != null) && (getTarget() != null)) {

            key = getSource().getKey() + getTarget().getKey();
        }

        return key;
    }

    /**
     * Obtem o link correspondente.
     * @return Link
     */
    public Link getLink() {
        return link;
    }

    /**
     * Descreve a legenda customizada da célula.
     * @param customLabel Legenda customizada
     */
    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    /**
     * Obtem a legenda customizada.
     * @return Legenda customizada
     */
    public String getCustomLabel() {
        return customLabel;
    }

    /**
     * Obtem o site de origem da celula.
     * @return site de origem
     */
    @Override
    public SiteCell getSource() {
        // The ends must be SiteCell instances, otherwise this cast throws ClassCastException.
        return (SiteCell) super.getSource();
    }

    /**
     * Obtem o site de destino da celula.
     * @return site de destino
     */
    @Override
    public SiteCell getTarget() {
        return (SiteCell) super.getTarget();
    }

    /**
     * Formata o valor a ser exibido da célula.
     * @return Value formatado
     */
    public Object formatValue() {

        /* Caso possua uma legenda customizada */
        if (customLabel != null) {
            // A custom label, when set, takes precedence over the link's label.
            return customLabel;
        }

        /* Retorno valor padrão */
        return getValue();
    }
}
