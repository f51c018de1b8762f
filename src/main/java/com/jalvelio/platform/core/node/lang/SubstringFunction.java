/*
 * SubstringFunction is a string function with one STRING input and two integer properties, a start
 * position and a size. Values set through the properties are range-checked by PropertyValueUtil
 * before they are stored: the start position must be at least 1 and the size at least 0. The
 * public setters assign the fields directly and skip that check.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.EnumSet;

@ClassId("SubstringFunction")
@NodeSpecification(defaultSmallIconPath =
        "/com/jalvelio/platform/core/resource/images/FunctionCategory_String_16x16.png")
public class SubstringFunction extends Function {

    public static final String PROP_TEXT_START_POSITION = "textStartPosition";

    public static final String PROP_TEXT_SIZE = "textSize";

    /**
     * The function accepts only STRING input fields.
     */
    private static final EnumSet<FieldType> validFieldTypes = EnumSet.of(FieldType.STRING);

    private int textStartPosition;

    private int textSize;

    public int getTextStartPosition() {
        return textStartPosition;
    }

    public void setTextStartPosition(int textStartPosition) {
        // This assigns the field directly, so the minimum of 1 enforced by the property is not
        // applied here.
        this.textStartPosition = textStartPosition;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        // This also assigns the field directly, bypassing the property's minimum of 0.
        this.textSize = textSize;
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // The start position defaults to 1, and 1 is also the smallest value the property accepts.
        prop = new Property(PROP_TEXT_START_POSITION, PropertyType.NUMBER, 1) {
            @Override
            protected Object doGetValue() {
                return SubstringFunction.this.textStartPosition;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The check runs before the assignment, so a rejected value leaves the previous
                // start position in place.
                PropertyValueUtil.validateIntMinValue(this, (Integer) newValue, 1);
                SubstringFunction.this.textStartPosition = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("SubstringFunction.PROP_TEXT_START_POSITION"));
        getProperties().add(prop);
        // The size defaults to 0, and 0 is also its minimum.
        prop = new Property(PROP_TEXT_SIZE, PropertyType.NUMBER, 0) {
            @Override
            protected Object doGetValue() {
                return SubstringFunction.this.textSize;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // As with the start position, the minimum of 0 is checked before the field
                // changes.
                PropertyValueUtil.validateIntMinValue(this, (Integer) newValue, 0);
                SubstringFunction.this.textSize = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("SubstringFunction.PROP_TEXT_SIZE"));
        getProperties().add(prop);
    }

    @Override
    public void initInputs() {
        super.initInputs();
        // super.initInputs runs first, and then the single text input is appended.
        getInputs().add(new Input(CoreBundle.getString("SubstringFunction.Texto"), validFieldTypes));
    }

    @Override
    public FieldType getResultType() {
        return FieldType.STRING;
    }

    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
