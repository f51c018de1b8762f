/*
 * Function node that converts one STRING input to a NUMBER, with the decimal separator chosen
 * through a text property whose default is ",". The property's setter delegates to
 * setDecimalSeparator, so editor edits and direct calls both accept only "." or ",".
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ToNumberFunction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_Number_16x16.png")
public class ToNumberFunction extends Function {

    /**
     * Property id, used to register the property and again to look it up when an invalid separator
     * is reported.
     */
    public static String PROP_DECIMAL_SEPARATOR = "decimalSeparator";

    private String decimalSeparator;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property(PROP_DECIMAL_SEPARATOR, PropertyType.TEXT, ",") {

            @Override
            protected Object doGetValue() {
                return getDecimalSeparator();
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Delegates to setDecimalSeparator so that property edits get the same check as
                // direct calls.
                setDecimalSeparator((String) newValue);
            }
        };
        prop.setName(CoreBundle.getString("ToNumberFunction.PROP_DECIMAL_SEPARATOR"));
        getProperties().add(prop);
    }

    @Override
    public void initInputs() {
        super.initInputs();

        // The single STRING input, holding the text to convert.
        getInputs().add(new Input(CoreBundle.getString("ToNumberFunction.INPUT_TEXT"), FieldType.STRING));
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String decimalSeparator) throws InvalidPropertyValueException {

        // Only "." and "," are accepted; for example ";" throws InvalidPropertyValueException
        // naming the property and the rejected value, and the field keeps its previous value.
        if (!decimalSeparator.equals(".") && !decimalSeparator.equals(",")) {
            throw new InvalidPropertyValueException(getProperties().getById(PROP_DECIMAL_SEPARATOR), decimalSeparator);
        }
        else {
            this.decimalSeparator = decimalSeparator;
        }
    }

    public FieldType getResultType() {
        return FieldType.NUMBER;
    }

    /**
     * Contributes no required fields.
     */
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
