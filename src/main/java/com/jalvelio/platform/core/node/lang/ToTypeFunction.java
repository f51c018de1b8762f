/*
 * Function node that converts one input to a target type picked through an enumeration property
 * and returns that type as its result. initProperties binds the fieldType property to the
 * fieldType field, with STRING as the default. setFieldType writes through the property and
 * getResultType reads the field back, so the result type follows every property change. The input
 * accepts seven types including SMALLINT, while the target list that getPossiblePropertyValues
 * offers has six and leaves out SMALLINT.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ClassId("ToTypeFunction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_Default_16x16.png")
public class ToTypeFunction extends Function {

    public static String PROP_FIELD_TYPE = "fieldType";

    /**
     * Target types in the order they are offered; built once in the static block and wrapped as
     * unmodifiable, so callers cannot change it.
     */
    private static final List<FieldType> possibleFieldTypes;

    static {
        ArrayList<FieldType> fieldTypes = new ArrayList();
        fieldTypes.add(FieldType.STRING);
        fieldTypes.add(FieldType.DATE_TIME);
        fieldTypes.add(FieldType.BOOLEAN);
        fieldTypes.add(FieldType.BIGINT);
        fieldTypes.add(FieldType.NUMBER);
        fieldTypes.add(FieldType.OBJECT);
        possibleFieldTypes = Collections.unmodifiableList(fieldTypes);
    }

    private FieldType fieldType;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Enumeration property with STRING as its default target type, bound to the fieldType
        // field by the two overrides.
        prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {

            @Override
            protected Object doGetValue() {
                return fieldType;
            }

            @Override
            protected void doSetValue(Object newValue) {
                fieldType = (FieldType) newValue;
            }
        };

        prop.setName(CoreBundle.getString("ToTypeFunction.PROP_FIELD_TYPE"));
        getProperties().add(prop);
    }

    @Override
    public void initInputs() {
        super.initInputs();

        // One input named "Campo" that accepts any of the seven listed types.
        getInputs().add(new Input("Campo", FieldType.STRING, FieldType.DATE_TIME, FieldType.BOOLEAN,
                FieldType.SMALLINT, FieldType.BIGINT, FieldType.NUMBER, FieldType.OBJECT));
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        getProperties().getById(PROP_FIELD_TYPE).setValue(fieldType);
    }

    public static List<FieldType> getPossibleFieldTypes() {
        return possibleFieldTypes;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {

        // The fieldType property gets the six target types; any other id is passed on to the
        // superclass.
        if (PROP_FIELD_TYPE.equals(propertyId)) {
            return getPossibleFieldTypes();
        }
        else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    /**
     * Follows the property: for example, setting fieldType to BIGINT makes this return BIGINT.
     */
    public FieldType getResultType() {
        return this.getFieldType();
    }

    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
