package com.jalvelio.platform.app.ui.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Um botão que mostra um popup ao ser clicado. Já vem com um ícone indicando que existe
 * um menu à ser exibido.
 */
public class JPopupButton extends JButton {

    private JPopupMenu popupMenu;
    private boolean paintDropIcon;
    
    /** Cria um botão sem menu inicial. */
    public JPopupButton() {
        this(null, null, null);
    }
    
    /** Cria um botão com texto e sem menu inicial. */
    public JPopupButton(String text) {
        this(text, null, null);
    }

    /** Cria um botão com texto e um menu inicial. */
    public JPopupButton(String text, JPopupMenu popupMenu) {
        this(text, popupMenu, null);
    }

    /** Cria um botão com texto, ícone e um menu inicial. */
    public JPopupButton(String text, JPopupMenu popupMenu, Icon icon) {
        super(text);
        this.popupMenu = popupMenu;
        // Keeps the text null when none is given. paintComponent treats null and empty text alike.
        if(text == null)
            this.setText(null);
        this.setPaintDropIcon(true);
        this.setIcon(icon);        
        this.setFocusPainted(false);
        this.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Opens the menu just below the button, aligned to its left edge. A menu must be
                // set, by the constructor or setPopupMenu, before the first click.
                JPopupButton.this.popupMenu.show(JPopupButton.this, 0, getHeight());
            }
        });
        // The 10 px right margin leaves room for the arrow drawn in paintComponent.
        this.setMargin(new Insets(0, 0, 0, 10));
    }

    public boolean isPaintDropIcon() {
        return paintDropIcon;
    }

    /** Se verdadeiro, exibe o ícone para solicitar o menu dinâmico. */
    public void setPaintDropIcon(boolean paintDropIcon) {
        this.paintDropIcon = paintDropIcon;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if(isPaintDropIcon()) {
            // Draws on a copy, so the translate and stroke changes do not leak into other
            // painting. The copy is disposed at the end.
            Graphics2D g2d = (Graphics2D)g.create();	
            g2d.setPaint(Color.DARK_GRAY);
            g2d.setStroke(new BasicStroke(1));
            
            int xBackGap = 10;
            // Without text the arrow shifts 2 px further left (12 instead of 10 from the right
            // edge).
            if(this.getText() == null || this.getText().isEmpty())
                xBackGap = 12;
            
            g2d.translate(this.getWidth() - xBackGap, this.getHeight()/2 - 2);
            // Rows of 5, 3 and 1 px form a downward-pointing triangle just above the vertical
            // center.
            g2d.drawLine(0,0,4,0);
            g2d.drawLine(1,1,3,1);
            g2d.drawLine(2,2,2,2);
            g2d.dispose();
        }
    }

    /** Define o Popup menu a ser exibido. */
    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }
}
