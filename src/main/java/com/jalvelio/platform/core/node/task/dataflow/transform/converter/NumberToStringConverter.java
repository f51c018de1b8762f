/*
 * Converter node that turns numeric fields into string fields by a format pattern. It adds a
 * pattern property, with "#.#" passed as its initial value, next to FieldConverter's prefix and
 * suffix properties. getPossibleFieldsToConvert limits the choices to the first input step's
 * BIGINT, NUMBER and SMALLINT fields, and getNewConversionField wraps a chosen field in a
 * StringConversionField. The pattern is read and written only through the property registered in
 * initProperties.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Nó de dados que converte um número em uma string baseado em um padrão.
 *
 */
@ClassId(value = "NumberToStringConverter")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/NumberToStringConverter_16x16.png",
        children = {
            @Child(classId = "StringConversionField", editable = false)
        })
@Deprecated
public final class NumberToStringConverter extends FieldConverter {

    /**
     * Identificador da propriedade <code>pattern</code>
     */
    public final static String PROP_PATTERN = "pattern";
    /**
     * Padrão de conversão do número
     */
    private String pattern;

    @Override
    protected void initProperties() {
        // Calling super first registers the inherited prefix and suffix properties before the
        // pattern is appended to the same property list.
        super.initProperties();
        Property prop = null;

        // padrão de conversão
        prop = new Property(PROP_PATTERN, PropertyType.TEXT, "#.#") {

            @Override
            protected Object doGetValue() {
                return NumberToStringConverter.this.pattern;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Here the property system writes the backing field; setPattern reaches this line
                // through the property.
                NumberToStringConverter.this.pattern = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("NumberToStringConverter.PROP_PATTERN"));
        this.getProperties().add(prop);
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        // Going through the property registered under PROP_PATTERN keeps property-based editing
        // and the field in step, so initProperties must already have run.
        this.getProperties().getById(PROP_PATTERN).setValue(pattern);
    }

    @Override
    public ConversionField getNewConversionField(Field field) {
        StringConversionField conversionField = new StringConversionField();
        // Only the source field's id is stored; the new field resolves it through the first input
        // step each time unless the node is optimized.
        conversionField.setField(field);
        return conversionField;
    }

    @Override
    public ListMap<Field> getPossibleFieldsToConvert() {
        // Without an input step there is nothing to offer, so an empty list is returned.
        if (!getInputSteps().isEmpty()) {
            // filtra os campos do nó anterior baseado no tipo (apenas numéricos)
            return FieldUtil.getFieldsForTypes(getInputSteps().getFirst().getFields(),
                                               FieldType.BIGINT, FieldType.NUMBER, FieldType.SMALLINT);
        } else {
            return ListMaps.emptyListMap();
        }
    }

}
