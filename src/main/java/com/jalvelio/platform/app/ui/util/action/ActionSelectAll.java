/*
 * Swing action that delegates to selectAll on the TableSelectCopyHelper passed in, taking its
 * label from the UI resource bundle.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionSelectAll extends AbstractAction
{
	
	private TableSelectCopyHelper selectCopyHelper;
	
	public ActionSelectAll(TableSelectCopyHelper selectCopyHelper)
	{
		super (AppUiBundle.getString("ActionSelectAll_NAME"));
		
		this.selectCopyHelper = selectCopyHelper;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		selectCopyHelper.selectAll();
	}
	
}
