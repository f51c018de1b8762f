/*
 * Models a fixed tree node holding one HTML view group and one presentation group as non-editable
 * children. Its name comes from the resource bundle and the user cannot change it.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.html.HtmlViewGroup;
import com.jalvelio.platform.core.node.element.presentation.PresentationGroup;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Represents the presentation tree node, holding the html view and presentation groups.
 */
@ClassId("Exibition")
@NodeSpecification(children = { @Child(classId = "HtmlViewGroup", editable = false),
		@Child(classId = "PresentationGroup", editable = false) })
public final class Exibition extends AbstractNode implements Node {

	// Marked with @ChildNode, matching the HtmlViewGroup child declared in the node specification.
	@ChildNode(HtmlViewGroup.class)
	private HtmlViewGroup htmlViewGroup;

	@ChildNode(PresentationGroup.class)
	private PresentationGroup presentationGroup;

	@Override
	protected void initProperties() {
		super.initProperties();
		// The name property is made both read-only and disabled, so the bundle label stays as the
		// node's fixed name.
		Property prop = getProperties().getById("name");
		prop.setValue(CoreBundle.getString("Exibition.PROP_NAME"));
		prop.setReadOnly(true);
		prop.setEnabled(false);
	}

	/**
	 * Returns the root html view group.
	 */
	public HtmlViewGroup getHtmlViews() {
		return htmlViewGroup;
	}

	/**
	 * Returns the root presentation group.
	 */
	public PresentationGroup getPresentations() {
		return presentationGroup;
	}
}
