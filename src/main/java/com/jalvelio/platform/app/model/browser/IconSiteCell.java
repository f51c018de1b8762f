package com.jalvelio.platform.app.model.browser;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxConstants;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.core.icon.IconType;

/**
 * Celula de site composta somente pelo icone e pelo label.
 * 
 */
class IconSiteCell extends SiteCell {
    
    /** Tamanho padrão de uma célula de uma entidade */
    private final static int CELL_SIZE = 20;
    
    /** Quantidade de espaço para o label */
    private final static String LABEL_TOP_SPACING = "20";
    
    /**
     * Construtor da classe.
     * 
     * @param site
     */
    public IconSiteCell(Site site) {
        
        // The style is built by a static method because it is needed before the super constructor
        // returns. The cell is 20x20.
        super(site, 
              new mxGeometry(0, 0, CELL_SIZE, CELL_SIZE), 
              formatStyle(site, DEFAULT_LABEL_COLOR));
    }

    @Override
    public String formatStyle() {
        // Rebuilds the style with the current label colour, so a changed colour only shows once
        // the style is applied again.
        return formatStyle(getSite(), getLabelColor());
    }
    
    private static String formatStyle(Site site, String labelColor) {
        
        StringBuilder sb = new StringBuilder();
        
        /* Forma da célula */
        sb.append(mxConstants.STYLE_SHAPE).append("=").append(mxConstants.SHAPE_LABEL).append(";");
                
        /* Continua com o resto da formatação */
        sb.append(mxConstants.STYLE_IMAGE).append("=").append(site.getIconPath(IconType.SMALL)).append(";");
        // A 16x16 icon centred in the 20x20 cell leaves a 2px margin on each side.
        sb.append(mxConstants.STYLE_IMAGE_HEIGHT).append("=").append(16).append(";");
        sb.append(mxConstants.STYLE_IMAGE_WIDTH).append("=").append(16).append(";");
        sb.append(mxConstants.STYLE_IMAGE_ALIGN).append("=").append(mxConstants.ALIGN_CENTER).append(";");
        sb.append(mxConstants.STYLE_IMAGE_VERTICAL_ALIGN).append("=").append(mxConstants.ALIGN_CENTER).append(";");
        
        /* Centraliza o label */                        
        sb.append(mxConstants.STYLE_VERTICAL_LABEL_POSITION).append("=").append(mxConstants.ALIGN_CENTER).append(";");
        // The label is centred on the cell and then pushed 20px down by the top spacing, so it
        // sits below the icon.
        sb.append(mxConstants.STYLE_LABEL_POSITION).append("=").append(mxConstants.ALIGN_CENTER).append(";");
        
        /* Declara espaçamento do label */
        sb.append(mxConstants.STYLE_SPACING_TOP).append("=").append(LABEL_TOP_SPACING).append(";");
        
        /* Outras formatações para a célula */
        sb.append(mxConstants.STYLE_FILLCOLOR).append("=").append("none").append(";");
        // With no fill and no stroke, only the icon and the label are visible.
        sb.append(mxConstants.STYLE_STROKECOLOR).append("=").append("none").append(";");
        sb.append(mxConstants.STYLE_FONTCOLOR).append("=").append(labelColor).append(";");
        
        return sb.toString();
    }    
}
