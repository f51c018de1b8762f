/*
 * Loads the application's UI text from one resource bundle and exposes common action labels,
 * messages and titles as constants. The getString lookups fall back rather than throw. Constants
 * are read when the class initializes, while getString resolves keys at call time and can format
 * them with MessageFormat.
 */
package com.jalvelio.platform.app.ui.resource;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppUiBundle {

	private static final Logger logger = Logger.getLogger(AppUiBundle.class.getName());

	private AppUiBundle() {
		// static class, should not be instantiated
	}

	/**
	 * Must stay above the constants: static fields initialize in textual order, so the constants
	 * read it only after it is set. A missing bundle or any missing constant key fails class
	 * initialization.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.jalvelio.platform.app.ui.resource.i18n.AppUiBundle");

	public static final String ACTION_ADD = bundle.getString("ACTION_ADD");
	public static final String ACTION_REMOVE = bundle.getString("ACTION_REMOVE");
	public static final String ACTION_EDIT = bundle.getString("ACTION_EDIT");
	public static final String ACTION_MOVE_UP = bundle.getString("ACTION_MOVE_UP");
	public static final String ACTION_MOVE_DOWN = bundle.getString("ACTION_MOVE_DOWN");
	public static final String ACTION_OK = bundle.getString("ACTION_OK");
	public static final String ACTION_CANCEL = bundle.getString("ACTION_CANCEL");
	public static final String ACTION_CLOSE = bundle.getString("ACTION_CLOSE");
	public static final String ACTION_REFRESH = bundle.getString("ACTION_REFRESH");
	public static final String ACTION_COPY = bundle.getString("ACTION_COPY");
	public static final String ACTION_COPY_WITH_HEADER = bundle.getString("ACTION_COPY_WITH_HEADER");
	public static final String ACTION_EXPLORE = bundle.getString("ACTION_EXPLORE");
	public static final String ACTION_MARK = bundle.getString("ACTION_MARK");
	public static final String ACTION_EXPORT = bundle.getString("ACTION_EXPORT");
	public static final String ACTION_RENAME = bundle.getString("ACTION_RENAME");
	public static final String ACTION_TEST = bundle.getString("ACTION_TEST");
	public static final String ACTION_FILTER = bundle.getString("ACTION_FILTER");

	public static final String MESSAGE_WARNING_NO_ITEM_SELECTED = bundle.getString("MESSAGE_WARNING_NO_ITEM_SELECTED");
	public static final String MESSAGE_WARNING_SELECT_ONLY_ONE_ITEM = bundle.getString("MESSAGE_WARNING_SELECT_ONLY_ONE_ITEM");
	public static final String MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEM = bundle.getString("MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEM");
	public static final String MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEMS = bundle.getString("MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEMS");
	public static final String MESSAGE_ERROR_REMOVING_ITMES = bundle.getString("MESSAGE_ERROR_REMOVING_ITMES");
	public static final String MESSAGE_ERROR_MOVING_ITMES_UP = bundle.getString("MESSAGE_ERROR_MOVING_ITMES_UP");
	public static final String MESSAGE_ERROR_MOVING_ITMES_DOWN = bundle.getString("MESSAGE_ERROR_MOVING_ITMES_DOWN");

	public static final String TITLE_WARNING = bundle.getString("TITLE_WARNING");
	public static final String TITLE_CONFIRMATION = bundle.getString("TITLE_CONFIRMATION");
	public static final String TITLE_ERROR = bundle.getString("TITLE_ERROR");
	public static final String TITLE_INFORMATION = bundle.getString("TITLE_INFORMATION");

	public static String getString(String resourceId) {
		try {
			return bundle.getString(resourceId);
		} catch (MissingResourceException ex) {
			// The doubled quotes are MessageFormat escapes, so the logged text shows the id inside
			// single quotes.
			logger.log(Level.WARNING, "Unable to find bundle resource whith id ''{0}''.", resourceId);
			// A missing key returns the key itself, so the UI shows the id instead of failing.
			return resourceId;
		}
	}

	public static String getString(String resourceId, Object... arguments) {
		try {
			// Placeholders such as {0} take the arguments in order. A malformed pattern or a
			// missing key falls back to the plain default text instead of throwing.
			return MessageFormat.format(bundle.getString(resourceId), arguments);
		} catch (IllegalArgumentException ex) {
			logger.log(Level.SEVERE, "Unable to format bundle resource message whith id '" + resourceId + "'.", ex);
			return formatDeaultMessage(resourceId, arguments);
		} catch (MissingResourceException ex) {
			logger.log(Level.SEVERE, "Unable to find bundle resource whith id ''{0}''.", resourceId);
			return formatDeaultMessage(resourceId, arguments);
		}
	}

	/**
	 * Builds the id followed by the quoted arguments; for example, id X with arguments 1 and 2
	 * gives X ['1','2'].
	 */
	private static String formatDeaultMessage(String resourceId, Object... arguments) {
		StringBuilder strb = new StringBuilder();
		strb.append(resourceId).append(" [");
		for (Object arg : arguments) {
			strb.append("'").append(arg).append("',");
		}
		// When arguments are present, this drops the comma left after the last one.
		strb.setLength(strb.length() - 1);
		strb.append("]");
		return strb.toString();
	}
}
