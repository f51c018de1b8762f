/*
 * A field node whose value comes from a CalculatedValue child expression. Its type defaults to
 * NUMBER and it has a free-text display format property. When the child is added, it is given an
 * inner provider that exposes the closest fields except this field, so the expression cannot refer
 * to its own field. validate checks, in this order, that every field the expression uses comes
 * before this one, that the expression's result type fits the field type, and that the display
 * format is valid.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldProviderNode;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.FormatedField;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Implementação de um campo calculado.
 *
 *
 */
@ClassId("CalculatedField")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DynamicField_16x16.png",
        children = {
        @Child(classId = "CalculatedValue", editable = false)
})
public class CalculatedField extends BasicField implements FormatedField, FieldProviderNode {

    /**
     * Id da propriedade de formato de exibição.
     */
    public static final String PROP_DISPLAY_FORMAT = "displayFormat";
    /**
     * Formato de exibição do campo.
     */
    private String displayFormat;
    /**
     * Valor calculado presente no campo.
     */
    @ChildNode(CalculatedValue.class)
    private CalculatedValue calculatedValue;
    /**
     * Provedor de campos.
     */
    private FieldProvider fieldProvider;
    /**
     * Implementação do provedor de campos para ambiente de edição de expressões.
     */
    private final CalculatedValueFieldProvider calculatedValueFieldProvider = new CalculatedValueFieldProvider();

    /**
     * Implementação do provedor de campos para ambiente de edição de expressões.
     */
    private class CalculatedValueFieldProvider implements FieldProvider {

        /**
         * Construtor padrão.
         */
        public CalculatedValueFieldProvider() {
        }

        @Override
        public ListMap<? extends Field> getFields() {
            // Collects the fields closest to this node and copies every field except those whose
            // id equals this field's id.
            ListMap<Field> allFields = FieldProviderUtil.getClosestFields(CalculatedField.this);
            ListMap<Field> fields = new ArrayListMap<Field>(allFields.size() - 1);

            for (Field field : allFields) {
                if (!field.getId().equals(CalculatedField.this.getId())) {
                    fields.add(field);
                }
            }

            return fields;

        }

        @Override
        public Field getFieldById(String fieldId) {

            // Asking for this field's own id gives null, so the expression cannot resolve itself.
            // A null fieldId throws a NullPointerException from equals.
            if (!fieldId.equals(CalculatedField.this.getId())) {
                return FieldProviderUtil.getClosestFieldById(CalculatedField.this, fieldId);
            } else {
                return null;
            }

        }

    }


    /**
     * Construtor padrão.
     */
    public CalculatedField() {
        // New calculated fields start as NUMBER. The type must still accept the expression's
        // result type in validate.
        super(FieldType.NUMBER);
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        //PROP_DISPLAY_FORMAT
        prop = new Property(PROP_DISPLAY_FORMAT, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return displayFormat;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                displayFormat = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("CalculatedField.PROP_DISPLAY_FORMAT"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    public CalculatedValue getCalculatedValue() {
        return calculatedValue;
    }

    public void setCalculatedValue(CalculatedValue calculatedValue) {
        // This adds the value as a child instead of assigning the field, so childNodeAdded can
        // attach the restricted provider.
        getChildren().add(calculatedValue);
    }

    @Override
    protected void childNodeAdded(Node childNode) {

        // The provider is attached before the superclass handles the child, so the expression only
        // ever sees the list that excludes this field.
        if (childNode instanceof CalculatedValue) {
            ((CalculatedValue) childNode).setFieldProvider(calculatedValueFieldProvider);
        }

        super.childNodeAdded(childNode);
    }

    @Override
    public FieldProvider getFieldProvider() {
        return fieldProvider;
    }

    @Override
    public void setFieldProvider(FieldProvider fieldProvider) {
        this.fieldProvider = fieldProvider;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getDisplayFormat() {
        return displayFormat;
    }

    /**
     * Altera formato de exibição do campo.
     *
     * @param displayFormat Novo formato de exibição do campo.
     */
    public void setDisplayFormat(String displayFormat) {
        // Goes through the property so that the change passes through the property's setValue and
        // ends in doSetValue.
        getProperties().getById(PROP_DISPLAY_FORMAT).setValue(displayFormat);
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // The node is marked invalid before the checks, so any exception thrown below leaves it
        // invalid. Only a run that reaches the end sets it valid.
        setValid(false);

        ListMap<Field> allFields = FieldProviderUtil.getClosestFields(this);
        // For example, with closest fields [a, b, this, c], this field has index 2. An expression
        // that uses c (index 3) is rejected, while a or b pass. A required field that is not in
        // the list gives -1 and passes.
        int fieldIndex = allFields.indexOf(this);

        for (Field requiredField : calculatedValue.getRequiredFields()) {
            int requiredFieldIndex = allFields.indexOf(requiredField);
            // o elemento calculatedField só pode utilizar informações do elementos que o precedem
            if (requiredFieldIndex > fieldIndex) {
                throw new InvalidNodeException(this, CoreBundle.getString("CalculatedField.MESSAGE_VALIDATE_USED_FIELD_IS_AFTER_THIS_FIELD"));
            }
        }

        // Verifica se a expressão é compativel com o tipo de campo
        if (!ExpressionUtil.isFieldTypeAssignableFrom(getFieldType(), getCalculatedValue().getResultType())) {
            // The message names the localized label of the fieldType property and both types, and
            // the error is tied to the "fieldType" property.
            throw new InvalidNodeException(
                this,
                CoreBundle.getString("CalculatedField.MESSAGE_VALIDATE_INCOMPATIBLE_VALUE_TYPE",
                getProperties().getById("fieldType").getName(),
                getFieldType(),
                getCalculatedValue().getResultType()),
                "fieldType"
            );
        }

        // The display format is checked only after the dependency and type checks have passed.
        FieldUtil.validataDisplayFormat(this, getProperties().getById(PROP_DISPLAY_FORMAT));

        setValid(true);
    }
}
