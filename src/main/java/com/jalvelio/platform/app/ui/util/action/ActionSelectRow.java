/*
 * Swing action that delegates to selectRow on the TableSelectCopyHelper passed in, taking its
 * label from the UI resource bundle.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionSelectRow extends AbstractAction
{

	private TableSelectCopyHelper selectCopyHelper;
	
	public ActionSelectRow(TableSelectCopyHelper selectCopyHelper)
	{
		super (AppUiBundle.getString("ActionSelectRow_NAME"));
		
		this.selectCopyHelper = selectCopyHelper;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		selectCopyHelper.selectRow();
	}
	
}
