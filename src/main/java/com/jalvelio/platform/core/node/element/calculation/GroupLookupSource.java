/*
 * A lookup source that can also name a group field, stored as a field id and resolved against the
 * source entity. When optimized, the resolved field is cached; both a new id and initOptimized
 * clear it. The group-field property is enabled only while the owning lookup is a GroupLookup
 * using AVG or SUM, and its choices come from the source field's hierarchy.
 */
package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.transformation.GroupOperation;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

@ClassId("GroupLookupSource")
@NodeSpecification
public class GroupLookupSource extends LookupSource {

    public static final String PROP_SOURCE_GROUP_FIELD_ID = "sourceGroupFieldId";

    /**
     * setSourceGroupField(null) stores "" here rather than null.
     */
    private String sourceGroupFieldId;

    /**
     * Caches the field resolved from sourceGroupFieldId and is used only in optimized mode.
     */
    private ElementField cachedSourceGroupField;

    @Override
    protected void initProperties() {
        super.initProperties();

        // sourceGroupFieldId
        Property prop = null;
        prop = new Property(PROP_SOURCE_GROUP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return sourceGroupFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sourceGroupFieldId = (String) newValue;
                // Clearing the cache makes the next optimized read resolve the new id instead of
                // returning the field for the old one.
                cachedSourceGroupField = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                // Editors receive the resolved field, not the raw id string.
                return getSourceGroupField();
            }

            @Override
            public boolean isEnabled() {
                // Any owner other than a GroupLookup, including a null owner, disables the
                // property.
                Lookup lookup = getLookup();
                if (lookup instanceof GroupLookup) {
                    GroupLookup groupLookup = (GroupLookup) lookup;
                    return (groupLookup.getGroupOperation() == GroupOperation.AVG) || (groupLookup.getGroupOperation() == GroupOperation.SUM);
                } else {
                    return false;
                }
            }
        };
        prop.setName(CoreBundle.getString("GroupLookupSource.PROP_SOURCE_GROUP_FIELD_ID"));
        // Being optional allows a source without a group field; GroupLookup then adds no extra
        // required field for it.
        prop.setRequired(false);
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        cachedSourceGroupField = null;
        super.initOptimized();
    }

    public String getSourceGroupFieldId() {
        return sourceGroupFieldId;
    }

    /**
     * Protected, so outside code sets the value through setSourceGroupField, which turns a field
     * into its id.
     */
    protected void setSourceGroupFieldId(String sourceGroupFieldId) {
        getProperties().getById(PROP_SOURCE_GROUP_FIELD_ID).setValue(sourceGroupFieldId);
    }

    public ElementField getSourceGroupField() {
        // Same caching rule as GroupLookup.getFieldType: resolve once when optimized, and resolve
        // on every call otherwise.
        if (isOptimized()) {
            if (cachedSourceGroupField == null) {
                cachedSourceGroupField = doGetSourceGroupField();
            }
            return cachedSourceGroupField;
        }
        return doGetSourceGroupField();
    }

    /**
     * The id is looked up on the current source entity, so changing the entity changes the result.
     * With no entity the result is null.
     */
    private ElementField doGetSourceGroupField() {
        Entity sourceEntity = getSourceEntity();
        if (sourceEntity != null) {
            return sourceEntity.getFieldById(this.sourceGroupFieldId);
        } else {
            return null;
        }
    }

    public void setSourceGroupField(ElementField sourceGroupField) {
        if (sourceGroupField != null) {
            setSourceGroupFieldId(sourceGroupField.getId());
        } else {
            setSourceGroupFieldId("");
        }
    }

    public ListMap<ElementField> getPossibleSourceGroupFields() {
        ElementField sourceField = getSourceField();
        if (sourceField != null) {
            // The source field is removed from the helper's result so that it cannot be picked as
            // its own group field. With no source field there are no candidates.
            ListMap<ElementField> fieldHierarchy = ElementFieldUtil.getFieldHierachyForTypes(sourceField, FieldType.OBJECT);
            fieldHierarchy.remove(sourceField);
            return fieldHierarchy;
        } else {
            return ListMaps.emptyListMap();
        }
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (PROP_SOURCE_GROUP_FIELD_ID.equals(propertyId)) {
            return getPossibleSourceGroupFields();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

}
