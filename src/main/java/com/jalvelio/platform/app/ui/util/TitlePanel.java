package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 *
 * Cabecalho de titulo para um painel.
 *
 */
public class TitlePanel extends JPanel {

    /**
     * Constroi um cabecalho vazio.
     */
    public TitlePanel() {
        // Empty strings rather than null, so the labels show no text and getSecondaryTitle returns
        // "".
        this("", null, "");
    }

    /**
     * Constroi um cabecalho com um titulo.
     *
     * @param title Titulo.
     */
    public TitlePanel(String title) {
        this(title, null, "");
    }

    /**
     * Constroi um cabecalho com um titulo e icone.
     *
     * @param title Titulo.
     * @param titleIcon Icone.
     */
    public TitlePanel(String title, Icon titleIcon) {
        this(title, titleIcon, "");
    }

    /**
     * Constroi um cabecalho com um titulo, um icone e uma linha de ajuda.
     *
     * @param title Titulo
     * @param titleIcon Icone do titulo
     * @param secondaryTitle Texto de ajuda, acompanhando o titulo.
     */
    public TitlePanel(String title, Icon titleIcon, String secondaryTitle) {
        initComponents();
        // Hidden until setCloseListener is called. The Action constructor below does not hide it.
        jLabelClosePanel.setVisible(false);
        initBackground();
        jLabelTitle.setText(title);
        jLabelTitle.setIcon(titleIcon);
        setSecondaryTitle(secondaryTitle);
    }

    /**
     * Constroi um cabecalho com um titulo, um icone e uma acao secundaria.
     *
     * @param title Titulo
     * @param titleIcon Icone do titulo
     * @param secondaryTitleAction Acao secundaria do cabecalho.
     */
    public TitlePanel(String title, Icon titleIcon, Action secondaryTitleAction) {
        initComponents();
        initBackground();
        jLabelTitle.setText(title);
        jLabelTitle.setIcon(titleIcon);
        setSecondaryTitle(secondaryTitleAction);
    }

    private void initBackground() {
        // Darkens the inherited background twice so the white title text stands out. Each further
        // call would darken it again.
        jPanelMasterHeader.setBackground(jPanelMasterHeader.getBackground().darker().darker());

    }

    /**
     * Altera o titulo do cabecalho.
     *
     * @param title Titulo.
     */
    public void setTitle(String title) {
        jLabelTitle.setText(title);
    }

    /**
     * Altera o icone do cabecalho.
     *
     * @param icon Icone do titulo.
     */
    public void setTitleIcon(Icon icon) {
        jLabelTitle.setIcon(icon);
    }

    /**
     * Altera a linha secundaria da segunda linha do cabecalho.
     *
     * @param secondaryTitle Texto de ajuda.
     */
    public final void setSecondaryTitle(String secondaryTitle) {
        // Clearing the action makes getSecondaryTitle read the label again. The label is re-added
        // because the Action overload removes it from the panel.
        secondaryTitleAction = null;
        jLabelSecondaryTitle.setText(secondaryTitle);
        jPanelSecondary.removeAll();
        jPanelSecondary.add(jLabelSecondaryTitle, BorderLayout.CENTER);
    }

    /**
     * Altera o link na segunda linha do cabecalho.
     *
     * @param secondaryTitleAction Acao de link.
     */
    public final void setSecondaryTitle(Action secondaryTitleAction) {
        this.secondaryTitleAction = secondaryTitleAction;
        // Replaces the label or any earlier link. The link takes the secondary label's colour so
        // both forms look alike.
        jPanelSecondary.removeAll();
        JLinkButton linkButton = new JLinkButton(secondaryTitleAction);
        linkButton.setLinkColor(jLabelSecondaryTitle.getForeground());
        jPanelSecondary.add(linkButton, BorderLayout.CENTER);
    }

    /**
     * Obtem o titulo do cabecalho.
     *
     * @return Titulo do cabecalho.
     */
    public String getTitle() {
        return jLabelTitle.getText();
    }

    /**
     * Obtem o icone do titulo do cabecalho.
     *
     * @return Icone do titulo.
     */
    public Icon getTitleIcon() {
        return jLabelTitle.getIcon();
    }

    /**
     * Obtem o texto da segunda linha do cabecalho.
     *
     * @return Texto da segunda linha
     */
    public String getSecondaryTitle() {
        if (secondaryTitleAction != null) {
            // With a link set, the text comes from the action's SHORT_DESCRIPTION. This is null if
            // the action defines none, even when the link shows a name.
            return (String) secondaryTitleAction.getValue(Action.SHORT_DESCRIPTION);
        } else {
            return jLabelSecondaryTitle.getText();
        }
    }

