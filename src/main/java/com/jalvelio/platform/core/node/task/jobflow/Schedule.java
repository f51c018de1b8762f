/*
 * Node interface for weekly scheduling data: one enabled flag per weekday, each with its property
 * id constant, plus a method that hands back a runtime TaskSchedule.
 */
package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;

/**
 * The scheduling data for a execution.
 *
 */
public interface Schedule extends Node {
	
	/**
	 * Property ids for the seven day flags; each matches one isXxxEnabled getter below.
	 */
	public static final String PROP_MONDAY_ENABLED = "mondayEnabled";
	public static final String PROP_TUESDAY_ENABLED = "tuesdayEnabled";
	public static final String PROP_WEDNESDAY_ENABLED = "wednesdayEnabled";
	public static final String PROP_THURSDAY_ENABLED = "thursdayEnabled";
	public static final String PROP_FRIDAY_ENABLED = "fridayEnabled";
	public static final String PROP_SATURDAY_ENABLED = "saturdayEnabled";
	public static final String PROP_SUNDAY_ENABLED = "sundayEnabled";

	boolean isMondayEnabled();

	boolean isTuesdayEnabled();

	boolean isWednesdayEnabled();

	boolean isThursdayEnabled();

	boolean isFridayEnabled();

	boolean isSaturdayEnabled();

	boolean isSundayEnabled();
	
	/**
	 * Links this node to the runtime task package by supplying the TaskSchedule that the runtime
	 * uses.
	 */
	TaskSchedule getNewTaskSchedule();

}
