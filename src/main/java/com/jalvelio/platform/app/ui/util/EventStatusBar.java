/*
 * Shows a status bar row: a fixed-width cell with an EventStatus icon and text, then a free
 * description label, and optionally a link button at the end. Status and description are set
 * independently. showLinkButton creates the button on demand and hideLinkButton removes it, each
 * forcing a new layout.
 */
package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.runtime.EventStatusUtil;
import com.jalvelio.platform.core.runtime.EventStatus;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

public class EventStatusBar extends javax.swing.JPanel {

    /** Status do item atual. */
    private EventStatus status;
    
    /** Botão de link exibido quando necessário. */
    private JLinkButton statusLinkButton;

    public EventStatusBar() {
        initComponents();
        // initComponents fills both labels with placeholder texts, which are cleared here so the
        // bar stays blank until setStatus or setDescription is called.
        this.jLabelStatus.setText(null);
        this.jLabelDescription.setText(null);
    }

    public EventStatus getStatus() {
        return status;
    }

    public void setStatus(EventStatus status) {
        this.status = status;
        this.jLabelStatus.setIcon(EventStatusUtil.getIcon(status));
        this.jLabelStatus.setText(status.toString());
    }

    public String getDescription() {
        // There is no separate field: the label text is the description, so this returns null
        // right after construction.
        return this.jLabelDescription.getText();
    }

    public void setDescription(String description) {
        this.jLabelDescription.setText(description);
    }
    
    /** Exibe um botão de link para que mais informações possam ser solicitadas. */
    public void showLinkButton(String text, Color linkColor, ActionListener actionListener) {
        // Only one link button is kept, so repeated calls replace the button and its listener
        // rather than stacking them.
        if(this.statusLinkButton != null)
            this.remove(statusLinkButton);
        
        statusLinkButton = new JLinkButton();
        statusLinkButton.setText(text);
        // Using one color for all three states keeps the link from changing color after it is
        // clicked.
        statusLinkButton.setActiveLinkColor(linkColor);
        statusLinkButton.setVisitedLinkColor(linkColor);
        statusLinkButton.setLinkColor(linkColor);
        statusLinkButton.addActionListener(actionListener);
        this.add(statusLinkButton);
        // The panel is already laid out, so adding or removing a child needs revalidate and
        // repaint before the change shows.
        this.revalidate();
        this.repaint();
    }
    
    /** Oculta o botão de link. */
    public void hideLinkButton() {
        if(this.statusLinkButton != null) {
            this.remove(statusLinkButton);
            statusLinkButton = null;
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Constrói os componentes visuais.
     */
    private void initComponents() { // GEN-BEGIN:initComponents
        jPanelStatus = new javax.swing.JPanel();
        jLabelStatus = new javax.swing.JLabel();
        jLabelDescription = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createCompoundBorder(
            javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.gray),
            javax.swing.BorderFactory.createEmptyBorder(1, 0, 1, 0)));
        // A left flow with a 4-pixel gap keeps status cell, description and link button on one
        // row, in the order they were added.
        setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 4, 0));

        jPanelStatus.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, java.awt.Color.gray));
        jPanelStatus.setMinimumSize(new java.awt.Dimension(200, 16));
        // Pinning the cell to 200x16 makes the description start at the same place whatever status
        // text is shown.
        jPanelStatus.setPreferredSize(new java.awt.Dimension(200, 16));
        jPanelStatus.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        jLabelStatus.setText("<status>");
        jPanelStatus.add(jLabelStatus);
        add(jPanelStatus);

        jLabelDescription.setText("<descrição>");
        add(jLabelDescription);
    } // GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelDescription;
    private javax.swing.JLabel jLabelStatus;
    private javax.swing.JPanel jPanelStatus;
    // End of variables declaration//GEN-END:variables
    
}
