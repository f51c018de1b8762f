/*
 * Property configurator for colors held as hex strings: it opens a ColorPickerDialog over the
 * source component's window, seeded from the current value, and returns the chosen color as hex.
 */
package com.jalvelio.platform.app.ui.util.color;

import com.jalvelio.platform.app.ui.edit.PropertyConfigurator;
import com.jalvelio.platform.core.color.ColorUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.SwingUtilities;

public class ColorConfigurator extends PropertyConfigurator
{

	@Override
	public Object getNewValue(Component sourceComponent, Object currentValue)
	{
		Color initialColor = null;
		String hexColor = (String) currentValue;
		
		// currentValue must be a non-null String; an empty one starts the picker at blue.
		if (!hexColor.isEmpty())
			initialColor = ColorUtil.convertHexToColor(hexColor);
		else
			initialColor = Color.BLUE;
	
		ColorPickerDialog dlg = new ColorPickerDialog(SwingUtilities.getWindowAncestor(sourceComponent));
		if (dlg.showOkDialog(initialColor))
		{
			Color color = dlg.getSelectedColor();
			if (color != null)
				return ColorUtil.convertColorToHex(color);
		}
		
		// Reached when the dialog is not confirmed or yields no color.
		return null;
	}

}
