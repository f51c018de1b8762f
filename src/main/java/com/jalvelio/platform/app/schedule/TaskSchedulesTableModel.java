/*
 * Table model over a ListMap of TaskScheduleInfo, showing task name, description, model name and
 * enabled status as four text columns, with disabled rows in gray and an icon in the first column.
 * It keeps the list it is given, so the panel's add, update and remove calls change that same
 * list, plus a parallel icon list built in the constructor whose position i belongs to row i. Id
 * lookups go through ListMap's getById and containsId, then indexOf turns the found entry into a
 * row index.
 */
package com.jalvelio.platform.app.schedule;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.ResourceFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class TaskSchedulesTableModel extends AbstractNodePropertyTableModel {
	private final ListMap<TaskScheduleInfo> taskScheduleInfos;
	/**
	 * Kept aligned by index with taskScheduleInfos; add and remove change both lists at the same
	 * position.
	 */
	private List<Icon> iconsList;
	
	public TaskSchedulesTableModel(ListMap<TaskScheduleInfo> taskScheduleInfos) {
		this.taskScheduleInfos = taskScheduleInfos;
		
		iconsList = new ArrayList<>();
		for (TaskScheduleInfo taskScheduleInfo : taskScheduleInfos) {
			iconsList.add(ResourceFactory.createImageIcon(taskScheduleInfo.getIconPath()));
		}
	}

	@Override
	public PropertyType getCellPropertyType(int row, int column) {
		return PropertyType.TEXT;
	}
	
	@Override
	public int getRowCount() {
		return taskScheduleInfos.size();
	}

	@Override
	public int getColumnCount() {
		// Must match the branches in getColumnName and getValueAt, which return null for any other
		// column.
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return "Tarefa";
		} else if (column == 1) {
			return "Agendamento";
		} else if (column == 2) {
			return "Modelo";
		} else if (column == 3) {
			return "Status";
		} else {
			return null;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return taskScheduleInfos.get(rowIndex).getTaskName();
		} else if (columnIndex == 1) {
			return taskScheduleInfos.get(rowIndex).getDescription();
		} else if (columnIndex == 2) {
			return taskScheduleInfos.get(rowIndex).getModelName();
		} else if (columnIndex == 3) {
			if (taskScheduleInfos.get(rowIndex).isEnabled()) {
				return "Habilitado";
			} else {
				return "Desabilitado";
			}
		} else {
			return null;
		}
	}
	
	@Override
	public Color getCellTextColor(int row, int column) {
		// A disabled schedule grays out every column of its row; enabled rows use the base class
		// color.
		if (taskScheduleInfos.get(row).isEnabled()) {
			return super.getCellTextColor(row, column);
		} else {
			return Color.GRAY;
		}
	}

	public TaskScheduleInfo getTaskScheduleInfo(int row) {
		return taskScheduleInfos.get(row);
	}
	
	/**
	 * Returns -1 when no entry has that id.
	 */
	public int indexOfId(String taskScheduleId) {
		TaskScheduleInfo taskScheduleInfo = taskScheduleInfos.getById(taskScheduleId);
		if (taskScheduleInfo != null) {
			return taskScheduleInfos.indexOf(taskScheduleInfo);
		} else {
			return -1;
		}
	}
	
	public void updateTaskScheduleInfo(TaskScheduleInfo taskScheduleInfo) {
		// An id that is not already in the list is ignored, so this call never adds a schedule the
		// table did not hold.
		if (taskScheduleInfos.containsId(taskScheduleInfo.getId())) {
			taskScheduleInfos.add(taskScheduleInfo);
		}
	}
	
	public void addTaskScheduleInfo(TaskScheduleInfo taskScheduleInfo) {
		taskScheduleInfos.add(taskScheduleInfo);
		iconsList.add(ResourceFactory.createImageIcon(taskScheduleInfo.getIconPath()));
	}

	public void removeTaskScheduleById(String taskScheduleId) {
		TaskScheduleInfo info = taskScheduleInfos.getById(taskScheduleId);		
		int index = taskScheduleInfos.indexOf(info);
		
		// The same index is removed from both lists so icons stay paired with their rows.
		taskScheduleInfos.remove(index);
		iconsList.remove(index);
	}
	
	@Override
	public Icon getCellIcon(int row, int column) {
		if (column == 0) {
			// Only the task name column shows an icon.
			return iconsList.get(row);
		} else {
			return null;
		}
	}
}
