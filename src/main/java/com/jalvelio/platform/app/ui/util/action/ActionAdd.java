/*
 * Abstract Swing action preset with the shared add text as both label and tooltip plus the add
 * icon; subclasses supply actionPerformed.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import javax.swing.AbstractAction;

public abstract class ActionAdd extends AbstractAction
{
	
	public ActionAdd ()
	{
		super(AppUiBundle.ACTION_ADD);
		putValue(SHORT_DESCRIPTION, AppUiBundle.ACTION_ADD);
		putValue(SMALL_ICON, AppUiIcons.ADD);
	}

}
