/*
 * Opens a notes editor owned by the window that contains the source component, preloaded with the
 * current value, which must be a String or null. Returns the edited text on OK, or null on cancel.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.table.ValueConfigurator;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class NotesValueConfigurator implements ValueConfigurator {

	public Object getNewValue(Component sourceComponent, Object currentValue) {
		NotesValueEditDialog dlg = new NotesValueEditDialog(SwingUtilities.getWindowAncestor(sourceComponent));
		if (dlg.showOkDialog((String) currentValue)) {
			return dlg.getNotes();
		}
		return null;
	}
}
