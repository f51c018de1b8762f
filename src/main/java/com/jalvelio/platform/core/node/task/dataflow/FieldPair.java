/*
 * Pairs a primary and a secondary field, kept as id properties and resolved to Field objects on
 * demand. Each id is resolved through its own FieldProvider when one has been set, and otherwise
 * through FieldProviderUtil's closest-field lookup for this node. The display name "[primary =
 * secondary]" is built lazily and cleared whenever either id changes or initOptimized runs;
 * resolved fields are cached while optimized. Providers should be set before fields are resolved,
 * because changing a provider clears neither the cached fields nor the name.
 */
package com.jalvelio.platform.core.node.task.dataflow;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

@ClassId("FieldPair")
@NodeSpecification()
public class FieldPair extends AbstractNode implements Node {

    public static String PROP_PRIMARY_FIELD_ID = "primaryFieldId";
    public static String PROP_SECONDARY_FIELD_ID = "secondaryFieldId";

    private String primaryFieldId;
    private String secondaryFieldId;
    /**
     * Lazily built label; null means getName must rebuild it.
     */
    private String name;
    private Field cachedPrimaryField;
    private Field cachedSecondaryField;
    /**
     * Optional sources for resolving each id; when null, the closest fields of this node are used
     * instead.
     */
    private FieldProvider primaryFieldProvider;
    private FieldProvider secondaryFieldProvider;

    @Override
    protected void initProperties() {

        super.initProperties();

        Property prop = null;

        prop = new Property("name", PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                // Shows the computed pair label; writes are ignored, and the property is read-only
                // and disabled.
                return FieldPair.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Do nothing
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName(CoreBundle.getString("FieldPair.PROP_NAME"));
        getProperties().add(prop);

        prop = new Property(PROP_PRIMARY_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return primaryFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                primaryFieldId = (String) newValue;
                // Clearing the name forces getName to rebuild it with the new id; a field already
                // cached while optimized is kept until initOptimized.
                FieldPair.this.name = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getPrimaryField();
            }
        };
        // The label comes from an overridable method, so subclasses can rename each side of the
        // pair.
        prop.setName(getPrimaryFieldPropertyName());
        getProperties().add(prop);

        prop = new Property(PROP_SECONDARY_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return secondaryFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                secondaryFieldId = (String) newValue;
                FieldPair.this.name = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getSecondaryField();
            }
        };
        prop.setName(getSecondaryFieldPropertyName());
        getProperties().add(prop);
    }

    @Override
    public String getName() {
        if (name == null) {
            updateName();
        }
        return name;
    }

    private void updateName() {
        Field primaryField = getPrimaryField();
        // An unresolved field shows as "?", so a resolved primary named Code with an unresolved
        // secondary gives "[Code = ?]".
        String fieldName = primaryField == null ?  "?" : primaryField.getName();
        Field secondaryField = getSecondaryField();
        String elementFieldName = secondaryField == null ?  "?" : secondaryField.getName();
        name = "[" + fieldName + " = " + elementFieldName + "]";
    }

    @Override
    protected void initOptimized() {

        super.initOptimized();

        // Resetting the label and cached fields makes the next access resolve the ids again.
        name = null;
        cachedPrimaryField = null;
        cachedSecondaryField = null;
    }

    public void setPrimaryFieldProvider(FieldProvider primaryFieldProvider) {
        this.primaryFieldProvider = primaryFieldProvider;
    }

    public void setSecondaryFieldProvider(FieldProvider secondaryFieldProvider) {
        this.secondaryFieldProvider = secondaryFieldProvider;
    }

    public String getPrimaryFieldId() {
        return primaryFieldId;
    }

    protected void setPrimaryFieldId(final String primaryFieldId) {
        getProperties().getById(PROP_PRIMARY_FIELD_ID).setValue(primaryFieldId);
    }

    public Field getPrimaryField() {
        if (isOptimized()) {
            if (cachedPrimaryField == null) {
                // A null result is not remembered, so an unresolved id is looked up again on each
                // call.
                cachedPrimaryField = doGetPrimaryField();
            }
            return cachedPrimaryField;
        }
        return doGetPrimaryField();
    }

    private Field doGetPrimaryField() {
        if (primaryFieldProvider != null) {
            // The field id is resolved against the explicitly set provider.
            return primaryFieldProvider.getFieldById(primaryFieldId);
        } else {
            // Without a provider, the field is searched among the fields closest to this node.
            return FieldProviderUtil.getClosestFieldById(this, primaryFieldId);
        }
    }

    public void setPrimaryField(Field field) {
        if (field != null) {
            setPrimaryFieldId(field.getId());
        } else {
            // A null field is stored as an empty id, matching the property default.
            setPrimaryFieldId("");
        }
    }

    public ListMap<Field> getPossiblePrimaryFields() {
        if (primaryFieldProvider != null) {
            // The provider's wildcard-typed list is cast to ListMap<Field> to fit this method's
            // return type.
            return (ListMap<Field>) primaryFieldProvider.getFields();
        } else {
            return FieldProviderUtil.getClosestFields(this);
        }
    }

    public String getSecondaryFieldId() {
        return secondaryFieldId;
    }

    public void setSecondaryFieldId(String secondaryFieldId) {
        getProperties().getById(PROP_SECONDARY_FIELD_ID).setValue(secondaryFieldId);
    }

    public Field getSecondaryField() {
        if (isOptimized()) {
            if (cachedSecondaryField == null) {
                cachedSecondaryField = doGetSecondaryField();
            }
            return cachedSecondaryField;
        }
        return doGetSecondaryField();
    }

    private Field doGetSecondaryField() {
        if (secondaryFieldProvider != null) {
            return secondaryFieldProvider.getFieldById(secondaryFieldId);
        } else {
            return FieldProviderUtil.getClosestFieldById(this, secondaryFieldId);
        }
    }

    public void setSecondaryField(Field field) {
        if (field != null) {
            setSecondaryFieldId(field.getId());
        } else {
            setSecondaryFieldId("");
        }
    }

    public ListMap<Field> getPossibleSecondaryFields() {
        if (secondaryFieldProvider != null) {
            // Choices come from the same source that resolves the secondary id, so a listed field
            // can be resolved again.
            return (ListMap<Field>) secondaryFieldProvider.getFields();
        } else {
            return FieldProviderUtil.getClosestFields(this);
        }
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {

        // Caso o id da propriedade seja PROP_PRIMARY_FIELD_ID...
        if (PROP_PRIMARY_FIELD_ID.equals(propertyId)) {
            // Supplies the field choices for each id property; any other property id falls back to
            // the superclass.
            return getPossiblePrimaryFields();
        }

        if (PROP_SECONDARY_FIELD_ID.equals(propertyId)) {
            return getPossibleSecondaryFields();
        }

        return super.getPossiblePropertyValues(propertyId);
    }

    /**
     * Subclasses override these to relabel the primary and secondary properties, which
     * initProperties reads when it creates them.
     */
    protected String getPrimaryFieldPropertyName() {
        return CoreBundle.getString("FieldPair.PROP_PRIMARY_FIELD_ID");
    }

    protected String getSecondaryFieldPropertyName() {
        return CoreBundle.getString("FieldPair.PROP_SECONDARY_FIELD_ID");
    }
}
