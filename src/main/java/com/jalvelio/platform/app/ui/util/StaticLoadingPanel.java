/*
 * Displays a fixed, centered loading label on a white background.
 */
package com.jalvelio.platform.app.ui.util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * Mensagem estatica de carregamento
 *
 */
public class StaticLoadingPanel extends JPanel {

    public StaticLoadingPanel() {
        // BorderLayout stretches the CENTER label over the whole panel, which keeps the text
        // centered at any size.
        super(new BorderLayout());

        JLabel loadingLabel = new JLabel("Carregando...", SwingConstants.CENTER);
        setBackground(Color.WHITE);
        add(loadingLabel, BorderLayout.CENTER);
    }
}
