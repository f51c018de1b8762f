package com.jalvelio.platform.core.icon;

import javax.swing.Icon;

public interface Iconifiable {
	/**
	 * Returns the icon corresponding to the specified type.
	 * @param type the type of the icon to return.
	 * @return the icon corresponding to the specified type.
	 */
	Icon getIcon(IconType type);
	/**
	 * Path the icon of the given type is loaded from. CustomIcon throws for any type other than
	 * SMALL.
	 */
	public String getIconPath(IconType type);
	
}
