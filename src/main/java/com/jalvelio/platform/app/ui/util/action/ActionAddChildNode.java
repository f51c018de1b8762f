/*
 * Abstract Swing action for adding a child of one Spec, labelled from the spec and shown with its
 * default small icon; subclasses implement actionPerformed.
 */
package com.jalvelio.platform.app.ui.util.action;

import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.core.node.Spec;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class ActionAddChildNode extends AbstractAction
{

	private Spec spec;
	
	public ActionAddChildNode(Spec spec)
	{
		this.spec = spec;
		
		// Must come after the field assignment, because buildName reads spec.
		putValue(NAME, buildName());
		
		Icon icon = spec.getDefaultSmallIcon();
		putValue(SMALL_ICON, icon);
	}
	
	private String buildName()
	{
		UiSpec uiSpec = UiSpecRegistry.get(spec);
		// Specs whose UiSpec asks for a name get a trailing ellipsis.
		if (uiSpec.getAskForName())
			return spec.getName() + "...";
		else
			return spec.getName();
	}
	
	public Spec getSpec()
	{
		return spec;
	}
	
}
