/*
 * A grouping key that mirrors one upstream field, stored only as that field's id. The field is
 * found by id through FieldProviderUtil.getClosestFieldById, and name, type, persistence name,
 * icons and display format are all read from it, with fallbacks when the id resolves to nothing.
 * While the node is optimized the resolved field is cached until initOptimized clears it.
 * GroupTransformation lists these as the leading fields of each output level and as required
 * inputs.
 */
package com.jalvelio.platform.core.node.transformation;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FormatedField;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

import javax.swing.Icon;

@ClassId("GroupedField")
@NodeSpecification(
        defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/ValueAttribute_16x16.gif"
)
public class GroupedField extends AbstractNode implements FormatedField {

    public static String PROP_SOURCE_FIELD_ID = "sourceFieldId";
    private String sourceFieldId;
    /**
     * Resolved source field, used only in optimized mode; a null result is not remembered, so an
     * unresolved id is looked up again on each call.
     */
    private Field cachedSourceField;

    public GroupedField() {
    }

    /**
     * Keeps only the id of sourceField, so getSourceField returns it only while it can still be
     * found by id from this node.
     */
    public GroupedField(Field sourceField) {
        setSourceField(sourceField);
    }

    @Override
    protected void initProperties() {

        super.initProperties();

        Property prop = null;

        //
        // name -------------------------------------------------------------
        //
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
            }
        };
        // The name is derived from the source field, so the property is shown but not editable and
        // its setter ignores any value.
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName(CoreBundle.getString("GroupedField.PROP_NAME"));
        getProperties().add(prop);

        //
        // sourceFieldId --------------------------------------------------------
        //
        prop = new Property(PROP_SOURCE_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return sourceFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sourceFieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                // Lets the reference property expose the resolved field rather than only the
                // stored id.
                return getSourceField();
            }

        };
        prop.setName(CoreBundle.getString("GroupedField.PROP_SOURCE_FIELD_ID"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        super.initOptimized();
        cachedSourceField = null;
    }

    protected String getSourceFieldId() {
        return sourceFieldId;
    }

    /**
     * Routes through the property so an id change passes through property handling like any other
     * edit.
     */
    protected void setSourceFieldId(String fieldId) {
        getProperties().getById(PROP_SOURCE_FIELD_ID).setValue(fieldId);
    }

    public Field getSourceField() {

        if (isOptimized()) {
            if (cachedSourceField == null) {
                cachedSourceField = doGetSourceField();
            }
            return cachedSourceField;
        }

        return doGetSourceField();
    }

    private Field doGetSourceField() {
        return FieldProviderUtil.getClosestFieldById(this, sourceFieldId);
    }

    public void setSourceField(Field sourceField) {
        // Null clears the reference by storing an empty id rather than null.
        if (sourceField != null) {
            setSourceFieldId(sourceField.getId());
        } else {
            setSourceFieldId("");
        }
    }

    @Override
    public String getName() {

        // Without a resolvable source the bundle's invalid-name text is returned instead.
        Field sourceField = getSourceField();
        if (sourceField != null) {
            return sourceField.getName();
        }
        return CoreBundle.getString("GroupedField.INVALID_NAME");
    }

    @Override
    public FieldType getFieldType() {
        Field sourceField = getSourceField();
        if (sourceField != null) {
            return sourceField.getFieldType();
        }
        return FieldType.UNDEFINED;
    }

    /*
     * methods to implement Field interface ----------------
     */
    public void setPersistenceName(String persistenceName) {
        // The persistence name always comes from the source field, so it cannot be set here.
        throw new UnsupportedOperationException("Not supported.");
    }

    public String getPersistenceName() {
        Field sourceField = getSourceField();
        if (sourceField != null) {
            return sourceField.getPersistenceName();
        }
        return CoreBundle.getString("GroupedField.INVALID_PERSISTENCE_NAME");
    }

    @Override
    public Icon getIcon(IconType type) {
        Field sourceField = getSourceField();
        if (sourceField != null) {
            return sourceField.getIcon(type);
        }
        return super.getIcon(type);
    }

    @Override
    public String getIconPath(IconType type) {
        Field sourceField = getSourceField();
        if (sourceField != null) {
            return sourceField.getIconPath(type);
        }
        return super.getIconPath(type);
    }

    public ListMap<Field> getPossibleSourceFields() {
        return FieldProviderUtil.getClosestFields(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        // Only the source reference gets its own choices, the fields closest to this node; other
        // ids go to the superclass.
        if (propertyId.equals(PROP_SOURCE_FIELD_ID)) {
            return getPossibleSourceFields();
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    public String getDisplayFormat() {
        Field sourceField = getSourceField();
        // instanceof is false for null, so an unresolved source also yields an empty format.
        if (sourceField instanceof FormatedField) {
        	FormatedField formatedField = (FormatedField) sourceField;
        	return formatedField.getDisplayFormat();
        }
        return "";
    }

}
