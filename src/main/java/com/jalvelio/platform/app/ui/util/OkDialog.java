package com.jalvelio.platform.app.ui.util;

import java.awt.Window;

import javax.swing.JDialog;

/** Caixa de diálogo modal que retorna se foi confirmada (Ok) ou cancelada. */
public class OkDialog extends JDialog {

    /** Indica se a edição foi confirmada. */
    private boolean okResult;

    /** Construtor -  ok, faz a construção do diálogo. */
    public OkDialog(Window owner) {
        super(owner, ModalityType.APPLICATION_MODAL);
    }

    /** Exibe o diálogo e retorna o resultado OK (true) ou cancelar (false). */
    protected boolean showOkDialog() {
        // Reset before showing. Only closeOkDialog(true) makes it true, so closing the window any
        // other way yields false.
        okResult = false;
        // Blocks here, since the dialog is modal, until closeOkDialog or the window close hides
        // it.
        this.setVisible(true);
        // Disposed after every show. isOkResult stays readable afterwards.
        this.dispose();
        return okResult;
    }

    public boolean isOkResult() {
        return okResult;
    }

    /** Fecha o diálogo e define o resultado do Ok. */
    protected void closeOkDialog(boolean okResult) {
        this.okResult = okResult;
        this.setVisible(false);
    }
    
}
