/*
 * Holds resource paths to the 16x16 icon images used for core classes. CoreIcons loads each path
 * into an ImageIcon, so changing a path here changes the image behind the matching icon constant.
 */
package com.jalvelio.platform.core.resource;

/**
 * Path to image (icons) of classes in core package.
 */
public class CoreIconPaths {

    public final static String STAR = "/com/jalvelio/platform/core/resource/images/Star_16x16.png";
    public final static String RELATION = "/com/jalvelio/platform/core/resource/images/Relation_16x16.gif";
    public final static String ENTITY = "/com/jalvelio/platform/core/resource/images/Entity_16x16.gif";
    public final static String FOLDER = "/com/jalvelio/platform/core/resource/images/Folder_16x16.png";
    public final static String FILE = "/com/jalvelio/platform/core/resource/images/File_16x16.gif";
    public final static String MODEL = "/com/jalvelio/platform/core/resource/images/Model_16x16.png";
    public final static String TABLE = "/com/jalvelio/platform/core/resource/images/Table_16x16.png";
    public final static String DATABASE = "/com/jalvelio/platform/core/resource/images/Database_16x16.png";
    
    /**
     * The private constructor keeps this a holder of constants that is never instantiated.
     */
    private CoreIconPaths() {
        
    }
    
}
