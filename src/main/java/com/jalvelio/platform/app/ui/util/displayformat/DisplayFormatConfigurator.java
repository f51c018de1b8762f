/*
 * Edits a display-format property by opening the mask dialog for the configured node, prefilled
 * with the current string. It returns the dialog's prefixed mask when confirmed and the unchanged
 * value otherwise.
 */
package com.jalvelio.platform.app.ui.util.displayformat;

import com.jalvelio.platform.app.ui.edit.PropertyConfigurator;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class DisplayFormatConfigurator extends PropertyConfigurator {

    @Override
    public Object getNewValue(Component sourceComponent, Object currentValue) {
        DisplayFormatEditDialog dlg = new DisplayFormatEditDialog((Frame)SwingUtilities.getWindowAncestor(sourceComponent), getNode());
        dlg.setDisplayFormat((String)currentValue);
        if (dlg.showOkDialog()) {
            return dlg.getDisplayFormat();
        } else {
            return currentValue;
        }
    }

}
