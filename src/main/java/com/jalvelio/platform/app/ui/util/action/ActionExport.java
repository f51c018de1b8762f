/*
 * Abstract Swing action preset with the shared export label and icon; subclasses supply
 * actionPerformed.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import javax.swing.AbstractAction;

public abstract class ActionExport extends AbstractAction
{

	public ActionExport ()
	{
		super(AppUiBundle.ACTION_EXPORT);
		putValue(SMALL_ICON, AppUiIcons.EXPORT);
	}

}
