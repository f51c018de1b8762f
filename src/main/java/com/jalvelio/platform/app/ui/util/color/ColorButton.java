/*
 * Toggle button whose icon is a PaletteIcon built from its color, showing selection by swapping
 * borders. An item listener switches between a 2-wide empty border and a 2-wide blue line border,
 * so the insets stay the same either way; setColor rebuilds the icon at the stored width and
 * height.
 */
package com.jalvelio.platform.app.ui.util.color;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

class ColorButton extends JToggleButton
{

	private final Border normalBorder;
	private final Border selectedBorder;
	
	private Color color;
	private int colorWidth;
	private int colorHeight;
	
	public ColorButton(Color color)
	{
		// Default swatch size is 16 by 16.
		this(color, 16);
	}

	public ColorButton(Color color, int colorSize)
	{
		this(color, colorSize, colorSize);
	}

	public ColorButton(Color color, int colorWidth, int colorHeight)
	{
		this.colorWidth = colorWidth;
		this.colorHeight = colorHeight;
		
		normalBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		selectedBorder = BorderFactory.createLineBorder(Color.blue, 2);
		
		setBorder(normalBorder);
		
		addItemListener(e -> configureBorder());
		
		// Width and height are set first because setColor uses them to build the icon.
		setColor(color);
		setContentAreaFilled(false);
	}

	public Color getColor()
	{
		return color;
	}
	
	public void setColor(Color color)
	{
		this.color = color;
		setIcon(new PaletteIcon(color, colorWidth, colorHeight));
	}
	
	private void configureBorder()
	{
		if (isSelected())
			setBorder(selectedBorder);
		else
			setBorder(normalBorder);
		
		repaint();
	}

}
