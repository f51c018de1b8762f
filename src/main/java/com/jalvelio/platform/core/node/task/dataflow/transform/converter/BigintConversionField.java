/*
 * Converted field whose reported type is BIGINT. Its name, source-field id and cached lookup all
 * come from ConversionField, so this class only fixes the type.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Classe que representa um campo convertido para o tipo BigintField 
 */
@ClassId(value = "BigintConversionField")
@NodeSpecification
@Deprecated
public final class BigintConversionField extends ConversionField implements Field {

    /**
     * The type is fixed per subclass, so a converter's output type follows from which subclass its
     * getNewConversionField creates.
     */
    @Override
    public FieldType getFieldType() {
        return FieldType.BIGINT;
    }
}
