/*
 * Presents an existing Field under a different name. Every Field method is forwarded to the
 * wrapped field except getName, which returns the override name whenever one is set; toString uses
 * that same name. Because setName forwards to the wrapped field and leaves the override unchanged,
 * getName keeps returning the override while one exists. Package-private accessors let other
 * classes in this package, such as RenameItem, change the override name or swap the wrapped field
 * after construction.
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

public class OrganizeFieldWrapper implements Field {

	/**
	 * Every delegating method dereferences this field, so it must be non-null whenever any Field
	 * method is called on the wrapper.
	 */
	private Field field;
	
	/**
	 * A null value means no override, and the wrapped field's own name shows through.
	 */
	private String newName;
	
	public OrganizeFieldWrapper(Field field, String newName) {
		this.field = field;
		this.newName = newName;
	}
	
	public IdentifiableListener[] getIdentifiableListeners() {
		return field.getIdentifiableListeners();
	}
	
	public boolean supportsIdentifiableListener() {
		return field.supportsIdentifiableListener();
	}
	
	public void addIdentifiableListener(IdentifiableListener listener) throws UnsupportedOperationException {
		field.addIdentifiableListener(listener);
	}
	
	public void addNodeListener(NodeListener listener) {
		field.addNodeListener(listener);
	}

	public NodeChildren getChildren() {
		return field.getChildren();
	}

	public String getDescription() {
		return field.getDescription();
	}

	public Icon getIcon(IconType type) {
		return field.getIcon(type);
	}

	public String getIconPath(IconType type) {
		return field.getIconPath(type);
	}

	/**
	 * The wrapper reports the wrapped field's id, so lookups by id treat it as the same field as
	 * the original.
	 */
	public String getId() {
		return field.getId();
	}

	/**
	 * For example, a wrapped field named "city" with no override gives "city", and with the
	 * override "town" it gives "town".
	 */
	public String getName() {
		if (newName == null) {
			return field.getName();
		} else {
			return newName;
		}
	}

	public NodeListener[] getNodeListeners() {
		return field.getNodeListeners();
	}

	public NodeRegistry getNodeRegistry() {
		return field.getNodeRegistry();
	}

	public Node getParent() {
		return field.getParent();
	}

	public String getPersistenceName() {
		return field.getPersistenceName();
	}

	public PropertyListMap getProperties() {
		return field.getProperties();
	}

	public List getPossiblePropertyValues(String propertyId)
			throws IllegalArgumentException {
		return field.getPossiblePropertyValues(propertyId);
	}

	public List getPossiblePropertyValues(int propertyIndex)
			throws IndexOutOfBoundsException {
		return field.getPossiblePropertyValues(propertyIndex);
	}

	public Spec getSpec() {
		return field.getSpec();
	}

	public boolean isOptimized() {
		return field.isOptimized();
	}

	public void removeIdentifiableListener(IdentifiableListener listener) throws UnsupportedOperationException {
		field.removeIdentifiableListener(listener);		
	}

	public void removeNodeListener(NodeListener listener) {
		field.removeNodeListener(listener);
	}

	public boolean isValid() {
		return field.isValid();
	}

	public void setId(String id) {
		field.setId(id);		
	}

	/**
	 * This call renames the wrapped field itself, not the override, so an existing override still
	 * wins in getName.
	 */
	public void setName(String name) {
		field.setName(name);		
	}

	public void setOptimized(boolean optimized) {
		field.setOptimized(optimized);
	}

	public void setPersistenceName(String newVal) {
		field.setPersistenceName(newVal);
	}

	public void validate() throws InvalidNodeException {
		field.validate();
	}

	/**
	 * toString uses getName, so the override name also appears wherever the wrapper is printed.
	 */
	@Override
	public String toString() {
		return getName();
	}
	
	public void upgradeProperty(String propertyId, String propertyValue) {
		field.upgradeProperty(propertyId, propertyValue);
	}
	
	public void upgrade() {
		field.upgrade();
	}

	public ListMap<? extends Node> getPossibleChildrenTemplates(String childrenType) {
		return field.getPossibleChildrenTemplates(childrenType);
	}

	public FieldType getFieldType() {
		return field.getFieldType();
	}
	
	Field getWrappedField() {
		return this.field;
	}
	
	/**
	 * Swapping the wrapped field keeps the current override, so the new field appears under the
	 * same new name.
	 */
	void setWrappedField(Field field) {
		this.field = field;
	}
	
	void setNewName(String newName) {
		this.newName = newName;
	}
	
	String getNewName() {
		return newName;
	}
}
