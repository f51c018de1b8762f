/*
 * A leaf job that refers to a Task by id, and takes its name, icon and exclusivity from that task.
 * The id is stored in a property whose identifiable value is resolved through the node registry.
 * In optimized mode the resolved Task is cached until initOptimized clears it. The choices offered
 * for the id are the registered Tasks that sit under the global TaskGroup.
 */
package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.TaskGroup;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

import javax.swing.Icon;

@ClassId("JobTask")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JobTask_16x16.gif"
)
public final class JobTask extends AbstractNode implements Job {

	public static final String	PROP_TASK_ID	= "taskId";

	private String taskId;
	
	/**
	 * Used only while isOptimized() is true; it is reset by initOptimized.
	 */
	private Task cachedTask;

	@Override
	protected void initProperties() {
		super.initProperties();
		Property prop = null;

		//**** Name property ****
		prop = new Property("name", PropertyType.TEXT) {

			@Override
			protected Object doGetValue() {
				return JobTask.this.getName();
			}

			@Override
			protected void doSetValue(Object newValue) {
				//It's a read-only property
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("JobTask.PROP_NAME"));
		getProperties().add(prop);

		//**** TaskId property
		prop = new Property(PROP_TASK_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return taskId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				taskId = (String)newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getTask();
			}
		};
		prop.setName(CoreBundle.getString("JobTask.PROP_TASK_ID"));
		getProperties().add(prop);
	}
	
	@Override
	protected void initOptimized() {
		super.initOptimized();
		// Clearing the cache makes the next optimized getTask look the id up again.
		cachedTask = null;
	}

	@Override
	public String getName() {
		// The name always comes from the referenced task. If the id does not resolve, a bundle
		// text is returned instead.
		Task task = getTask();
		if (task != null) {
			return task.getName();
		}
		return CoreBundle.getString("JobTask.InvalidName");
	}

	/**
	 * A null task stores "" rather than null, keeping the id property non-null.
	 */
	public void setTask(Task task) {
		if (task != null) {
			getProperties().getById(PROP_TASK_ID).setValue(task.getId());
		} else {
			getProperties().getById(PROP_TASK_ID).setValue("");
		}
	}

	public Task getTask() {
		if (isOptimized()) {
			// A failed lookup is not cached: if doGetTask returns null, every later call asks the
			// registry again.
			if (cachedTask == null) {
				cachedTask = doGetTask();
			}
			return cachedTask;
		} else {
			return doGetTask();
		}
	}
	
	private Task doGetTask() {
		// The node found for the id is cast to Task. A node of another type under that id would
		// cause a ClassCastException.
		return (Task)getNodeRegistry().getNode(taskId);
	}

	/**
	 * Returns the possible Tasks that this JobTask can use:
	 * the registered Tasks that are descendants of the global TaskGroup.
	 *
	 * @return A <code>ListMap</code> object with <code>Task</code>
	 *         objects.
	 */
	public ListMap<Task> getPossibleTasks() {
		ListMap<Task> result = new ArrayListMap<Task>();
		// Tasks outside the global TaskGroup's subtree are left out. For example, a registered
		// Task under some other parent is not offered.
		TaskGroup taskGroup = getNodeRegistry().getGlobalNode(TaskGroup.class);
		for (Task task : getNodeRegistry().getNodes(Task.class)) {
			if (NodeUtil.isDescendant(taskGroup, task)) {
				result.add(task);
			}
		}
		return result;
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (propertyId.equals(PROP_TASK_ID)) {
			return getPossibleTasks();
		}
		return super.getPossiblePropertyValues(propertyId);
	}

	@Override
	public Icon getIcon(IconType type) {
		// Outside optimized mode, each getTask call here is a separate registry lookup.
		if (getTask() != null) {
			return getTask().getIcon(type);
		}
		return super.getIcon(type);
	}

	@Override
	public boolean isExclusive() {
		// Delegates to the referenced task, so the id must resolve to a Task before this is
		// called.
		return getTask().isExclusive();
	}

	@Override
	public String searchProperties(String text) {
		return super.searchProperties(text);
	}
}
