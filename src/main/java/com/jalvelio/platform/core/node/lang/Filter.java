/*
 * Rule that, beyond the inherited Rule checks, requires at least one part to be valid; editable
 * condition parts and non-editable filter conditions are its declared children.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Filtro é um grupo de condições que determinam a seleção dos dados a serem considerados.
 */
@ClassId("Filter")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Filter_16x16.gif", //
        children = {
                // Partes da Condição
                @Child(classId = "ConditionPart", editable = true),

                // Condições do filtro
                @Child(classId = "FilterCondition", editable = false) })
public class Filter extends Rule {

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // The node is marked invalid before the check, so if the exception below is thrown the
        // flag stays false; only reaching the end sets it back to true.
        setValid(false);

        if (getParts().isEmpty()) {
            throw new InvalidNodeException(this, CoreBundle.getString("Filter.MESSAGE_VALIDATE_AT_LEAST_ONE_CONDITION_MUST_BE_DEFINED"));
        }

        setValid(true);
    }
}
