/*
 * Converter node that turns string or numeric input fields into date-time fields.
 * getPossibleFieldsToConvert offers the candidates from the first input step, and
 * getNewConversionField wraps a chosen one in a DateConversionField. Inserting the new fields
 * after their sources and dropping the originals when no prefix or suffix is set are handled by
 * FieldConverter.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Nó de dados que converte um inteiro em uma data.
 *
 */
@ClassId(value = "IntegerToDateConverter")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/StringToDateConverter_16x16.png",
        children = {
            @Child(classId = "DateConversionField", editable = false)
        })
@Deprecated
public final class IntegerToDateConverter extends FieldConverter {

    @Override
    public ConversionField getNewConversionField(Field field) {
        DateConversionField conversionField = new DateConversionField();
        // setField stores only the field's id, or an empty id for null, so the new field finds its
        // source again through the first input step.
        conversionField.setField(field);
        return conversionField;
    }

    @Override
    public ListMap<Field> getPossibleFieldsToConvert() {
        // With no input step there are no fields to filter, so an empty list is returned.
        if (!getInputSteps().isEmpty()) {
            // filtra os campos do nó anterior baseado no tipo (string e numéricos)
            return FieldUtil.getFieldsForTypes(getInputSteps().getFirst().getFields(),
                                               FieldType.STRING, FieldType.NUMBER,
                                               FieldType.BIGINT, FieldType.SMALLINT);
        } else {
            return ListMaps.emptyListMap();
        }
    }

}
