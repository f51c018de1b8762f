/*
 * Swing action that copies the whole table through a TableSelectCopyHelper by selecting
 * everything, copying with the flag set to true, then clearing the selection, so any selection
 * made before is not restored.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionCopyAll extends AbstractAction
{
	
	private TableSelectCopyHelper selectCopyHelper;
	
	public ActionCopyAll(TableSelectCopyHelper selectCopyHelper)
	{
		super (AppUiBundle.getString("ActionCopyAll_NAME"));
		
		this.selectCopyHelper = selectCopyHelper;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		selectCopyHelper.selectAll();
		selectCopyHelper.copySelection(true);
		selectCopyHelper.selectNone();
	}
	
}
