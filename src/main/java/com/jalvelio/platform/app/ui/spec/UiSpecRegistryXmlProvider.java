/*
 * Maps UiSpec registry XML to objects for XmlManager. On reading, newInstanceFromXml builds a
 * UiSpec or a tag helper per element, attributes go through getProperty, and addChildToObject
 * hands each child to its parent: UiSpecs to the registry, tag helpers to their UiSpec. On
 * writing, the root lists every registered UiSpec and each UiSpec lists its hidden property ids as
 * HideNodeProperty children.
 */
package com.jalvelio.platform.app.ui.spec;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlProvider;

import java.util.Map;

/* package */ class UiSpecRegistryXmlProvider extends XmlProvider {

	/* package */ static class UiSpecRegistryTag { }


	public UiSpecRegistryXmlProvider() {
	}

	/**
	 * Only three parent and child pairs are accepted. An AppException from a duplicate UiSpec id
	 * becomes an XmlException, while the RuntimeException that setCustomPropertyConfigurator
	 * throws for a bad class name passes through as it is.
	 */
	@Override
	public void addChildToObject(Object parent, Object child) throws XmlException {
		try {
			if ((parent instanceof UiSpecRegistryTag) && (child instanceof UiSpec)) {
				UiSpecRegistry.register((UiSpec) child);

			} else if ((parent instanceof UiSpec) && (child instanceof HideNodePropertyXmlTag)) {
				UiSpec uiSpec = (UiSpec) parent;
				HideNodePropertyXmlTag hideNodeProperty = (HideNodePropertyXmlTag) child;
				uiSpec.setNodePropertyVisible(hideNodeProperty.getPropertyId(), false);

			} else if ((parent instanceof UiSpec) && (child instanceof PropertyConfiguratorXmlTag)) {
				UiSpec uiSpec = (UiSpec) parent;
				PropertyConfiguratorXmlTag propertyConfiguratorTag = (PropertyConfiguratorXmlTag) child;
				uiSpec.setCustomPropertyConfigurator(
						propertyConfiguratorTag.getPropertyId(),
						propertyConfiguratorTag.getClassName());

			} else {
				throw new XmlException("Wrong parent type: '"
						+ parent.getClass().getSimpleName() + "'");
			}

		} catch (AppException ex) {
			throw new XmlException(ex);
		}
	}

	/**
	 * A UiSpec reports one HideNodeProperty tag per hidden property id as children, and the root
	 * reports every registered UiSpec. This must match getChildCount.
	 */
	@Override
	public Object getChild(Object obj, int index) throws XmlException {
		if (obj instanceof UiSpec) {
			// A new helper is built on each call for the hidden id at that index; the array keeps
			// the insertion order of the hidden set.
			HideNodePropertyXmlTag hideNodeProperty = new HideNodePropertyXmlTag();
			hideNodeProperty.getProperties().getById("propertyId").setValue(
					((UiSpec) obj).getHiddenNodePropertyIds()[index]);
			return hideNodeProperty;
		}
		else if (obj instanceof UiSpecRegistryTag)
			return UiSpecRegistry.getAll().get(index);
		else
			throw new XmlException("Wrong object type: '"
					+ obj.getClass().getSimpleName() + "'"); // NOI18N
	}

	@Override
	public int getChildCount(Object obj) throws XmlException {
		// Tag helpers and any other objects report no children.
		if (obj instanceof UiSpec)
			return ((UiSpec) obj).getHiddenNodePropertyIds().length;
		else if (obj instanceof UiSpecRegistryTag)
			return UiSpecRegistry.getAll().size();
		else
			return 0;
	}

	@Override
	public Property getProperty(Object obj, int index) throws XmlException {
		if (obj instanceof UiSpec)
			return ((UiSpec) obj).getProperties().get(index);
		else if (obj instanceof AbstractUiSpecXmlTag)
			return ((AbstractUiSpecXmlTag) obj).getProperties().get(index);
		else
			throw new XmlException("Wrong object type: '"
					+ obj.getClass().getSimpleName() + "'"); // NOI18N
	}

	@Override
	public Property getProperty(Object obj, String propertyId) throws XmlException {
		if (obj instanceof UiSpec) {
			UiSpec uiSpec = (UiSpec) obj;
			// Unknown attribute names on a UiSpec never fail: putValue adds a plain text property,
			// so an attribute "icon" can later be read with getValue("icon"). On tag helpers an
			// unknown id yields null.
			Property property = uiSpec.getProperties().getById(propertyId);

			if (property == null) {
				// Create a new property for this UiSpec on demand.
				uiSpec.putValue(propertyId, "");
				// Looked up again because putValue does not return the property it creates.
				property = uiSpec.getProperties().getById(propertyId);
			}
			return property;
		}
		else if (obj instanceof AbstractUiSpecXmlTag)
			return ((AbstractUiSpecXmlTag) obj).getProperties().getById(propertyId);
		else
			throw new XmlException("Wrong object type: '"
					+ obj.getClass().getSimpleName() + "'"); // NOI18N
	}

	@Override
	public int getPropertyCount(Object obj) throws XmlException {
		// The root tag has no attributes; an unknown type fails here instead of counting zero as
		// getChildCount does.
		if (obj instanceof UiSpec)
			return ((UiSpec) obj).getProperties().size();
		else if (obj instanceof UiSpecRegistryTag)
			return 0;
		else if (obj instanceof AbstractUiSpecXmlTag)
			return ((AbstractUiSpecXmlTag) obj).getProperties().size();
		else
			throw new XmlException("Unknown object type: '"
					+ obj.getClass().getSimpleName() + "'"); // NOI18N
	}

	@Override
	public String getXmlTag(Object obj) throws XmlException {
		// A UiSpec falls through to its simple class name "UiSpec", the same string
		// newInstanceFromXml matches, so written files read back.
		if (obj instanceof UiSpecRegistryTag)
			return "UiSpecRegistry";
		else if (obj instanceof AbstractUiSpecXmlTag)
			return ((AbstractUiSpecXmlTag) obj).getXmlTag();
		else
			return obj.getClass().getSimpleName();
	}

	@Override
	public Object newInstanceFromXml(Object parent, String xmlTag,
			Map<String, String> xmlAttributes) throws XmlException {
		// No case builds a UiSpecRegistryTag; registerFile supplies that root object itself when
		// calling fromXml.
		if (xmlTag.equals("UiSpec"))
			return new UiSpec();

		else if (xmlTag.equals(HideNodePropertyXmlTag.TAG))
			return new HideNodePropertyXmlTag();

		else if (xmlTag.equals(PropertyConfiguratorXmlTag.TAG))
			return new PropertyConfiguratorXmlTag();

		else
			throw new XmlException("Unknown xmlTag: '" + xmlTag + "'"); // NOI18N
	}

}
