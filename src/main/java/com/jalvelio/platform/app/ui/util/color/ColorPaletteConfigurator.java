/*
 * Property configurator that opens a ColorPaletteDialog over the source component's window, seeded
 * with the current String value, and returns the chosen palette, or null if not confirmed.
 */
package com.jalvelio.platform.app.ui.util.color;

import com.jalvelio.platform.app.ui.edit.PropertyConfigurator;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class ColorPaletteConfigurator extends PropertyConfigurator
{

	@Override
	public Object getNewValue(Component sourceComponent, Object currentValue)
	{
		ColorPaletteDialog dlg = new ColorPaletteDialog(SwingUtilities.getWindowAncestor(sourceComponent));
		if (dlg.showOkDialog((String) currentValue))
			return dlg.getSelectedColorPalette();
		else
			return null;
	}

}
