/*
 * Swing action that delegates to markAll on the TableMarkUnmarkHelper passed in, taking its label
 * from the UI resource bundle.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.table.TableMarkUnmarkHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionMarkAll extends AbstractAction
{
	
	private TableMarkUnmarkHelper markUnmarkHelper;
	
	public ActionMarkAll(TableMarkUnmarkHelper markUnmarkHelper)
	{
		super (AppUiBundle.getString("ActionMarkAll_NAME"));
		
		this.markUnmarkHelper = markUnmarkHelper;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		markUnmarkHelper.markAll();
	}
	
}
