/*
 * A global group node whose children are JobFlow nodes, and which is also usable as a ListMap of
 * those flows. It also collects TaskSchedule objects that are added at runtime. That list is
 * created on the first add, and readers get it only through a separate unmodifiable wrapper.
 */
package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.GlobalNode;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("JobFlowGroup")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JobFlowGroup_16x16.gif",
	children = {
		@Child(classId = "JobFlow", editable = true)
	}
)
public final class JobFlowGroup extends Group<JobFlow> implements ListMap<JobFlow>, GlobalNode {

	// Stays null until addUpgradedTaskSchedule is first called. It is transient, so default Java
	// serialization leaves it out, as it does the wrapper below.
	private transient ListMap<TaskSchedule>	upgradedTaskSchedules;
	private transient ListMap<TaskSchedule>	readUnlyUpgradedTaskSchedules;
		
	public void addUpgradedTaskSchedule(TaskSchedule taskSchedule) {
		if (upgradedTaskSchedules == null) {
			upgradedTaskSchedules = new ArrayListMap<TaskSchedule>();
			// The wrapper is built in the same branch as the backing list, so both fields are set
			// together and are either both null or both non-null.
			readUnlyUpgradedTaskSchedules = ListMaps.unmodifiableListMap(upgradedTaskSchedules);
		}
		upgradedTaskSchedules.add(taskSchedule);
	}
	
	// Returns null until at least one schedule has been added, so callers must handle a null
	// result.
	public ListMap<TaskSchedule> getUpgradedTaskSchedules() {
		return readUnlyUpgradedTaskSchedules;
	}
}
