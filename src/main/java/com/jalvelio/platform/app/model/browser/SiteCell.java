package com.jalvelio.platform.app.model.browser;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.core.runtime.EventStatus;

/**
 * Celula de um site de uma entidade.
 * 
 */
abstract class SiteCell extends mxCell {
    
    /** Cor default do label */
    protected final static String DEFAULT_LABEL_COLOR = "black";
    
    /** Cor do label */
    private String labelColor;
    
    /** Legenda customizada */
    private String customLabel;
    
    /** Site correspondente a this */
    private transient Site site;      
    
    /**
     * Constrói o valor exibido da celula a partir do status do site.
     * @return valor da celula
     */
    private static String buildValue(Site site) {
        
        /* Verifica se há erro */
        if (site.getStatus() == EventStatus.ERROR) {
            
            // An error status replaces the subtitle with the status text in angle brackets.
            return "<" + EventStatus.ERROR.toString() + ">";
        }
        
        /* Verifica se a entidade é inconsistente */
        if (site.getStatus() == EventStatus.INCONSISTENT) {
            
            // An inconsistent status is shown the same way, in angle brackets.
            return "<" + EventStatus.INCONSISTENT.toString() + ">";
        }
        
        /* Retorna o valor padrão */
        return site.getSubtitle();
    }
    
    /**
     * Constroi o objeto. 
     * 
     */
    public SiteCell(String label, mxGeometry geometry, String style) {

        /* Invoca o contrutor pai */
        super(label, geometry, style);
        
        /* Informa que é um vértice */
        setVertex(true);
        
        /* Não permite conexões */
        setConnectable(false);
        
        /* Atualiza valores padrão */
        labelColor = DEFAULT_LABEL_COLOR;
        // Without a site, getKey and getToolTipText return null, and formatValue falls back to the
        // label given here.
        customLabel = null;
        site = null;
    }
    
    /**
     * Constroi o objeto. 
     * 
     * @param site Site
     */
    public SiteCell(Site site, mxGeometry geometry, String style) {

        /* Invoca o contrutor pai */
        super(buildValue(site), geometry, style);
        
        /* Informa que é um vértice */
        setVertex(true);
        
        /* Não permite conexões */
        setConnectable(false);
        
        /* Atualiza valores padrão */
        labelColor = DEFAULT_LABEL_COLOR;
        customLabel = null;
        // The initial value was already derived from this site's status and subtitle.
        this.site = site;
    }
    
    /**
     * Obtem a chave da celula.
     * @return a chave
     */    
    public String getKey() {
        
        if (site != null) {
            // The key is the site id, or null for site-less palette cells.
            return site.getId();
        }
        
        return null;
    }
    
    /**
     * Obtem o objeto com o site.
     * @return site
     */
    public Site getSite() {
        return site;
    }
    
    /**
     * Descreve um objeto site para esta célula.
     * @param site Site
     */
    public void setSite(Site site) {
        // Replacing the site changes the key, tooltip and formatValue, but not the stored value or
        // style.
        this.site = site;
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
     * Obtem a cor do label.
     * @return Cor do label
     */
    public String getLabelColor() {
        return labelColor;
    }
    
    /**
     * Descreve a cor do label.
     * 
     * @param labelColor A cor para ser aplicado no label.
     */
    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }
    
    /**
     * Obtem a descrição tooltip associada ao objeto.
     * @return o tooltip associado
     */
    public String getToolTipText() {
        
        if (site != null) {
            
            /* Estado ERROR deve ser customizado */
            if (site.getStatus() == EventStatus.ERROR) {
                
                // Error and inconsistent states override the site's own tooltip.
                return "Componente com erro.";
            }
            
            /* Estado INCONSISTENT deve ser customizado */
            if (site.getStatus() == EventStatus.INCONSISTENT) {
                
                return "Componente inconsistente.";
            }
            
            return site.getToolTipText();
        }
        
        return null;
    }
    
    /**
     * Formata o estilo do site.
     * 
     * @return a string formatada
     */
    public abstract String formatStyle();
    
    /**
     * Order of precedence: the custom label, then a value rebuilt from the site's current status,
     * then the stored value.
     */
    public Object formatValue() {
        
        /* Caso possua uma legenda customizada */
        if (customLabel != null) {
            return customLabel;
        }
        
        /* caso possua um site correspondente */
        if (site != null) {
        
            return buildValue(site);
        }
        
        /* Retorno valor padrão */
        return getValue();
    }    
}
