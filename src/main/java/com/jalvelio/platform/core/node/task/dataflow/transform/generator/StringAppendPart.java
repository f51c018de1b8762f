/*
 * Describes one piece of a string-append field generator: an optional prefix, a reference to a
 * field of the step feeding the parent generator, an optional sufix and a skipOnNull flag. Each
 * value lives in a private field but is read and written through a Property registered in
 * initProperties, so the public setters route through those properties. The referenced field is
 * resolved by id against the parent generator's first input step, and the result is cached while
 * the node is optimized.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

@ClassId("StringAppendPart")
@NodeSpecification
@Deprecated
public final class StringAppendPart extends AbstractNode implements Node {
    public static String PROP_PREFIX = "prefix";
    public static String PROP_FIELD_ID = "fieldId";
    public static String PROP_SUFIX = "sufix";

    public static String PROP_SKIP_ON_NULL = "skipOnNull";


    private String prefix;
    private String fieldId;
    private String sufix;
    private boolean skipOnNull;

    // optimization
    private Field cachedField;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // Each anonymous Property stores straight into the outer field, and the cast to String
        // means the prefix property only accepts text values.
        prop = new Property(PROP_PREFIX, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return StringAppendPart.this.prefix;
            }

            @Override
            protected void doSetValue(Object newValue) {
                StringAppendPart.this.prefix = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("StringAppendPart.PROP_PREFIX")); // propertyName
        prop.setRequired(false);
        getProperties().add(prop);

        // The field reference is stored as an id string, but getIdentifiableValue hands out the
        // resolved Field, so anything reading this property sees a Field object, or null when the
        // id matches no field of the previous step.
        prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return StringAppendPart.this.fieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                StringAppendPart.this.fieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return StringAppendPart.this.getField();
            }
        };
        prop.setName(CoreBundle.getString("StringAppendPart.PROP_FIELD_ID"));
        // Unlike prefix and sufix, setRequired is not called here, so this property keeps the
        // Property default for required.
        getProperties().add(prop);

        prop = new Property(PROP_SUFIX, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return StringAppendPart.this.sufix;
            }

            @Override
            protected void doSetValue(Object newValue) {
                StringAppendPart.this.sufix = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("StringAppendPart.PROP_SUFIX")); // propertyName
        prop.setRequired(false);
        getProperties().add(prop);

        // skipOnNull
        prop = new Property(PROP_SKIP_ON_NULL, PropertyType.FLAG, Boolean.FALSE) {
            @Override
            protected Object doGetValue() {
                return StringAppendPart.this.skipOnNull;
            }

            @Override
            protected void doSetValue(Object newValue) {
                StringAppendPart.this.skipOnNull = ((Boolean) newValue);
            }
        };
        prop.setName(CoreBundle.getString("StringAppendPart.PROP_SKIP_ON_NULL"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // Drops the cached Field so the next getField call resolves the id against the current
        // input steps instead of reusing an old reference.
        cachedField = null;
        super.initOptimized();
    }

    public StringAppendFieldGenerator getStringAppendFieldGenerator() {
        // Assumes the parent node is a StringAppendFieldGenerator; any other parent makes this
        // cast throw ClassCastException.
        return (StringAppendFieldGenerator) getParent();
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        // Goes through the registered Property rather than assigning the field, so any
        // Property-level handling of the change runs before doSetValue stores it.
        getProperties().getById(PROP_PREFIX).setValue(prefix);
    }

    /**
     * Returns sufix.
     *
     * @return sufix
     */
    public String getSufix() {
        return sufix;
    }

    /**
     * Sets sufix.
     *
     * @param sufix new sufix
     */
    public void setSufix(String sufix) {
        getProperties().getById(PROP_SUFIX).setValue(sufix);
    }

    protected String getFieldId() {
        return fieldId;
    }

    protected void setFieldId(String fieldId) {
        getProperties().getById(PROP_FIELD_ID).setValue(fieldId);
    }

    /**
     * Returns skipOnNull.
     *
     * @return skipOnNull
     */
    public boolean isSkipOnNull() {
        return skipOnNull;
    }

    /**
     * Sets skipOnNull.
     *
     * @param skipOnNull new skipOnNull
     */
    public void setSkipOnNull(boolean skipOnNull) {
        getProperties().getById(PROP_SKIP_ON_NULL).setValue(skipOnNull);
    }


    public Field getField() {
        // While optimized the Field is resolved once and cached. A null result is not cached, so
        // an id with no match is looked up again on every call.
        if (isOptimized()) {
            if (cachedField == null) {
                cachedField = doGetField();
            }
            return cachedField;
        } else {
            return doGetField();
        }
    }

    private Field doGetField() {
        // Only the first input step is consulted, and a null step yields a null field instead of
        // an exception.
        DataStep previousStep = getStringAppendFieldGenerator().getInputSteps().getFirst();
        if (previousStep != null) {
            return previousStep.getFieldById(fieldId);
        } else {
            return null;
        }
    }

    public void setField(Field field) {
        // A null field clears the reference by storing an empty id rather than null.
        if (field != null) {
            setFieldId(field.getId());
        } else {
            setFieldId("");
        }
    }

    /**
     * @return ListMap - list of all fields of the previous step
     */
    public ListMap<Field> getPossibleFields() {
        // Same lookup as doGetField; with no first step an empty ListMap is returned instead of
        // null.
        DataStep previousStep = getStringAppendFieldGenerator().getInputSteps().getFirst();
        if (previousStep != null) {
            return previousStep.getFields();
        } else {
            return ListMaps.emptyListMap();
        }
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // Offers the previous step's fields as choices for the field id property and defers every
        // other property to AbstractNode.
        if (PROP_FIELD_ID.equals(propertyId)) {
            return getPossibleFields();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }


}
