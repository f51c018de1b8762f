/*
 * Models one step of a relation path that follows a link field from the step's source entity to
 * the entity that field links to, optionally narrowed by a filter defined on that linked entity.
 * The source entity is found by walking up the parent chain until a Relation is reached. The
 * target field and filter are stored only as ids and resolved on demand. While the node is
 * optimized they are cached, and initOptimized clears the caches.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

import javax.swing.Icon;

/**
 * Represents an inner relation step in a business entity.
 */
@Deprecated
@ClassId("InnerRelationStep")
@NodeSpecification(children = { @Child(classId = "InnerRelationStep", editable = true),
		@Child(classId = "OutterRelationStep", editable = true) })
public final class InnerRelationStep extends AbstractRelationStep implements Node {

	// Property ids under which the target field and target filter ids are stored and edited.
	public static final String PROP_TARGET_FIELD_ID = "targetFieldId";
	public static final String PROP_TARGET_FILTER_ID = "targetFilterId";

	private String targetFieldId;
	private String targetFilterId;
	// Used only while isOptimized() is true; null means not yet resolved.
	private ElementField cachedTargetField;
	private Filter cachedTargetFilter;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// The name property is computed from getName() and ignores writes, so it always shows the
		// derived step name.
		prop = new Property("name", PropertyType.TEXT) {

			@Override
			protected Object doGetValue() {
				return InnerRelationStep.this.getName();
			}

			@Override
			protected void doSetValue(Object newValue) {
				// Do nothing when the value is set
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("InnerRelationStep.PROP_NAME"));
		getProperties().add(prop);

		// Keeps the target field id in targetFieldId and lets editors resolve it to the actual
		// field through getIdentifiableValue.
		prop = new Property(PROP_TARGET_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return targetFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				targetFieldId = (String) newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getTargetField();
			}
		};
		prop.setName(CoreBundle.getString("InnerRelationStep.PROP_TARGET_FIELD_ID"));
		getProperties().add(prop);

