package com.jalvelio.platform.app.ui.util;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Painel com subtitulo.
 * 
 */
public class SubtitlePanel extends JPanel {

    /**
     * Creates new form SubtitlePanel
     */
    public SubtitlePanel(String title) {
        initComponents();
        // Darkens the background the panel already has, so the white bold subtitle stands out
        // against it.
        setBackground(getBackground().darker());
        setSubtitle(title);
    }

    public void setSubtitle(String title) {
        jLabelSubtitle.setText(title);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelSubtitle = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        // OR-ing in BOLD keeps any style the font already has, such as italic, instead of
        // replacing it.
        jLabelSubtitle.setFont(jLabelSubtitle.getFont().deriveFont(jLabelSubtitle.getFont().getStyle() | Font.BOLD));
        jLabelSubtitle.setForeground(new Color(255, 255, 255));
        jLabelSubtitle.setText("jLabel1");
        add(jLabelSubtitle);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabelSubtitle;
    // End of variables declaration//GEN-END:variables
}
