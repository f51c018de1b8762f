package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.tree.TreeItem;

import javax.swing.JPanel;

/**
 * Tree item associado a aplicação
 */
public interface AppTreeItem extends TreeItem {

    /**
     * Prepara o painel associado ao item
     */
    public void preparePanelForDisplay();

    /**
     * @return O painel do item. Pode ser <code>null</code>, no caso em que o item não exibe painel.
     */
    public JPanel getPanel();

    /**
     * @return Identificador para suporte ao help. Pode ser <code>null</code>.
     */
    public String getHelpID();

}
