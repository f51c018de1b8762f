/*
 * Wraps one main component in a BorderLayout, placing it in CENTER under an optional SubtitlePanel
 * header in NORTH. The header is created on the first non-null title and dropped on null, so
 * getSubtitlePanel returns null while no title is shown.
 */
package com.jalvelio.platform.app.ui.util;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 *
 * Painel com subtitulo.
 * 
 */
public final class SubtitledPanel extends JPanel {

    private SubtitlePanel subtitlePanel;
    private JComponent mainComponent;

    public SubtitledPanel() {
        super();
        setLayout(new BorderLayout());
        subtitlePanel = null;
    }

    public SubtitledPanel(String title) {
        super();
        setLayout(new BorderLayout());
        subtitlePanel = null;
        setSubtitle(title);
    }

    public SubtitledPanel(String title, JComponent mainComponent) {
        super();
        setLayout(new BorderLayout());
        subtitlePanel = null;
        setSubtitle(title);
        setMainComponent(mainComponent);
    }

    /**
     * Later non-null titles reuse the existing header, so a second one is never added.
     */
    public void setSubtitle(String title) {
        if (title != null) {
            if (subtitlePanel == null) {
                subtitlePanel = new SubtitlePanel(title);
                add(subtitlePanel, BorderLayout.NORTH);
            } else {
                subtitlePanel.setSubtitle(title);
            }
        } else {
            if (subtitlePanel != null) {
                remove(subtitlePanel);
                subtitlePanel = null;
            }
        }
    }

    public void setMainComponent(JComponent mainComponent) {
        // The old component must be removed first, or it stays a child of this panel even though
        // BorderLayout only lays out the newest CENTER entry.
        if (this.mainComponent != null) {
            remove(this.mainComponent);
        }

        this.mainComponent = mainComponent;

        add(mainComponent, BorderLayout.CENTER);
    }

    public SubtitlePanel getSubtitlePanel() {
        return subtitlePanel;
    }

    public JComponent getMainComponent() {
        return mainComponent;
    }
}
