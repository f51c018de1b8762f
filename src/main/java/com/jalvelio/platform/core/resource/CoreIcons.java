/*
 * Loads each path from CoreIconPaths into one shared ImageIcon when the class is first
 * initialized. Every user of a constant therefore gets the same instance.
 */
package com.jalvelio.platform.core.resource;

import com.jalvelio.platform.util.ResourceFactory;

import javax.swing.ImageIcon;

/**
 * Icons (images) for classes in core package.
 */
public class CoreIcons {

    /**
     * The fields are created in declaration order during class initialization. An exception thrown
     * by ResourceFactory here surfaces as an ExceptionInInitializerError the first time CoreIcons
     * is touched.
     */
    public final static ImageIcon STAR = ResourceFactory.createImageIcon(CoreIconPaths.STAR);
    public final static ImageIcon RELATION = ResourceFactory.createImageIcon(CoreIconPaths.RELATION);
    public final static ImageIcon ENTITY = ResourceFactory.createImageIcon(CoreIconPaths.ENTITY);
    public final static ImageIcon FOLDER = ResourceFactory.createImageIcon(CoreIconPaths.FOLDER);
    public final static ImageIcon FILE = ResourceFactory.createImageIcon(CoreIconPaths.FILE);
    public final static ImageIcon MODEL = ResourceFactory.createImageIcon(CoreIconPaths.MODEL);
    public final static ImageIcon TABLE = ResourceFactory.createImageIcon(CoreIconPaths.TABLE);
    public final static ImageIcon DATABASE = ResourceFactory.createImageIcon(CoreIconPaths.DATABASE);
    
    private CoreIcons() {
        
    }
    
}
