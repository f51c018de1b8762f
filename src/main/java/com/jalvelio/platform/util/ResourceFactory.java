/*
 * Loads classpath images as Swing ImageIcons, caching each by path so repeated requests share one
 * instance; null or empty paths and missing resources return null.
 */
package com.jalvelio.platform.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public final class ResourceFactory {

	private static Map<String, ImageIcon> imageIcons = new HashMap<String, ImageIcon>();
	
	private ResourceFactory() {
	}
	
	public static ImageIcon createImageIcon(String path) {
		
		if (path == null || path.isEmpty()) {
			return null;
		}
		
		ImageIcon imageIcon = imageIcons.get(path);
		
		if (imageIcon == null) {
			// A path without a leading '/' resolves against this class's package; misses are not
			// cached.
			URL imgURL = ResourceFactory.class.getResource(path);
			if (imgURL != null) {
				imageIcon = new ImageIcon(imgURL);
				imageIcons.put(path, imageIcon);
			}
		}
		
		return imageIcon;
	}
}
