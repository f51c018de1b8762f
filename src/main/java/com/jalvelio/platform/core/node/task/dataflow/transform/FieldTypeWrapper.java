/*
 * Defines an abstract Field that forwards every Field and node operation to one wrapped instance,
 * leaving only getFieldType for subclasses to supply. Identity, name, properties, children,
 * listeners, validation and upgrades all read and write the wrapped field. As a result, a wrapper
 * reports the wrapped field's id, and any change made through it lands on that field. Subclasses
 * reach the wrapped instance through getWrappedField.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeChildren;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.NodeRegistry;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.util.IdentifiableListener;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyListMap;

import java.util.List;

import javax.swing.Icon;

/**
 * Wraps a Field, delegating all of its methods to the wrapped field except
 * getFieldType, which subclasses provide.
 */
abstract class FieldTypeWrapper implements Field{

		/**
		 * Set once by the constructor and dereferenced by every delegating method, so a null field
		 * makes each such call throw NullPointerException.
		 */
		private final Field field;
			
		public FieldTypeWrapper(Field field) {
			this.field = field;
		}
		/**
		 * Overrides method from interface Field.
		 *
		 * @see com.jalvelio.platform.core.node.Field#getFieldType()
		 */
		public abstract FieldType getFieldType();

		public IdentifiableListener[] getIdentifiableListeners()
		{
			return field.getIdentifiableListeners();
		}

		public boolean supportsIdentifiableListener()
		{
			return field.supportsIdentifiableListener();
		}

		public void addIdentifiableListener(IdentifiableListener listener)
			throws UnsupportedOperationException
		{
			// Listeners are registered on the wrapped field, not on the wrapper, and removal goes
			// the same way.
			field.addIdentifiableListener(listener);
		}

		public void addNodeListener(NodeListener listener) 
		{
			field.addNodeListener(listener);		
		}

		public NodeChildren getChildren() 
		{
			return field.getChildren();
		}

		public String getDescription() 
		{
			return field.getDescription();
		}

		public Icon getIcon(IconType iconType) 
		{
			return field.getIcon(iconType);
		}

		public String getIconPath(IconType iconType) 
		{
			return field.getIconPath(iconType);
		}

		public String getId() 
		{
			// The wrapper carries the wrapped field's id, so it matches any id that the wrapped
			// field matches.
			return field.getId();
		}

		public String getName() 
		{
			return field.getName();
		}

		public NodeListener[] getNodeListeners() 
		{
			return field.getNodeListeners();
		}

		public NodeRegistry getNodeRegistry() 
		{
			return field.getNodeRegistry();
		}

		public Node getParent() 
		{
			return field.getParent();
		}

		public String getPersistenceName() 
		{
			return field.getPersistenceName();
		}

		public PropertyListMap getProperties() 
		{
			return field.getProperties();
		}

		public List getPossiblePropertyValues(String propertyId) 
			throws IllegalArgumentException
		{
			return field.getPossiblePropertyValues(propertyId);
		}

		public List getPossiblePropertyValues(int propertyIndex) 
			throws IndexOutOfBoundsException
		{
			return field.getPossiblePropertyValues(propertyIndex);
		}

		public Spec getSpec() 
		{
			return field.getSpec();
		}

		public boolean isOptimized() 
		{
			return field.isOptimized();
		}

		public void removeIdentifiableListener(IdentifiableListener listener)
			throws UnsupportedOperationException
		{
			field.removeIdentifiableListener(listener);
		}

		public void removeNodeListener(NodeListener listener) 
		{
			field.removeNodeListener(listener);
		}

		public boolean isValid() 
		{
			return field.isValid();
		}

		public void setId(String id) 
		{
			// Setters change the wrapped field itself, so the change is seen by every other holder
			// of that field.
			field.setId(id);
		}

		public void setName(String name) 
		{
			field.setName(name);
		}

		public void setOptimized(boolean optimized) 
		{
			field.setOptimized(optimized);
		}

		public void setPersistenceName(String newVal) 
		{
			field.setPersistenceName(newVal);
		}

		public void validate() 
			throws InvalidNodeException
		{
			// Validation is the wrapped field's own; the type supplied by the subclass takes no
			// part in it.
			field.validate();
		}
	
		/**
		 * Get the wrapped field.
		 * 
		 * @return Field
		 */
		protected Field getWrappedField(){
			return field;
		}
		
		public String toString(){
			// Prints as the wrapped field, so the wrapper is indistinguishable from it in text
			// output.
			return field.toString();
		}

		@Override
		public void upgradeProperty(String id, String value) {
			field.upgradeProperty(id, value);
		}

		@Override
		public void upgrade() {
			field.upgrade();
		}

		@Override
		public ListMap<? extends Node> getPossibleChildrenTemplates(String childrenType) {
			return field.getPossibleChildrenTemplates(childrenType);
		}	
}
