/*
 * Function taking a single date-time input and reporting a small-integer result, tagged as
 * single-input in its node spec.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Retorna a hora da data informada.
 */
@ClassId("HourFunction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png", tags = Function.SPEC_TAG_SINGLE_INPUT)
public class HourFunction extends Function {

    @Override
    public void initInputs() {
        super.initInputs();

        getInputs().add(new Input(CoreBundle.getString("HourFunction.INPUT"), FieldType.DATE_TIME));
    }

    @Override
    public FieldType getResultType() {
        // Fixed type, independent of which field is connected.
        return FieldType.SMALLINT;
    }

    /**
     * Adds nothing: the function references no field of its own; its input's field is collected by
     * FunctionPart through the input definition.
     */
    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {

    }

}
