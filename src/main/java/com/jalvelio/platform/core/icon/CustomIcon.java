/*
 * Describes a user-defined icon whose id, name and small-image path live in fields that are
 * exposed through a list of Property objects, so generic code can read and write them by property
 * id. The image itself is loaded from the path the first time the small icon is requested, and is
 * then cached. Only the SMALL icon type is handled; any other type raises a RuntimeException.
 */
package com.jalvelio.platform.core.icon;

import com.jalvelio.platform.util.AbstractIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.ResourceFactory;

import javax.swing.ImageIcon;

public class CustomIcon extends AbstractIdentifiable implements Iconifiable {
	
	// ----------------------------------------------------------
	// Variable declaration section
	// ----------------------------------------------------------
	private String id;
	private String name;
	
	private String smallIconPath;
	private ImageIcon smallIcon = null;
	
	/**
	 * The constructor fills this once with three properties in the order id, name, smallIconPath,
	 * so callers that read by index see that order.
	 */
	private ListMap<Property> properties = new ArrayListMap<Property>();

	// ----------------------------------------------------------
	// Constructor section
	// ----------------------------------------------------------
	public CustomIcon() {
		
		// Each anonymous Property reads and writes the enclosing instance's field directly, so a
		// value set through the property is what getId, getName and getIconPath return.
		properties.add(new Property("id", PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return CustomIcon.this.id;
			}
			@Override
			protected void doSetValue(Object newValue) {
				CustomIcon.this.id = (String)newValue;
			}
		});
		properties.add(new Property("name", PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return CustomIcon.this.name;
			}
			@Override
			protected void doSetValue(Object newValue) {
				CustomIcon.this.name = (String)newValue;
			}
		});
		properties.add(new Property("smallIconPath", PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return smallIconPath;
			}
			@Override
			protected void doSetValue(Object newValue) {
				smallIconPath = (String)newValue;
			}
		});
	}

	// ----------------------------------------------------------
	// Properties section
	// ----------------------------------------------------------
	public ListMap<Property> getProperties() {
		return properties;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	// ----------------------------------------------------------
	// Method section
	// ----------------------------------------------------------
	
	@Override
	public ImageIcon getIcon(IconType type) {
		// A null type throws NullPointerException at the switch; IconType has only SMALL, so no
		// current constant reaches the default branch.
		switch (type) {
			case SMALL:
				// The image is loaded only once: after the first call, the cached image is
				// returned even if smallIconPath is changed later.
				if (smallIcon == null) {
					smallIcon = ResourceFactory.createImageIcon(smallIconPath);
				}
				return smallIcon;
			default:
				throw new RuntimeException("Unsupported icon type: " + type.toString());
		}
	}
	
	@Override
	public String getIconPath(IconType type) {
		switch (type) {
			case SMALL:
				return smallIconPath;
			default:
				throw new RuntimeException("Unsupported icon type: " + type.toString());
		}
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
