/*
 * Lets one XmlManager walk a combined document whose root is a MetaData with a Model and a
 * ModelState beneath it. Each callback dispatches on the object's type. The MetaData root is
 * handled here, Node objects go to the ModelXmlProvider, and StateItem objects go to the
 * ModelStateXmlProvider. Any other type raises an XmlException naming its class. MetaData is
 * tested first, so the root never reaches the delegates.
 */
package com.jalvelio.platform.engine.model;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.xml.AbstractMetaDataXmlProvider;
import com.jalvelio.platform.core.xml.ModelXmlProvider;
import com.jalvelio.platform.runtime.modelstate.ModelState;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.xml.XmlException;

import java.util.Map;

final class MetaDataXmlProvider extends AbstractMetaDataXmlProvider {
	private ModelXmlProvider modelXmlProvider;
	private ModelStateXmlProvider modelStateXmlProvider;

	public MetaDataXmlProvider(ModelXmlProvider modelXmlProvider, ModelStateXmlProvider modelStateXmlProvider) {
		this.modelXmlProvider = modelXmlProvider;
		this.modelStateXmlProvider = modelStateXmlProvider;
	}

	@Override
	public void addChildToObject(Object parent, Object child) throws XmlException {
		// Children of the root are routed to setModel or setModelState. A child of any other type
		// is ignored without error.
		if(parent instanceof MetaData) {
			MetaData metaData = (MetaData)parent;

			if(child instanceof Model) {
				metaData.setModel((Model)child);
			} else if(child instanceof ModelState) {
				metaData.setModelState((ModelState)child);
			}		
			
		} else if(parent instanceof Node) {				
			this.modelXmlProvider.addChildToObject(parent, child);

		} else if(parent instanceof StateItem) {			
			this.modelStateXmlProvider.addChildToObject(parent, child);

		} else {
			throw newInvalidObjectTypeXmlException(parent);
		}

	}

	@Override
	public Object getChild(Object obj, int index) throws XmlException {
		// The root has a fixed order: index 0 is the model and index 1 the state, which matches
		// the count of 2 reported by getChildCount.
		if(obj instanceof MetaData) {
			if(index == 0) {
				return ((MetaData)obj).getModel();
			} else if (index == 1) {
				return ((MetaData)obj).getModelState();
			} else {
				throw new IndexOutOfBoundsException("Invalid index: " + index);
			}
		} else if (obj instanceof Node) {
			return this.modelXmlProvider.getChild(obj, index);
		} else if (obj instanceof StateItem) {
			return this.modelStateXmlProvider.getChild(obj, index);
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public int getChildCount(Object obj) throws XmlException {
		if(obj instanceof MetaData) {
			return 2;
		} else if (obj instanceof Node) {
			return this.modelXmlProvider.getChildCount(obj);
		} else if (obj instanceof StateItem) {
			return this.modelStateXmlProvider.getChildCount(obj);
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	/**
	 * Reads the runtime class of obj, so obj must not be null.
	 */
	private XmlException newInvalidObjectTypeXmlException(Object obj) {
		return new XmlException("Invalid object type: " + obj.getClass().getSimpleName());
	}

	@Override
	public Property getProperty(Object obj, int index) throws XmlException {
		// The root has no properties, so every index is out of range, consistent with
		// getPropertyCount returning 0.
		if(obj instanceof MetaData) {
			throw new IndexOutOfBoundsException("Invalid index: " + index);
		} else if (obj instanceof Node) {
			return this.modelXmlProvider.getProperty(obj, index);
		} else if (obj instanceof StateItem) {
			return this.modelStateXmlProvider.getProperty(obj, index);
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public Property getProperty(Object obj, String propertyId) throws XmlException {
		// A lookup by id on the root finds nothing and returns null instead of throwing.
		if(obj instanceof MetaData) {
			return null;
		} else if (obj instanceof Node) {
			return this.modelXmlProvider.getProperty(obj, propertyId);
		} else if (obj instanceof StateItem) {
			return this.modelStateXmlProvider.getProperty(obj, propertyId);
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public int getPropertyCount(Object obj) throws XmlException {
		if(obj instanceof MetaData) {
			return 0;
		} else if (obj instanceof Node) {
			return this.modelXmlProvider.getPropertyCount(obj);
		} else if (obj instanceof StateItem) {
			return this.modelStateXmlProvider.getPropertyCount(obj);
		} else {
			throw newInvalidObjectTypeXmlException(obj);
		}
	}

	@Override
	public Object newInstanceFromXml(Object parent, String xmlTag,
			Map<String, String> xmlAttributes) throws XmlException {

		// Under the root, tags are matched against simple class names, so <Model> and <ModelState>
		// are the only accepted elements. The state is created on whatever model the MetaData
		// holds at that moment. When <Model> comes first, the state is built on the loaded model;
		// otherwise setModel rebinds it when the model arrives.
		if(parent instanceof MetaData) {
			MetaData metaData = (MetaData)parent;

			if (xmlTag.equals(Model.class.getSimpleName())) {
				return new Model();
			} else if(xmlTag.equals(ModelState.class.getSimpleName())) {
				return new ModelState(metaData.getModel());
			} else {
				throw new XmlException("Tag xml desconhecida: <"+ xmlTag +">");
			}
		} else if(parent instanceof Node) {			
			return this.modelXmlProvider.newInstanceFromXml(parent, xmlTag, xmlAttributes);
		} else if(parent instanceof StateItem) {
			return this.modelStateXmlProvider.newInstanceFromXml(parent, xmlTag, xmlAttributes);
		} else {
			throw newInvalidObjectTypeXmlException(parent);
		}
	}

	@Override
	public void upgradeProperty(Object obj, String xmlTag, String propertyId, String propertyValue) throws XmlException {
		// The root and every other type fall through to the base class behavior.
		if(obj instanceof Node) {			
			this.modelXmlProvider.upgradeProperty(obj, xmlTag, propertyId, propertyValue);
		} else if (obj instanceof StateItem) {
			this.modelStateXmlProvider.upgradeProperty(obj, xmlTag, propertyId, propertyValue);
		} else {
			super.upgradeProperty(obj, xmlTag, propertyId, propertyValue);
		}
	}
}
