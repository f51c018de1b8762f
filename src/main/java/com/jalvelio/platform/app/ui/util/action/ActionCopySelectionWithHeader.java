/*
 * Swing action that calls copySelection(true) on a TableSelectCopyHelper, the same copy
 * ActionCopyAll makes, but on the existing selection without selecting everything first.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionCopySelectionWithHeader extends AbstractAction
{

	private TableSelectCopyHelper selectCopyHelper;
	
	public ActionCopySelectionWithHeader(TableSelectCopyHelper selectCopyHelper)
	{
		super (AppUiBundle.getString("ActionCopySelectionWithHeader_NAME"));
		
		this.selectCopyHelper = selectCopyHelper;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		selectCopyHelper.copySelection(true);
	}
	
}
