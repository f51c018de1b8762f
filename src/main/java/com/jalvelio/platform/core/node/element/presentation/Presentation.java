/*
 * A presentation node that holds an ordered set of views: list, group and chart views. The chart
 * kinds, including chart grids, share one child group so they are offered together. Validation
 * succeeds only when at least one view has been added.
 */
package com.jalvelio.platform.core.node.element.presentation;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("Presentation")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Presentation_16x16.png",
		children = {
			@Child(classId = "ListView", editable = true),
			@Child(classId = "GroupView", editable = true),
			@Child(classId = "BarChart", editable = true, group = Presentation.CHILD_GROUP_CHART),
			@Child(classId = "LineChart", editable = true, group = Presentation.CHILD_GROUP_CHART),
			@Child(classId = "PieChart", editable = true, group = Presentation.CHILD_GROUP_CHART),
			@Child(classId = "ChartGrid", editable = true, group = Presentation.CHILD_GROUP_CHART)
		})
public class Presentation extends AbstractNode
{
	// Group label shared by the four chart child kinds in the node specification above.
	public final static String CHILD_GROUP_CHART = "Chart";
	
	// Typed by the PresentationView interface, so every list, group and chart view appears in one
	// list.
	@ChildNode(PresentationView.class)
	private ListMap<PresentationView> views;
	
	public ListMap<PresentationView> getViews() {
		return views;
	}
	
	@Override
	public void validate() throws InvalidNodeException
	{
		super.validate();
		// The node is set invalid before checking, so an empty presentation stays invalid when the
		// exception is thrown.
		setValid(false);
		if (getViews().isEmpty())
			throw new InvalidNodeException(this, CoreBundle.getString("Presentation.MESSAGE_VALIDATE_AT_LEAST_ONE_PAGE_MUST_BE_ADDED"));
		setValid(true);
	}
}
