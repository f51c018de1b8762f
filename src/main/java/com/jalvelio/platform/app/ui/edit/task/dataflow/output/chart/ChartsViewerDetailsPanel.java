package com.jalvelio.platform.app.ui.edit.task.dataflow.output.chart;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.TreeNodeDetailsPanel;

/** Painel de detalhes para o componente ChartsViewer. */
public class ChartsViewerDetailsPanel extends TreeNodeDetailsPanel {
    
    /** 
     * Retorna um painel contendo as propriedades do flow.
     * 
     * No caso do ChartsViewer, somente ignora as propriedades de posição (positionX e positionY)
     * da listagem de propriedades.
     * 
     * @return NodeDetailsPanel, not null
     */
    @SuppressWarnings("unchecked")
    @Override
    protected NodeDetailsPanel createRootTreeItemPanel() {
        // Hides positionX and positionY from the property list; every other property is still
        // shown.
        DefaultNodeDetailsPanel panel = new DefaultNodeDetailsPanel();
        
        //Propriedades ignoradas
        panel.getNodePropertiesPanel().getIgnoredPropertyIds().add("positionX");
        panel.getNodePropertiesPanel().getIgnoredPropertyIds().add("positionY");
        
        return panel;
    }    
}