    /**
     * Define um listener para a acao de fechar o painel
     *
     * @param mouseListener Listener.
     */
    public void setCloseListener(MouseListener mouseListener) {
        // Each call adds another listener and keeps the earlier ones, so every registered listener
        // receives the events.
        jLabelClosePanel.addMouseListener(mouseListener);
        jLabelClosePanel.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jScrollPane1 = new JScrollPane();
        jPanelMasterHeader = new JPanel();
        jLabelTitle = new JLabel();
        jPanelSecondary = new JPanel();
        jLabelSecondaryTitle = new JLabel();
        jLabelClosePanel = new JLabel();


        setLayout(new BorderLayout());

        // The height is fixed at 22 pixels. The width of 100 is only a floor, because CENTER of
        // the outer BorderLayout stretches it.
        jPanelMasterHeader.setMinimumSize(new Dimension(100, 22));
        jPanelMasterHeader.setPreferredSize(new Dimension(100, 22));
        jPanelMasterHeader.setLayout(new GridBagLayout());

        // Bold and three points above the inherited size, keeping the font's existing style bits.
        jLabelTitle.setFont(jLabelTitle.getFont().deriveFont(jLabelTitle.getFont().getStyle() | Font.BOLD, jLabelTitle.getFont().getSize()+3));
        jLabelTitle.setForeground(new Color(255, 255, 255));
        jLabelTitle.setText("Title");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Only the title takes extra width, which pushes the secondary text and the close label to
        // the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        jPanelMasterHeader.add(jLabelTitle, gridBagConstraints);

        // Transparent so the darkened header shows behind the secondary text or link.
        jPanelSecondary.setOpaque(false);
        jPanelSecondary.setLayout(new BorderLayout());

        jLabelSecondaryTitle.setFont(jLabelSecondaryTitle.getFont().deriveFont(jLabelSecondaryTitle.getFont().getSize() - 1f));
        jLabelSecondaryTitle.setForeground(new Color(216, 216, 216));
        jLabelSecondaryTitle.setText("Secondary Title");
        jPanelSecondary.add(jLabelSecondaryTitle, BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;

        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        jPanelMasterHeader.add(jPanelSecondary, gridBagConstraints);

        // This grey only shows while the label is opaque, which is only while the mouse is over
        // it.
        jLabelClosePanel.setBackground(new Color(150, 150, 150));
        jLabelClosePanel.setFont(new Font("Tahoma", 1, 11));
        jLabelClosePanel.setForeground(new Color(255, 255, 255));
        jLabelClosePanel.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelClosePanel.setIcon(AppUiIcons.CLOSE_WHITE);
        jLabelClosePanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jLabelClosePanel.setHorizontalTextPosition(SwingConstants.CENTER);
        // Fixed at 18x18 so the close icon keeps a constant hit area and does not shift the header
        // layout.
        jLabelClosePanel.setMaximumSize(new Dimension(18, 18));
        jLabelClosePanel.setMinimumSize(new Dimension(18, 18));
        jLabelClosePanel.setPreferredSize(new Dimension(18, 18));
        jLabelClosePanel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jLabelClosePanelMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jLabelClosePanelMouseExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();

        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanelMasterHeader.add(jLabelClosePanel, gridBagConstraints);

        add(jPanelMasterHeader, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void jLabelClosePanelMouseEntered(MouseEvent evt) {//GEN-FIRST:event_jLabelClosePanelMouseEntered
        // Opaque paints the grey background as a hover highlight. The repaint makes the change
        // show at once.
        jLabelClosePanel.setOpaque(true);
        jLabelClosePanel.repaint();
    }//GEN-LAST:event_jLabelClosePanelMouseEntered

    private void jLabelClosePanelMouseExited(MouseEvent evt) {//GEN-FIRST:event_jLabelClosePanelMouseExited
        // Back to transparent so the header colour shows again once the mouse leaves.
        jLabelClosePanel.setOpaque(false);
        jLabelClosePanel.repaint();
    }//GEN-LAST:event_jLabelClosePanelMouseExited


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private Action secondaryTitleAction;
    private JLabel jLabelClosePanel;
    private JLabel jLabelSecondaryTitle;
    private JLabel jLabelTitle;
    private JPanel jPanelMasterHeader;
    private JPanel jPanelSecondary;
    private JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
