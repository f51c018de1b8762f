/*
 * Maps custom icons to and from XML for XmlManager, with a CustomIconRegistry element as the root
 * and one CustomIcon element for each icon. The root has no properties, and its children are the
 * icons currently in CustomIconRegistry, whichever root instance is passed in. An icon has no
 * children, and its properties are those in its own property list. When reading,
 * newInstanceFromXml builds a blank icon and addChildToObject registers it with the registry.
 */
package com.jalvelio.platform.core.icon;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlProvider;

import java.util.Map;

class CustomIconRegistryXmlProvider extends XmlProvider {

	// ----------------------------------------------------------
	// Tag declaration section
	// ----------------------------------------------------------
	
	/**
	 * Acts as the root XML tag to read all custom icons.
	 */
	static class CustomIconRegistryTag {}
	
	// ----------------------------------------------------------
	// XmlProvider methods override section
	// ----------------------------------------------------------
	@Override
	public Object getChild(Object obj, int index) throws XmlException {
		if (obj instanceof CustomIconRegistryTag) {
			// Returns the icon at position index in the registry's read-only list, so writing out
			// the root emits every registered icon.
			return CustomIconRegistry.getAll().get(index);
		} else throw new XmlException("Invalid object type.");
	}

	@Override
	public int getChildCount(Object obj) throws XmlException {
		if (obj instanceof CustomIconRegistryTag) {
			return CustomIconRegistry.getAll().size();
		} else if (obj instanceof CustomIcon) {
			return 0;
		} else throw new XmlException("Invalid object type.");
	}

	@Override
	public Property getProperty(Object obj, String propertyId) throws XmlException {
		if (obj instanceof CustomIcon) {
			return ((CustomIcon)obj).getProperties().getById(propertyId);
		} else throw new XmlException("Invalid object type.");
	}

	@Override
	public Property getProperty(Object obj, int index) throws XmlException {
		if (obj instanceof CustomIcon) {
			return ((CustomIcon)obj).getProperties().get(index);
		} else throw new XmlException("Invalid object type.");
	}

	@Override
	public int getPropertyCount(Object obj) throws XmlException {
		if (obj instanceof CustomIconRegistryTag) {
			return 0;
		} else if (obj instanceof CustomIcon) {
			return ((CustomIcon)obj).getProperties().size();
		} else throw new XmlException("Invalid object type.");
	}

	@Override
	public String getXmlTag(Object obj) throws XmlException {
		if (obj instanceof CustomIconRegistryTag) {
			return "CustomIconRegistry";
		} else if (obj instanceof CustomIcon) {
			return "CustomIcon";
		} else throw new XmlException("Invalid object type.");
	}
	
	@Override
	public void addChildToObject(Object parent, Object child) throws XmlException {
		if ((parent instanceof CustomIconRegistryTag) && (child instanceof CustomIcon)) {
			// An icon that is already in the registry is skipped; otherwise register still throws
			// IllegalArgumentException when another icon with the same id is present.
			if (!CustomIconRegistry.getAll().contains(child)) {
				CustomIconRegistry.register((CustomIcon)child);
			}
		}
	}
	
	@Override
	public Object newInstanceFromXml(Object parent, String xmlTag, Map<String, String> xmlAttributes)
			throws XmlException {
		// Only a CustomIcon element placed directly under the root is accepted, and the
		// xmlAttributes map is not read here.
		if ((parent instanceof CustomIconRegistryTag) && (xmlTag.equals("CustomIcon"))) {
			return new CustomIcon();
		} else throw new XmlException("Invalid object type.");
	}
}
