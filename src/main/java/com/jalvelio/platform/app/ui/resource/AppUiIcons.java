/*
 * Loads each UI image once into a public static icon field, built by
 * ResourceFactory.createImageIcon from the path of the same name in AppUiIconPaths. Components
 * thus share one object per role instead of loading the file again. All fields are set together
 * during class initialization, which happens the first time any of them is read, so touching a
 * single icon loads every image listed here. STATUS_RUNNING is the only field declared as Icon
 * rather than ImageIcon, because its loaded image is wrapped in an AnimatedIcon.
 */
package com.jalvelio.platform.app.ui.resource;

import com.jalvelio.platform.app.ui.util.AnimatedIcon;
import com.jalvelio.platform.util.ResourceFactory;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Dient der Verwaltung aller Symbole f√ºr die Platform UI-Komponenten.
 */
public class AppUiIcons
{
	/**
	 * Static fields are initialized in declaration order. If any createImageIcon call throws,
	 * class initialization fails with ExceptionInInitializerError, and every later access to this
	 * class throws NoClassDefFoundError. One failing path therefore makes all icons here
	 * unavailable, not just its own.
	 */
	public static final ImageIcon EMPTY = ResourceFactory.createImageIcon(AppUiIconPaths.EMPTY);
	/**
	 * ImageIcon objects are mutable through setters such as setImage and setDescription. A change
	 * made through one reference to a shared field is therefore seen by every component that
	 * displays that icon.
	 */
	public static final ImageIcon RELOAD = ResourceFactory.createImageIcon(AppUiIconPaths.RELOAD);
	public static final ImageIcon REMOVE = ResourceFactory.createImageIcon(AppUiIconPaths.REMOVE);
	public static final ImageIcon ZOOM_IN = ResourceFactory.createImageIcon(AppUiIconPaths.ZOOM_IN);
	public static final ImageIcon ZOOM_OUT = ResourceFactory.createImageIcon(AppUiIconPaths.ZOOM_OUT);
	/**
	 * ZOOM_ACTUAL, SEARCH and FIND each call createImageIcon with the same path in three separate
	 * calls. Whether they end up as one object or three equal ones depends on ResourceFactory, so
	 * code should not compare them by reference.
	 */
	public static final ImageIcon ZOOM_ACTUAL = ResourceFactory.createImageIcon(AppUiIconPaths.ZOOM_ACTUAL);
	public static final ImageIcon FULL_SCREEN = ResourceFactory.createImageIcon(AppUiIconPaths.FULL_SCREEN);
	public static final ImageIcon ADD = ResourceFactory.createImageIcon(AppUiIconPaths.ADD);
	public static final ImageIcon ARROW_1_LEFT = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_1_LEFT);
	public static final ImageIcon ARROW_1_RIGHT = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_1_RIGHT);
	public static final ImageIcon ARROW_1_UP = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_1_UP);
	public static final ImageIcon ARROW_1_DOWN = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_1_DOWN);
	public static final ImageIcon ARROW_2_LEFT = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_2_LEFT);
	public static final ImageIcon ARROW_2_LEFT_ALL = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_2_LEFT_ALL);
	public static final ImageIcon ARROW_2_RIGHT = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_2_RIGHT);
	public static final ImageIcon ARROW_2_RIGHT_ALL = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_2_RIGHT_ALL);
	public static final ImageIcon ARROW_2_UP = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_2_UP);
	public static final ImageIcon ARROW_2_DOWN = ResourceFactory.createImageIcon(AppUiIconPaths.ARROW_2_DOWN);
	public static final ImageIcon DOUBLE_ARROW_LEFT_RIGHT = ResourceFactory.createImageIcon(AppUiIconPaths.DOUBLE_ARROW_LEFT_RIGHT);
	public static final ImageIcon EXPLORE = ResourceFactory.createImageIcon(AppUiIconPaths.EXPLORE);
	public static final ImageIcon STOP = ResourceFactory.createImageIcon(AppUiIconPaths.STOP);
	public static final ImageIcon EDIT = ResourceFactory.createImageIcon(AppUiIconPaths.EDIT);
	public static final ImageIcon GROUP_SEARCH = ResourceFactory.createImageIcon(AppUiIconPaths.GROUP_SEARCH);
	public static final ImageIcon SEARCH = ResourceFactory.createImageIcon(AppUiIconPaths.SEARCH);
	public static final ImageIcon COPY = ResourceFactory.createImageIcon(AppUiIconPaths.COPY);
	public static final ImageIcon UML_ACTIVITY_INITIAL = ResourceFactory.createImageIcon(AppUiIconPaths.UML_ACTIVITY_INITIAL);
	public static final ImageIcon UML_ACTIVITY_FINAL = ResourceFactory.createImageIcon(AppUiIconPaths.UML_ACTIVITY_FINAL);
	public static final ImageIcon UML_ARROW_DOWN = ResourceFactory.createImageIcon(AppUiIconPaths.UML_ARROW_DOWN);
	public static final ImageIcon TRASHCAN = ResourceFactory.createImageIcon(AppUiIconPaths.TRASHCAN);
	public static final ImageIcon VISUAL_TEXT_FIELD_CONFIGURATION = ResourceFactory.createImageIcon(AppUiIconPaths.VISUAL_TEXT_FIELD_CONFIGURATION);
	public static final ImageIcon STATUS_WARNING = ResourceFactory.createImageIcon(AppUiIconPaths.STATUS_WARNING);
	public static final ImageIcon STATUS_CANCELED = ResourceFactory.createImageIcon(AppUiIconPaths.STATUS_CANCELED);
	public static final ImageIcon STATUS_ERROR = ResourceFactory.createImageIcon(AppUiIconPaths.STATUS_ERROR);
	public static final ImageIcon STATUS_SUCCESS = ResourceFactory.createImageIcon(AppUiIconPaths.STATUS_SUCCESS);
	/**
	 * Declared as Icon, so callers cannot use ImageIcon methods such as getImage on it without a
	 * cast. The .gif loaded from STATUS_RUNNING is passed to the AnimatedIcon constructor, and how
	 * it is drawn is decided by that class.
	 */
	public static final Icon STATUS_RUNNING = 
			new AnimatedIcon(ResourceFactory.createImageIcon(AppUiIconPaths.STATUS_RUNNING));
	public static final ImageIcon STATUS_INITIAL = ResourceFactory.createImageIcon(AppUiIconPaths.STATUS_INITIAL);
	public static final ImageIcon STATUS_INCONSISTENT = 
			ResourceFactory.createImageIcon(AppUiIconPaths.STATUS_INCONSISTENT);
	public static final ImageIcon STATUS_WAIT = ResourceFactory.createImageIcon(AppUiIconPaths.STATUS_WAIT);
	/**
	 * The only icon here loaded from a 32x32 file; the others come from files named as 16x16 or 18
	 * pixels, so it takes more space wherever it is placed.
	 */
	public static final ImageIcon DIALOG_ERROR_32_X_32 = ResourceFactory.createImageIcon(AppUiIconPaths.DIALOG_ERROR_32_X_32);
	public static final ImageIcon CHECK = ResourceFactory.createImageIcon(AppUiIconPaths.CHECK);
	public static final ImageIcon RUN = ResourceFactory.createImageIcon(AppUiIconPaths.RUN);
	public static final ImageIcon TOOL = ResourceFactory.createImageIcon(AppUiIconPaths.TOOL);
	public static final ImageIcon HELP = ResourceFactory.createImageIcon(AppUiIconPaths.HELP);
	public static final ImageIcon EXTRACT_SUBENTITY = ResourceFactory.createImageIcon(AppUiIconPaths.EXTRACT_SUBENTITY);
	public static final ImageIcon COPY_ENTITY = ResourceFactory.createImageIcon(AppUiIconPaths.COPY_ENTITY);
	public static final ImageIcon SERVICE = ResourceFactory.createImageIcon(AppUiIconPaths.SERVICE);
	public static final ImageIcon MODEL_FOLDER = ResourceFactory.createImageIcon(AppUiIconPaths.MODEL_FOLDER);
	public static final ImageIcon MARK = ResourceFactory.createImageIcon(AppUiIconPaths.MARK);
	public static final ImageIcon VIEW = ResourceFactory.createImageIcon(AppUiIconPaths.VIEW);
	public static final ImageIcon FIND = ResourceFactory.createImageIcon(AppUiIconPaths.FIND);
	public static final ImageIcon PARENT_FOLDER = ResourceFactory.createImageIcon(AppUiIconPaths.PARENT_FOLDER);
	public static final ImageIcon LAYOUT = ResourceFactory.createImageIcon(AppUiIconPaths.LAYOUT);
	public static final ImageIcon VIEW_TABLES = ResourceFactory.createImageIcon(AppUiIconPaths.VIEW_TABLES);
	public static final ImageIcon LIST_PARAMETERS = ResourceFactory.createImageIcon(AppUiIconPaths.LIST_PARAMETERS);
	public static final ImageIcon FILTER = ResourceFactory.createImageIcon(AppUiIconPaths.FILTER);
	public static final ImageIcon CLOSE_WHITE = ResourceFactory.createImageIcon(AppUiIconPaths.CLOSE_WHITE);
	public static final ImageIcon IMPORT_EXPORT = ResourceFactory.createImageIcon(AppUiIconPaths.IMPORT_EXPORT);
	public static final ImageIcon IMPORT = ResourceFactory.createImageIcon(AppUiIconPaths.IMPORT);
	public static final ImageIcon EXPORT = ResourceFactory.createImageIcon(AppUiIconPaths.EXPORT);
	/**
	 * A new field must name a constant that exists in AppUiIconPaths, otherwise this class does
	 * not compile. Whether a path that compiles also finds its file is only seen when
	 * createImageIcon runs during initialization.
	 */
	public static final ImageIcon FOLDER = ResourceFactory.createImageIcon(AppUiIconPaths.FOLDER);
	public static final ImageIcon MULTIPLE_FOLDER = ResourceFactory.createImageIcon(AppUiIconPaths.MULTIPLE_FOLDER);
	public static final ImageIcon SCHOOL = ResourceFactory.createImageIcon(AppUiIconPaths.SCHOOL);
	public static final ImageIcon INFO = ResourceFactory.createImageIcon(AppUiIconPaths.INFO);

	/**
	 * The private constructor prevents instances; the class exists only to hold the shared static
	 * icon fields.
	 */
	private AppUiIcons() {}
}