		prop = new Property(PROP_TARGET_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return targetFilterId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				targetFilterId = (String) newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getTargetFilter();
			}
		};
		prop.setName(CoreBundle.getString("InnerRelationStep.PROP_TARGET_FILTER_ID"));
		// The filter property is marked as not required; an empty filter id means no filter in
		// doGetTargetFilter.
		prop.setRequired(false);
		getProperties().add(prop);

	}

	@Override
	protected void initOptimized() {
		// Drops both cached lookups before the base class re-initializes, so later getters resolve
		// against the current ids.
		cachedTargetField = null;
		cachedTargetFilter = null;
		super.initOptimized();
	}

	@Override
	public String getName() {
		ElementField field = getTargetField();
		if (field != null) {
			StringBuilder strb = new StringBuilder();
			// The target field is assumed to be a LinkField. The name is the linked element's
			// name, followed by a bundle separator and the filter name when a filter is set: a
			// linked entity "Customer" with filter "Active" gives "Customer", then the separator,
			// then "Active".
			LinkField linkField = (LinkField) field;
			strb.append(linkField.getLinkedElement().getName());

			Filter filter = getTargetFilter();
			if (filter != null) {
				strb.append(CoreBundle.getString("InnerRelationStep.name"));
				strb.append(filter.getName());
			}
			return strb.toString();
		}
		// Returned when the target field id does not resolve to a field in the source entity.
		return CoreBundle.getString("InnerRelationStep.name.invalid");
	}

	protected String getTargetFieldId() {
		return targetFieldId;
	}

	protected void setTargetFieldId(String targetFieldId) {
		this.targetFieldId = targetFieldId;
	}

	public ElementField getTargetField() {

		if (isOptimized()) {
			// A null result is not remembered, so an unresolved field is looked up again on every
			// call.
			if (cachedTargetField == null) {
				cachedTargetField = doGetTargetField();
			}
			return cachedTargetField;
		}

		return doGetTargetField();
	}

	private ElementField doGetTargetField() {
		Entity sourceEntity = getSourceEntity();
		if (sourceEntity != null) {
			// Looks the id up among the source entity's fields; without a source entity there is
			// no target.
			return sourceEntity.getFieldById(targetFieldId);
		}
		return null;
	}

	public void setTargetField(ElementField targetField) {

		if (targetField != null) {
			setTargetFieldId(targetField.getId());
		} else {
			setTargetFieldId("");
		}
	}

	protected String getTargetFilterId() {
		return targetFilterId;
	}

	protected void setTargetFilterId(String targetFilterId) {
		// Goes through the property so that its doSetValue updates targetFilterId.
		getProperties().getById(PROP_TARGET_FILTER_ID).setValue(targetFilterId);
	}

	public Filter getTargetFilter() {
		if (isOptimized()) {
			if (cachedTargetFilter == null) {
				cachedTargetFilter = doGetTargetFilter();
			}
			return cachedTargetFilter;
		}

		return doGetTargetFilter();
	}

	private Filter doGetTargetFilter() {
		// An empty id means no filter; otherwise the filter is looked up by id among the filters
		// of the element linked by the target field.
		if (!targetFilterId.isEmpty()) {
			ElementField targetField = getTargetField();
			if (targetField != null) {
				LinkField linkField = (LinkField) targetField;
				return linkField.getLinkedElement().getFilters().getById(targetFilterId);
			}
			return null;
		}
		return null;
	}

	public void setTargetFilter(Filter targetFilter) {
		if (targetFilter != null) {
			setTargetFilterId(targetFilter.getId());
		} else {
			setTargetFilterId("");
		}
	}

	public ListMap<ElementField> getPossibleTargetFields() {
		Entity sourceEntity = getSourceEntity();
		if (sourceEntity != null) {
			// The choices depend on the parent. Under an outer step they are the ROOT_LINK fields
			// of that step's source entity. Under an inner step they are the parent target field's
			// child fields that are link fields with a linked element. Under a Relation they are
			// the relation entity's ROOT_LINK link fields with a linked element.
			if (getParent() instanceof OutterRelationStep) {
				OutterRelationStep outterRelationStep = (OutterRelationStep) getParent();
				// The parent's source entity may be null
				Entity parentSourceEntity = outterRelationStep.getSourceEntity();
				if (parentSourceEntity != null) {
					return outterRelationStep.getSourceEntity().getFields(Element.FieldScope.ROOT_LINK);
				} else {
					return ListMaps.EMPTY_LIST_MAP;
				}
			} else if (getParent() instanceof InnerRelationStep) {
				InnerRelationStep innerRelationStep = (InnerRelationStep) getParent();
				ElementField parentTargetField = innerRelationStep.getTargetField();
				if (parentTargetField == null) {
					return ListMaps.EMPTY_LIST_MAP;
				}
				ListMap<ElementField> possibleFields = new ArrayListMap<ElementField>();
				for (ElementField field : parentTargetField.getChildFields()) {
					if (field instanceof LinkField) {
						LinkField childLinkField = (LinkField) field;
						if (childLinkField.getLinkedElement() != null) {
							possibleFields.add(field);
						}
					}
				}
				return possibleFields;
			} else if (getParent() instanceof Relation) {
				Relation relation = (Relation) getParent();
				ListMap<ElementField> possibleFields = new ArrayListMap<ElementField>();
				for (ElementField field : relation.getEntity().getFields(Element.FieldScope.ROOT_LINK)) {
					if (field instanceof LinkField) {
						LinkField childLinkField = (LinkField) field;
						if (childLinkField.getLinkedElement() != null) {
							possibleFields.add(field);
						}
					}
				}
				return possibleFields;
			} else {
				throw new RuntimeException("Unsupported parent type: " + getParent().getClass().getSimpleName());
			}
		}

		return ListMaps.EMPTY_LIST_MAP;
	}

	public ListMap<Filter> getPossibleTargetFilters() {
		ElementField targetField = getTargetField();
		if (targetField != null) {
			LinkField linkField = (LinkField) targetField;
			// The choices are all filters of the entity linked by the current target field, so
			// they change whenever the target field changes.
			return linkField.getLinkedElement().getFilters();
		}
		return ListMaps.EMPTY_LIST_MAP;
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) {
		// Supplies editor choices for the two reference properties; other ids fall through to the
		// base class.
		if (PROP_TARGET_FIELD_ID.equals(propertyId)) {
			return getPossibleTargetFields();
		} else if (PROP_TARGET_FILTER_ID.equals(propertyId)) {
			return getPossibleTargetFilters();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	@Override
	public Icon getIcon(IconType type) {
		ElementField field = getTargetField();
		if (field != null) {
			LinkField linkField = (LinkField) field;
			// Uses the linked element's icon so the step looks like the entity it leads to;
			// without a resolvable target the base icon is used.
			return linkField.getLinkedElement().getIcon(type);
		}
		return super.getIcon(type);
	}

	@Override
	public Entity getSourceEntity() {
		// Recurses up through parent steps until a Relation supplies the entity, so in Relation,
		// then step, then step, both steps get the Relation's entity.
		if (getParent() instanceof AbstractRelationStep) {
			AbstractRelationStep parentRelationStep = (AbstractRelationStep) getParent();
			return parentRelationStep.getSourceEntity();
		} else if (getParent() instanceof Relation) {
			Relation relation = (Relation) getParent();
			return relation.getEntity();
		}
		throw new RuntimeException("Unsupported parent type: " + getParent().getClass().getSimpleName());
	}

	@Override
	public Entity getTargetEntity() {
		ElementField targetField = getTargetField();
		if (targetField != null) {
			LinkField linkField = (LinkField) targetField;
			// Assumes the linked element is an Entity; gives null when the target field does not
			// resolve.
			return (Entity) linkField.getLinkedElement();
		} else {
			return null;
		}
	}
}
