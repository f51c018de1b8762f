/*
 * Shows the STATUS_WARNING icon and a message on the west side, with an optional JLinkButton for
 * an Action beside it. initComponents builds the message label and an empty link holder once.
 * setAction then creates the button on the first non-null action, swaps the action on later calls,
 * and removes the button for null. getAction reads the action back from the button, so it returns
 * null whenever no button is shown.
 */
package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Painel de aviso.
 *
 */
public class WarnPanel extends JPanel {

    public WarnPanel() {
        // The cast selects the String constructor, since a bare null would match both the String
        // and Action overloads.
        this((String) null);
    }

    public WarnPanel(String message) {
        // This must run first, because it creates the label and link holder that the following
        // calls use.
        initComponents();
        setBackground(AppUiConstants.WARN_PANEL_BACKGROUND_COLOR);
        jLabelIconMessage.setIcon(AppUiIcons.STATUS_WARNING);
        setMessage(message);
    }

    public WarnPanel(Action action) {
        this((String) null);
        setAction(action);
    }

    public WarnPanel(String message, Action action) {
        this(message);
        setAction(action);
    }

    public void setAction(Action action) {
        if (action != null) {
            if (linkButton == null) {
                linkButton = new JLinkButton(action);
                // The tooltip repeats whatever text the link button shows when it is created.
                linkButton.setToolTipText(linkButton.getText());
                jPanelLinkButton.add(linkButton, BorderLayout.WEST);
            } else {
                linkButton.setAction(action);
            }
        } else {
            if (linkButton != null) {
                jPanelLinkButton.remove(linkButton);
                linkButton = null;
            }
        }
    }

    public Action getAction() {
        if (linkButton != null) {
            return linkButton.getAction();
        } else {
            return null;
        }
    }

    public void setMessage(String message) {
        jLabelIconMessage.setText(message);
    }

    public String getMessage() {
        return jLabelIconMessage.getText();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelIconMessage = new JLabel();
        jPanelLinkButton = new JPanel();

        setLayout(new BorderLayout());

        jLabelIconMessage.setText("[menagem]");
        jLabelIconMessage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(jLabelIconMessage, BorderLayout.WEST);

        // It is transparent so the warning background set in the constructor shows through behind
        // the link.
        jPanelLinkButton.setOpaque(false);
        jPanelLinkButton.setLayout(new BorderLayout());
        add(jPanelLinkButton, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLinkButton linkButton;
    private JLabel jLabelIconMessage;
    private JPanel jPanelLinkButton;
    // End of variables declaration//GEN-END:variables
}
