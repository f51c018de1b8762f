/*
 * Swing action that copies the current table selection through a TableSelectCopyHelper, passing
 * false to copySelection where ActionCopySelectionWithHeader passes true; its label comes from the
 * resource bundle.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionCopySelection extends AbstractAction
{

	private TableSelectCopyHelper selectCopyHelper;
	
	public ActionCopySelection(TableSelectCopyHelper selectCopyHelper)
	{
		super (AppUiBundle.getString("ActionCopySelection_NAME"));
		
		this.selectCopyHelper = selectCopyHelper;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		selectCopyHelper.copySelection(false);
	}
	
}
