package com.jalvelio.platform.app.ui.util;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Diálogo configurado para se posicionar automaticamente no centro da tela.
 */
public class JCenteredDialog extends JDialog {

    /** Construtor padrão da classe. */
    public JCenteredDialog() { }

    /** Construtor padrão da classe de acordo com o proprietário especificado. */
    public JCenteredDialog(Frame owner) {
        super(owner);
    }

    /** Construtor padrão da classe de acordo com o proprietário especificado. */
    public JCenteredDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Frame owner, String title) {
        super(owner, title);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
    }

    /** Construtor padrão da classe de acordo com o proprietário especificado. */
    public JCenteredDialog(Dialog owner) {
        super(owner);
    }

    /** Construtor padrão da classe de acordo com o proprietário especificado. */
    public JCenteredDialog(Dialog owner, boolean modal) {
        // Passes a null title. The other constructors map one-to-one onto JDialog.
        this(owner, null, modal);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Dialog owner, String title) {
        super(owner, title);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
    }

    /** Construtor padrão da classe de acordo com o proprietário especificado. */
    public JCenteredDialog(Window owner) {
        super(owner);
    }

    /** Construtor padrão da classe de acordo com o proprietário especificado. */
    public JCenteredDialog(Window owner, ModalityType modalityType) {
        super(owner, modalityType);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Window owner, String title) {
        super(owner, title);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Window owner, String title, ModalityType modalityType) {
        super(owner, title, modalityType);
    }

    /** Construtor padrão da classe de acordo com o proprietário e o título especificados. */
    public JCenteredDialog(Window owner, String title, ModalityType modalityType, GraphicsConfiguration gc) {
        super(owner, title, modalityType, gc);
    }

    /** Reposiciona o Dialog na tela. */
    public void center() {
        // Centers on the default toolkit's screen size, not on the owner window. For example, a
        // 1920x1080 screen and a 400x300 dialog give (760, 390).
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // A dialog larger than the screen gets negative coordinates, which puts its top-left
        // corner off screen.
        int x = (screenSize.width - getWidth()) / 2;
        int y = (screenSize.height - getHeight()) / 2;
        this.setLocation(x, y);
    }

    /**
     * Centering runs on every show. A location set by the caller before setVisible(true) is
     * overwritten, and the size (for example from pack) must already be final.
     */
    @Override
    public void setVisible(boolean b) {
        if(b)
            center();
        // Hiding skips centering.
        super.setVisible(b);
    }
}
