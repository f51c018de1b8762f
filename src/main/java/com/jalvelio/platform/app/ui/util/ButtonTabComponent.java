package com.jalvelio.platform.app.ui.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Cabeçalho de aba com botão de fechar. O texto e o ícone são lidos da aba a cada
 * pintura, acompanhando as mudanças do {@link JTabbedPane}.
 */
public class ButtonTabComponent extends JPanel {

    private final JTabbedPane tabbedPane;
    private final JButton closeButton;

    /**
     * Cria o cabeçalho. O botão de fechar avisa os ouvintes e depois remove a aba.
     * @param tabbedPane Painel de abas que contém a aba.
     */
    public ButtonTabComponent(JTabbedPane tabbedPane) {
        this(tabbedPane, true);
    }

    /**
     * Cria o cabeçalho.
     * @param tabbedPane Painel de abas que contém a aba.
     * @param removeTabOnClose Se verdadeiro, a aba é removida depois de avisar os ouvintes;
     * se falso, a remoção fica com os ouvintes.
     */
    public ButtonTabComponent(JTabbedPane tabbedPane, boolean removeTabOnClose) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.tabbedPane = tabbedPane;
        setOpaque(false);

        JLabel label = new JLabel() {
            @Override
            public String getText() {
                int index = getTabIndex();
                return index >= 0 ? ButtonTabComponent.this.tabbedPane.getTitleAt(index) : null;
            }

            @Override
            public Icon getIcon() {
                int index = getTabIndex();
                return index >= 0 ? ButtonTabComponent.this.tabbedPane.getIconAt(index) : null;
            }
        };
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        add(label);

        closeButton = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // The cross is drawn here, so the button shows without any image.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setStroke(new BasicStroke(2));
                g2.setColor(getModel().isRollover() ? Color.RED : Color.DARK_GRAY);
                int delta = 5;
                g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
                g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
                g2.dispose();
            }
        };
        closeButton.setPreferredSize(new Dimension(17, 17));
        closeButton.setToolTipText("Fechar");
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setFocusable(false);
        closeButton.setRolloverEnabled(true);
        if (removeTabOnClose) {
            closeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int index = getTabIndex();
                    if (index >= 0) {
                        ButtonTabComponent.this.tabbedPane.remove(index);
                    }
                }
            });
        }
        add(closeButton);
    }

    /** Registra um ouvinte do botão de fechar. */
    public void addActionListener(ActionListener listener) {
        // Listeners added later run earlier (Swing fires in reverse order), so they run before
        // the tab removal registered in the constructor.
        closeButton.addActionListener(listener);
    }

    private int getTabIndex() {
        return tabbedPane.indexOfTabComponent(this);
    }
}
