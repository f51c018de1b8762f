/*
 * Extends FieldGenerator with three settings: the id of a text field in the first input step, a
 * start position and a size. Each setting is exposed as a Property registered in initProperties.
 * The Property setters enforce minimums of 1 for the start position and 0 for the size, while the
 * plain Java setters write the fields directly. The referenced text field is resolved by id
 * against the first input step and cached while the node is optimized, and the generated child is
 * a BasicField.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Generates one field containing a substring of a text field of the previous step.
 */
@ClassId("SubstringGenerator")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/SubstringGenerator_16x16.png",
        children = {@Child(classId = "BasicField", editable = false)})
@Deprecated
public class SubstringGenerator extends FieldGenerator {

    public static final String PROP_TEXT_FIELD_ID = "textFieldId";
    public static final String PROP_TEXT_START_POSITION = "textStartPosition";
    public static final String PROP_TEXT_SIZE = "textSize";

    // -------------------------
    // Attributes
    // -------------------------
    private String textFieldId;
    // Its Property defaults to 1 and requires at least 1; textSize below defaults to 0 and
    // requires at least 0.
    private int textStartPosition;
    private int textSize;

    /* runtime optimization */
    private Field cachedTextField;

    // -----------------
    // Properties
    // -----------------

    public Field getTextField() {
        // When optimized, the lookup runs once and is cached until initOptimized clears it, and a
        // null match is not cached, so it is retried. Outside optimization the first input step is
        // queried on every call, so changes to the input steps are picked up immediately.
        if (isOptimized()) {
            if (cachedTextField == null) {
                cachedTextField = getInputSteps().getFirst().getFieldById(textFieldId);
            }
            return cachedTextField;
        } else {
            return getInputSteps().getFirst().getFieldById(textFieldId);
        }
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        // Assigns directly, so the minimum of 0 checked by the textSize Property is not applied on
        // this path.
        this.textSize = textSize;
    }

    public int getTextStartPosition() {
        return textStartPosition;
    }

    public void setTextStartPosition(int textStartPosition) {
        // Assigns directly, so the minimum of 1 checked by the textStartPosition Property is not
        // applied on this path.
        this.textStartPosition = textStartPosition;
    }


    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop;
        // -------------------------
        // Text field
        // --------------------------
        prop = new Property(PROP_TEXT_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return SubstringGenerator.this.textFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                SubstringGenerator.this.textFieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                // Exposes the resolved text Field rather than the stored id, so it is null when
                // the id matches no field of the first input step.
                return SubstringGenerator.this.getTextField();
            }
        };
        prop.setName(CoreBundle.getString("SubstringGenerator.PROP_TEXT_FIELD_ID"));
        getProperties().add(prop);

        // -------------------------
        // Start position
        // --------------------------
        prop = new Property(PROP_TEXT_START_POSITION, PropertyType.NUMBER, Integer.valueOf(1)) {
            @Override
            protected Object doGetValue() {
                return SubstringGenerator.this.textStartPosition;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The minimum of 1 is checked before the field is written, so textStartPosition is
                // only updated after validateIntMinValue has run.
                PropertyValueUtil.validateIntMinValue(this, (Integer) newValue, 1);
                SubstringGenerator.this.textStartPosition = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("SubstringGenerator.PROP_TEXT_START_POSITION"));
        getProperties().add(prop);

        // -------------------------
        // Text size
        // --------------------------
        prop = new Property(PROP_TEXT_SIZE, PropertyType.NUMBER, Integer.valueOf(0)) {
            @Override
            protected Object doGetValue() {
                return SubstringGenerator.this.textSize;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Same check with a minimum of 0, so the default of 0 passes validation.
                PropertyValueUtil.validateIntMinValue(this, (Integer) newValue, 0);
                SubstringGenerator.this.textSize = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("SubstringGenerator.PROP_TEXT_SIZE"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // Clears the cached text field before the superclass re-optimizes, so a changed
        // textFieldId or input step is resolved afresh.
        cachedTextField = null;
        super.initOptimized();
    }


    // --------------------------------
    // Other methods
    // --------------------------------
    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // Lists only STRING fields of the first input step as candidates for the text field, or an
        // empty ListMap when there is no input step; other properties go to FieldGenerator.
        if (PROP_TEXT_FIELD_ID.equals(propertyId)) {
            if (!getInputSteps().isEmpty()) {
                return FieldUtil.getFieldsForTypes(getInputSteps().getFirst().getFields(), FieldType.STRING);
            } else {
                return ListMaps.EMPTY_LIST_MAP;
            }
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    @Override
    protected Field createField() {
        // The generated output is a plain BasicField, matching the single non-editable BasicField
        // child declared in the NodeSpecification.
        return new BasicField();
    }
}
