package com.jalvelio.platform.app.ui.util.displayformat;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * Base dos subpainéis de edição de máscara. Cada subpainel monta a máscara em updateMask, guarda
 * com setMask e avisa o ouvinte de mudança.
 */
public abstract class MaskEditSubpanel extends JPanel {

    private String mask;

    private ChangeListener changeListener;

    abstract void updateMask();

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public ChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

}
