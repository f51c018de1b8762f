/*
 * Maps a tree of StateItem objects to and from XML for XmlManager. Children and properties come
 * straight from the item, and elements are built through StateFactory by tag name. Every callback
 * rejects non-StateItem objects with an XmlException naming the class. Property upgrades during
 * reading are passed to the item itself.
 */
package com.jalvelio.platform.engine.model;

import com.jalvelio.platform.core.xml.AbstractMetaDataXmlProvider;
import com.jalvelio.platform.runtime.modelstate.StateFactory;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.ClassFactory;
import com.jalvelio.platform.util.xml.XmlException;

import java.util.Map;

public class ModelStateXmlProvider extends AbstractMetaDataXmlProvider {
	public ModelStateXmlProvider() {
	}

	@Override
	public int getChildCount(Object obj) throws XmlException {
		if(obj instanceof StateItem) {
			StateItem item = (StateItem)obj;
			return item.getChildCount();
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public Object getChild(Object obj, int index) throws XmlException {
		if(obj instanceof StateItem) {
			StateItem item = (StateItem)obj;
			return item.getChild(index);
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public int getPropertyCount(Object obj) throws XmlException {
		if(obj instanceof StateItem) {
			StateItem item = (StateItem)obj;
			return item.getProperties().size();
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public Property getProperty(Object obj, int index) throws XmlException {
		if(obj instanceof StateItem) {
			StateItem item = (StateItem)obj;
			// The index follows the item's property list order, from 0 to getPropertyCount minus
			// one.
			return item.getProperties().get(index);
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public Property getProperty(Object obj, String propertyId) throws XmlException {
		if(obj instanceof StateItem) {
			StateItem item = (StateItem)obj;
			return item.getProperties().getById(propertyId);

		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public Object newInstanceFromXml(Object parent, String xmlTag, Map<String, String> xmlAttributes) throws XmlException {
		if(parent instanceof StateItem) {
			try {
				// The tag is used as the class id. The inherited upgradedXmlTagNames table is
				// consulted only when ClassFactory does not know that id, and an unmapped tag is
				// passed to StateFactory unchanged. For example, a known tag skips the table
				// entirely.
				String stateItemClassId = xmlTag;
				if(ClassFactory.getClass(stateItemClassId) == null) {
					String upgradedXmlTag = upgradedXmlTagNames.get(xmlTag);
					if(upgradedXmlTag != null) {
						stateItemClassId = upgradedXmlTag;
					}
				}
				return StateFactory.newStateItem(stateItemClassId);
			} catch (RuntimeException ex) {
				throw new XmlException(ex);
			} catch (Exception ex) {
				throw new XmlException("Erro ao carregar a tag <" + xmlTag + "> do metadado.", ex);
			}			
		} else {
			throw newInvalidObjectTypeXmlException(parent);
		}
	}

	@Override
	public void addChildToObject(Object parent, Object child) throws XmlException {
		if(parent instanceof StateItem) {
			StateItem parentItem = (StateItem)parent;
			// The child is cast without a check, so a non-StateItem child fails with
			// ClassCastException rather than XmlException.
			StateItem childItem = (StateItem)child;
			parentItem.addChild(childItem);
		} else {
			throw newInvalidObjectTypeXmlException(parent);
		}
	}

	private XmlException newInvalidObjectTypeXmlException(Object obj) {
		return new XmlException("Invalid object type: " + obj.getClass().getSimpleName());
	}
	
	@Override
	public void upgradeProperty(Object obj, String xmlTag,
			String propertyId, String propertyValue) throws XmlException {
		// This test runs before the type test, so the schema version attribute is dropped for any
		// object, not only a StateItem.
		if(propertyId.equals("xmlSchemaVersion")) {
			return; // Ignorada.
			
		} else if(obj instanceof StateItem) {
			try {
				StateItem stateItem = (StateItem)obj;
				stateItem.upgradeProperty(propertyId, propertyValue);
				
			} catch (Exception ex) {				
				throw new XmlException("Erro na atualização da propriedade '" + propertyId + "' na tag XML <" + xmlTag + ">.", ex);
			}
			
		} else {
			super.upgradeProperty(obj, xmlTag, propertyId, propertyValue);
		}
	}
	
	@Override
	public boolean hasXmlSchemaVersion() {
		return true;
	}
}
