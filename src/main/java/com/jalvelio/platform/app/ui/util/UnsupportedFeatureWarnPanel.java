package com.jalvelio.platform.app.ui.util;

/**
 *
 * Painel de aviso para operacoes nao suportadas (ou disponiveis) na versao
 * atual da aplicacao.
 *
 */
public class UnsupportedFeatureWarnPanel extends WarnPanel {

    /**
     * Construtor padrao.
     */
    public UnsupportedFeatureWarnPanel() {
        // The html wrapper makes the label render the bold markup instead of showing the tags as
        // text.
        super("<html>Esta funcionalidade só está disponível no <b>Jalvelio Workbench Pro</b>.</html>");
    }
}
