/*
 * Builds the graph vertex drawn as a rounded box, either from a live Site or from a label, type
 * and element id when the palette starts a drag. Both constructors use a fixed 24x24 geometry and
 * a style string from the static formatStyle. The site constructor derives the type from the
 * site's class. The label constructor keeps the given type and id and has no site, so its style
 * has no image and the default fill. The instance formatStyle rebuilds the style from the current
 * site and label color, so a caller can refresh it after either changes.
 */
package com.jalvelio.platform.app.model.browser;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxConstants;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.element.GroupViewSite;
import com.jalvelio.platform.app.ui.browser.element.PictureCompSite;
import com.jalvelio.platform.app.ui.browser.element.group.ElementSearchSite;
import com.jalvelio.platform.core.icon.IconType;

/**
 * Célula de um site de entidade em formato de uma caixa arredondada.
 * 
 */
class RoundedBoxSiteCell extends SiteCell {
    
    /** Tamanho padrão de uma célula de uma entidade */
    private final static int CELL_SIZE = 24;
    
    /** Quantidade de espaço para o label */
    private final static String LABEL_TOP_SPACING = "22";
    
    /**
     * Tipo do site.
     * 
     */    
    public static enum Type {
        ELEMENT_SEARCH,
        PICTURE_COMPARISON,
        GROUP_VIEW,
    };
    
    /** Tipo do site */
    private Type type;
    
    /** Identificador do elemento apontado */
    private String elementId;
    
    /**
     * Construtor da classe.
     * 
     * @param site
     */
    public RoundedBoxSiteCell(Site site) {
        
        // This constructor never sets elementId, and a site of none of the three checked classes
        // leaves type null as well.
        super(site, 
              new mxGeometry(0, 0, CELL_SIZE, CELL_SIZE), 
              formatStyle(site, DEFAULT_LABEL_COLOR));
        
        /* Obtém tipo */
        if (site instanceof ElementSearchSite) {
            
            type = Type.ELEMENT_SEARCH;
        }
        else if (site instanceof PictureCompSite) {
        
            type = Type.PICTURE_COMPARISON;
        }
        else if (site instanceof GroupViewSite) {
        
            type = Type.GROUP_VIEW;
        }
    }
    
    /**
     * Construtor da classe.
     * 
     */
    public RoundedBoxSiteCell(String label, Type type, String idString) {
        
        // A null site gives a style with no image and the pale yellow default fill; the cell keeps
        // no site, so SiteCell.getKey returns null for it.
        super(label, 
              new mxGeometry(0, 0, CELL_SIZE, CELL_SIZE), 
              formatStyle(null, DEFAULT_LABEL_COLOR));
        
        /* Define tipo */
        this.type = type;
        
        /* Identificador do elemento */
        this.elementId = idString;
    }

    /**
     * Null when the cell was built from a site that matches none of the three site classes.
     */
    public Type getType() {
        return type;
    }    
    
    /**
     * Set only by the label constructor; null for cells built from a site.
     */
    public String getElementId() {
        return elementId;
    }
    
    @Override
    public String formatStyle() {
        // On a cell without a site this gives the construction-time style, changed only by a new
        // label color.
        return formatStyle(getSite(), getLabelColor());
    }
    
    private static String formatStyle(Site site, String labelColor) {              
        
        // Without a site, imagePath stays null, so the image entry is left out of the style
        // entirely.
        String imagePath = null;
        String fillColor = "#FFFFDC";
        
        if (site != null) {
            
            /* Obtem caminho para o icone */
            imagePath = site.getIconPath(IconType.SMALL);
                        
            /* Obtem o status do site */
            switch(site.getStatus()) {
                // Idle, finished and warning states share the default pale yellow fill; error and
                // inconsistent sites are red, running or canceling ones green.
                case INITIAL:
                case SUCCESS:
                case CANCELED:
                case WARNING:
                    fillColor = "#FFFFDC";
                    break;
                case ERROR:
                    fillColor = "red";
                    break;
                case INCONSISTENT:
                    fillColor = "red";
                    break;
                case RUNNING:
                case CANCELING:
                    fillColor = "green";
                    break;
                default:
                    // Any status not listed here throws, so a new status value must get a case
                    // before a cell with it is styled.
                    throw new RuntimeException("Unsupported SiteStatus: " + site.getStatus());
            }
        }        

        /* Cria o estilo */
        String strImageFormat = (imagePath == null ? 
                                 "" : 
                                 mxConstants.STYLE_IMAGE + "=" + imagePath + ";");
        
        StringBuilder sb = new StringBuilder();
        
        /* Forma da célula */
        sb.append(mxConstants.STYLE_SHAPE).append("=").append(mxConstants.SHAPE_LABEL).append(";");
        
        /* Continua com o resto da formatação */
        sb.append(strImageFormat);
        
        /* Centraliza o label */                        
        sb.append(mxConstants.STYLE_VERTICAL_LABEL_POSITION).append("=").append(mxConstants.ALIGN_CENTER).append(";");
        // The label is placed at the cell's center, and the top spacing of 22 then shifts it down
        // from there.
        sb.append(mxConstants.STYLE_LABEL_POSITION).append("=").append(mxConstants.ALIGN_CENTER).append(";");
        
        /* Declara espaçamento do label */
        sb.append(mxConstants.STYLE_SPACING_TOP).append("=").append(LABEL_TOP_SPACING).append(";");

        /* Tamanho da figura */
        sb.append(mxConstants.STYLE_IMAGE_HEIGHT).append("=").append(16).append(";");
        // A 16x16 icon centered in the 24x24 box leaves a margin of (24-16)/2 = 4 on each side.
        sb.append(mxConstants.STYLE_IMAGE_WIDTH).append("=").append(16).append(";");
        sb.append(mxConstants.STYLE_IMAGE_ALIGN).append("=").append(mxConstants.ALIGN_CENTER).append(";");
        sb.append(mxConstants.STYLE_IMAGE_VERTICAL_ALIGN).append("=").append(mxConstants.ALIGN_CENTER).append(";");        
        
        /* Preenchimento e caixa arredondada */        
        sb.append(mxConstants.STYLE_FILLCOLOR).append("=").append(fillColor).append(";");
        // This entry gives the box its rounded corners over the fill color set just above.
        sb.append(mxConstants.STYLE_ROUNDED).append("=").append("true").append(";");
        
        /* Cor do label */
        sb.append(mxConstants.STYLE_FONTCOLOR).append("=").append(labelColor).append(";");
        
        // Each entry is a key=value pair ended by a semicolon, the form in which mxGraph reads a
        // cell style.
        return sb.toString();        
    }
}
