/*
 * Holds the resource path strings for the platform's UI images as public string constants, one per
 * icon role. A private constructor means the class is only a namespace. AppUiIcons passes each of
 * these strings to ResourceFactory.createImageIcon to build its shared icon objects, and each
 * field there reads the constant of the same name here. Adding an icon therefore means adding a
 * path here and a matching field there, and renaming a constant here means renaming its use there
 * too.
 */
package com.jalvelio.platform.app.ui.resource;

/**
 * Dient der Verwaltung der Pfadzeichenketten aller Symbole f√ºr die
 * Platform UI-Komponenten.
 */
public class AppUiIconPaths
{
  /**
   * Every path starts with a slash, then this class's own package path, then "images/", so all
   * image files are expected in an images folder under this package. The file names mix .gif and
   * .png and carry sizes of 16x16, 18px, 18dp or 32x32, so the icons do not all share one size or
   * format.
   */
  public static final String EMPTY = "/com/jalvelio/platform/app/ui/resource/images/EmptyIcon_16x16.gif";
  /**
   * These are compile-time constant strings, so other classes that read them keep the old text
   * until they are recompiled after a value changes here. Changing a path without rebuilding its
   * users can leave them pointing at the previous file.
   */
  public static final String RELOAD = "/com/jalvelio/platform/app/ui/resource/images/ic_refresh_black_18dp_1x.png";
  public static final String REMOVE = "/com/jalvelio/platform/app/ui/resource/images/ic_remove_black_18dp_1x.png";
  public static final String ZOOM_IN = "/com/jalvelio/platform/app/ui/resource/images/mdi_magnify-plus_18px.png";
  public static final String ZOOM_OUT = "/com/jalvelio/platform/app/ui/resource/images/mdi_magnify-minus_18px.png";
  /**
   * ZOOM_ACTUAL points to the same search image file as SEARCH and FIND, so these three roles show
   * the same picture. Giving one of them its own image only needs a change to that one string; the
   * other two stay as they are.
   */
  public static final String ZOOM_ACTUAL = "/com/jalvelio/platform/app/ui/resource/images/ic_search_black_18dp_1x.png";
  public static final String FULL_SCREEN = "/com/jalvelio/platform/app/ui/resource/images/ic_fullscreen_black_18dp_1x.png";
  public static final String ADD = "/com/jalvelio/platform/app/ui/resource/images/ic_add_black_18dp_1x.png";
  /**
   * The ARROW_1 entries use straight arrow images in four directions.
   */
  public static final String ARROW_1_LEFT = "/com/jalvelio/platform/app/ui/resource/images/ic_arrow_back_black_18dp_1x.png";
  public static final String ARROW_1_RIGHT = "/com/jalvelio/platform/app/ui/resource/images/ic_arrow_forward_black_18dp_1x.png";
  public static final String ARROW_1_UP = "/com/jalvelio/platform/app/ui/resource/images/ic_arrow_upward_black_18dp_1x.png";
  public static final String ARROW_1_DOWN = "/com/jalvelio/platform/app/ui/resource/images/ic_arrow_downward_black_18dp_1x.png";
  /**
   * The ARROW_2 entries use chevron images instead, and the _ALL variants use the first-page and
   * last-page images for jumps to an end. DOUBLE_ARROW_LEFT_RIGHT is a separate compare-arrows
   * image.
   */
  public static final String ARROW_2_LEFT = "/com/jalvelio/platform/app/ui/resource/images/ic_chevron_left_black_18dp_1x.png";
  public static final String ARROW_2_LEFT_ALL = "/com/jalvelio/platform/app/ui/resource/images/ic_first_page_black_18dp_1x.png";
  public static final String ARROW_2_RIGHT = "/com/jalvelio/platform/app/ui/resource/images/ic_chevron_right_black_18dp_1x.png";
  public static final String ARROW_2_RIGHT_ALL = "/com/jalvelio/platform/app/ui/resource/images/ic_last_page_black_18dp_1x.png";
  public static final String ARROW_2_UP = "/com/jalvelio/platform/app/ui/resource/images/ic_expand_less_black_18dp_1x.png";
  public static final String ARROW_2_DOWN = "/com/jalvelio/platform/app/ui/resource/images/ic_expand_more_black_18dp_1x.png";
  public static final String DOUBLE_ARROW_LEFT_RIGHT = "/com/jalvelio/platform/app/ui/resource/images/ic_compare_arrows_black_18dp_1x.png";
  public static final String EXPLORE = "/com/jalvelio/platform/app/ui/resource/images/mdi_vector-triangle_18px.png";
  public static final String STOP = "/com/jalvelio/platform/app/ui/resource/images/ic_close_black_18dp_1x.png";
  public static final String EDIT = "/com/jalvelio/platform/app/ui/resource/images/ic_mode_edit_black_18dp_1x.png";
  public static final String GROUP_SEARCH = "/com/jalvelio/platform/app/ui/resource/images/ic_group_work_black_18dp_1x.png";
  public static final String SEARCH = "/com/jalvelio/platform/app/ui/resource/images/ic_search_black_18dp_1x.png";
  public static final String COPY = "/com/jalvelio/platform/app/ui/resource/images/ic_content_copy_black_18dp_1x.png";
  /**
   * The UML and status entries point at 16x16 files named after their role rather than at the 18dp
   * images used above. Some are .gif and some are .png, so a replacement image must keep the exact
   * file name and extension written here.
   */
  public static final String UML_ACTIVITY_INITIAL = "/com/jalvelio/platform/app/ui/resource/images/UmlActivityInitial_16x16.gif";
  public static final String UML_ACTIVITY_FINAL = "/com/jalvelio/platform/app/ui/resource/images/UmlActivityFinal_16x16.gif";
  public static final String UML_ARROW_DOWN = "/com/jalvelio/platform/app/ui/resource/images/UmlArrowDown_16x16.gif";
  public static final String TRASHCAN = "/com/jalvelio/platform/app/ui/resource/images/ic_delete_black_18dp_1x.png";
  public static final String VISUAL_TEXT_FIELD_CONFIGURATION = "/com/jalvelio/platform/app/ui/resource/images/ic_view_column_black_18dp_1x.png";
  public static final String STATUS_WARNING = "/com/jalvelio/platform/app/ui/resource/images/StatusWarning_16x16.gif";
  public static final String STATUS_CANCELED = "/com/jalvelio/platform/app/ui/resource/images/StatusCanceled_16x16.png";
  public static final String STATUS_ERROR = "/com/jalvelio/platform/app/ui/resource/images/StatusError_16x16.gif";
  public static final String STATUS_SUCCESS = "/com/jalvelio/platform/app/ui/resource/images/StatusSuccess_16x16.png";
  /**
   * STATUS_RUNNING is a .gif, and AppUiIcons wraps the image loaded from it in an AnimatedIcon
   * instead of using the plain image icon like the other entries.
   */
  public static final String STATUS_RUNNING = "/com/jalvelio/platform/app/ui/resource/images/StatusRunning_16x16.gif";
  public static final String STATUS_INITIAL = "/com/jalvelio/platform/app/ui/resource/images/StatusInitial_16x16.png";
  public static final String STATUS_INCONSISTENT = "/com/jalvelio/platform/app/ui/resource/images/StatusInconsistent_16x16.png";
  public static final String STATUS_WAIT = "/com/jalvelio/platform/app/ui/resource/images/StatusWait_16x16.png";
  /**
   * This is the only 32x32 file in the list, and the size is part of both the constant name and
   * the file name.
   */
  public static final String DIALOG_ERROR_32_X_32 = "/com/jalvelio/platform/app/ui/resource/images/DialogError_32x32.png";
  public static final String CHECK = "/com/jalvelio/platform/app/ui/resource/images/ic_check_black_18dp_1x.png";
  public static final String RUN = "/com/jalvelio/platform/app/ui/resource/images/ic_play_arrow_black_18dp_1x.png";
  public static final String TOOL = "/com/jalvelio/platform/app/ui/resource/images/ic_build_black_18dp_1x.png";
  public static final String HELP = "/com/jalvelio/platform/app/ui/resource/images/ic_help_black_18dp_1x.png";
  public static final String EXTRACT_SUBENTITY = "/com/jalvelio/platform/app/ui/resource/images/ExtractSubentity_16x16.png";
  public static final String COPY_ENTITY = "/com/jalvelio/platform/app/ui/resource/images/CopyEntity_16x16.png";
  public static final String SERVICE = "/com/jalvelio/platform/app/ui/resource/images/Service_16x16.png";
  public static final String MODEL_FOLDER = "/com/jalvelio/platform/app/ui/resource/images/ModelFolder_16x16.png";
  /**
   * MARK, PARENT_FOLDER, LAYOUT, VIEW_TABLES, LIST_PARAMETERS and MULTIPLE_FOLDER use the
   * mdi_..._18px files. These follow a different naming pattern from the ic_..._18dp_1x files used
   * elsewhere.
   */
  public static final String MARK = "/com/jalvelio/platform/app/ui/resource/images/mdi_checkbox-marked-outline_18px.png";
  public static final String VIEW = "/com/jalvelio/platform/app/ui/resource/images/ic_visibility_black_18dp_1x.png";
  public static final String FIND = "/com/jalvelio/platform/app/ui/resource/images/ic_search_black_18dp_1x.png";
  public static final String PARENT_FOLDER = "/com/jalvelio/platform/app/ui/resource/images/mdi_arrow-up-bold_18px.png";
  public static final String LAYOUT = "/com/jalvelio/platform/app/ui/resource/images/mdi_vector-polyline_18px.png";
  public static final String VIEW_TABLES = "/com/jalvelio/platform/app/ui/resource/images/mdi_table_18px.png";
  public static final String LIST_PARAMETERS = "/com/jalvelio/platform/app/ui/resource/images/mdi_json_18px.png";
  public static final String FILTER = "/com/jalvelio/platform/app/ui/resource/images/ic_filter_list_black_18dp_1x.png";
  /**
   * CLOSE_WHITE is the only white variant in the list. STOP uses the black close image, so the two
   * show the same shape in different colours.
   */
  public static final String CLOSE_WHITE = "/com/jalvelio/platform/app/ui/resource/images/ic_close_white_18dp_1x.png";
  public static final String IMPORT_EXPORT = "/com/jalvelio/platform/app/ui/resource/images/ic_import_export_black_18dp_1x.png";
  /**
   * IMPORT uses the download image, EXPORT the upload image, and IMPORT_EXPORT a separate combined
   * image.
   */
  public static final String IMPORT = "/com/jalvelio/platform/app/ui/resource/images/ic_file_download_black_18dp_1x.png";
  public static final String EXPORT = "/com/jalvelio/platform/app/ui/resource/images/ic_file_upload_black_18dp_1x.png";
  public static final String FOLDER = "/com/jalvelio/platform/app/ui/resource/images/ic_folder_black_18dp_1x.png";
  public static final String MULTIPLE_FOLDER = "/com/jalvelio/platform/app/ui/resource/images/mdi_folder-multiple_18px.png";
  public static final String SCHOOL = "/com/jalvelio/platform/app/ui/resource/images/ic_school_black_18dp_1x.png";
  public static final String INFO = "/com/jalvelio/platform/app/ui/resource/images/ic_info_black_18dp_1x.png";


  /**
   * The private constructor stops any instance from being created; only the static constants are
   * meant to be read.
   */
  private AppUiIconPaths() {}
}
