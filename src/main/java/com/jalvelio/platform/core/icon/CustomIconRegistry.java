/*
 * Keeps one process-wide list of custom icons in static state, with each icon looked up by its id.
 * Icons come in either by direct registration or by parsing an XML stream, where the provider's
 * addChildToObject registers each parsed icon through register. Callers read through get by id, or
 * through getAll, which returns the wrapper built by ListMaps.unmodifiableListMap rather than the
 * backing list.
 */
package com.jalvelio.platform.core.icon;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.xml.IncompatibleXmlSchemaVersionException;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.InputStream;

public class CustomIconRegistry {

	// ----------------------------------------------------------
	// Variable declaration section
	// ----------------------------------------------------------
	private static ListMap<CustomIcon> customIcons = new ArrayListMap<CustomIcon>();
	private static ListMap<CustomIcon> readOnlyCustomIcons = 
		ListMaps.unmodifiableListMap(customIcons);
		
	// ----------------------------------------------------------
	// Constructor section
	// ----------------------------------------------------------
	
	/**
	 * It's not allowed to create new instances of this class, since it's all-methods-static.
	 */
	private CustomIconRegistry() {}
	
	// ----------------------------------------------------------
	// Method section
	// ----------------------------------------------------------
	public static CustomIcon get(String customIconId) {
		return customIcons.getById(customIconId);
	}
	
	public static ListMap<CustomIcon> getAll() {
		return readOnlyCustomIcons;
	}
	
	public static void register(CustomIcon customIcon) throws IllegalArgumentException {
		// Ids must be unique: a second icon with the same id is rejected, and the first one stays
		// registered.
		if (customIcons.containsId(customIcon.getId())) {
			throw new IllegalArgumentException("A custom icon with the same id already exists: '"
					+ customIcon.getId() + "'");
		}
		customIcons.add(customIcon);
	}
	
	public static void registerFile(InputStream customIconsStream) 
			throws XmlException, IncompatibleXmlSchemaVersionException {

		// A fresh root tag is passed on every call; the provider does not look at which instance
		// it is and adds parsed icons to the shared static list.
		XmlManager xmlManager = new XmlManager(new CustomIconRegistryXmlProvider());
		xmlManager.fromXml(new CustomIconRegistryXmlProvider.CustomIconRegistryTag(), customIconsStream);
	}
}
