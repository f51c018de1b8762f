/*
 * Keeps application-wide lookups from a name to a Swing Action in static maps. One table is global
 * and is used through register and get. A second level holds one table per model id and is used
 * through registerForModel and getForModel. A name that was never registered returns null.
 * Registering a name again replaces the earlier Action.
 */
package com.jalvelio.platform.app.ui.util;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

public class ActionRegistry
{
	private ActionRegistry()
	{
		// Empty
	}
	
	
	private static Map<String, Action> actions = new HashMap<String, Action>();

	public static Action get(String actionName)
	{
		return actions.get(actionName);
	}
	
	public static void register(String actionName, Action action)
	{
		actions.put(actionName, action);
	}

	
	private static Map<String, Map<String, Action>> modelActions = new HashMap<String, Map<String,Action>>();
	
	/**
	 * Creates and stores an empty table the first time a model id is seen, so even a plain
	 * getForModel call on a new id leaves an entry behind.
	 */
	private static Map<String, Action> getActionsForModel(String modelId)
	{
		Map<String, Action> actionsForModel = modelActions.get(modelId);
		
		if (actionsForModel == null)
		{
			actionsForModel = new HashMap<String, Action>();
			modelActions.put(modelId, actionsForModel);
		}
		
		return actionsForModel;
	}

	public static Action getForModel(String modelId, String actionName)
	{
		return getActionsForModel(modelId).get(actionName);
	}
	
	public static void registerForModel(String modelId, String actionName, Action action)
	{
		getActionsForModel(modelId).put(actionName, action);
	}
}
