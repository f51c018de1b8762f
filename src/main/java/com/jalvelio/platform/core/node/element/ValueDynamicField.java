/*
 * Models an entity field whose value is computed by a child Value node rather than stored; when
 * none is given, a calculated value is the default instance. Type, size, display format and notes
 * live in fields exposed through Property objects, and the type setter enables or disables the
 * size. Each Value added as a child gets a field provider listing the owning entity's other
 * fields, so an expression cannot refer to this field. Validation checks the size, then that every
 * field the value depends on comes no later than this one in the element's order, then that the
 * value's result type fits the field type, and finally the display format.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.DefaultInstance;
import com.jalvelio.platform.core.node.lang.CalculatedValue;
import com.jalvelio.platform.core.node.lang.ExpressionUtil;
import com.jalvelio.platform.core.node.lang.Value;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Define um campo dinâmico */
@ClassId("ValueDynamicField")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DynamicField_16x16.png",
        children = { @Child(classId = "ConstantValue", editable = true), @Child(classId = "CalculatedValue",
                editable = true), @Child(classId = "Switch", editable = true), @Child(classId = "Score",
                        editable = true) })
public class ValueDynamicField extends AbstractElementField implements DynamicField, ElementField, DocumentedNode {

    /** Classe interna para prover campos auxiliares para o campo dinâmico */
    private class ValueFieldProvider implements FieldProvider {

        /**
         * Construtor padrão.
         */
        public ValueFieldProvider() {
            super();
        }

        /** {@inheritDoc} */
        @Override
        public ListMap<? extends Field> getFields() {
            // Treats the enclosing field's owner element as an Entity, and no owner yields an
            // empty map. Fields are copied in order, skipping the one whose id equals this dynamic
            // field's id.
            Entity entity = (Entity) getOwnerElement();
            if (entity != null) {
                ListMap<ElementField> allFields = entity.getFields();
                // Sized for all fields but one, because only this field is dropped.
                final ListMap<ElementField> fields = new ArrayListMap<ElementField>(allFields.size() - 1);
                for (ElementField field : allFields) {
                    if (!field.getId().equals(getId())) {
                        fields.add(field);
                    }
                }
                return fields;
            } else {
                return ListMaps.emptyListMap();
            }
        }

        /** {@inheritDoc} */
        @Override
        public Field getFieldById(String fieldId) {
            // fieldId must not be null. Any id resolves through the entity except this field's own
            // id, which returns null as if unknown; with no owner, null is returned too.
            Entity entity = (Entity) getOwnerElement();
            if (entity != null) {
                if (!fieldId.equals(getId())) {
                    return entity.getFieldById(fieldId);
                }
                // nao encontrou referência para o id pois não pode fazer referência a si mesmo
                return null;
            }
            return null;
        }

    }

    /** Identificador da propriedade Tipo de campo */
    public static String PROP_FIELD_TYPE = "fieldType";
    /** Identificador da propriedade Tamanho do campo */
    public static final String PROP_FIELD_SIZE = "fieldSize";
    /** Identificador da propriedades Formato de Exibição */
    public static final String PROP_DISPLAY_FORMAT = "displayFormat";

    /** Lista de tipos de campo possíveis para atributos */
    private static final List<FieldType> possibleFieldTypes;
    /** Tamanho padrão para campos do tipo string */
    private static final int DEFAULT_STRING_SIZE = 50;

    /** Tipo do campo do atributo */
    private FieldType fieldType;
    /** Tamanho do campo */
    private int fieldSize;
    /** Formato de exibição para números e campos */
    private String displayFormat;
    /** Guarda notas sobre o atributo dinâmico */
    private String notes;

    /**
     * Valor do campo.
     *
     * O valor pode assumir vários tipos, tais como valor constante,
     * expressão aritmética, uma decisão entre valor 1 e 2 baseado
     * em uma expressão booleana, etc.
     */
    @ChildNode(Value.class)
    @DefaultInstance(CalculatedValue.class)
    private Value value;

    static {
        // Same six types as the value attribute. OBJECT is absent, and setFieldType refuses it as
        // well.
        ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();
        fieldTypes.add(FieldType.STRING);
        fieldTypes.add(FieldType.BOOLEAN);
        fieldTypes.add(FieldType.DATE_TIME);
        fieldTypes.add(FieldType.SMALLINT);
        fieldTypes.add(FieldType.BIGINT);
        fieldTypes.add(FieldType.NUMBER);
        possibleFieldTypes = Collections.unmodifiableList(fieldTypes);
    }

    /**
     * Construtor padrão.
     */
    public ValueDynamicField() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // Tipo
        prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {
            @Override
            protected Object doGetValue() {
                return fieldType;
            }

            // Switching back to STRING only re-enables the size and does not restore its default.
            // A size of 0 left by a non-string type stays until it is set again, and validate
            // rejects it meanwhile.
            @Override
            protected void doSetValue(Object newValue) {
                fieldType = (FieldType) newValue;
                // Looked up with the value attribute's constant, which holds the same id,
                // "fieldSize", as PROP_FIELD_SIZE here.
                Property fieldSizeProp = getProperties().getById(ValueAttribute.PROP_FIELD_SIZE);
                if (fieldSizeProp != null) {
                    // habilita/desabilita a propriedade de tamanho de acordo
                    // com o tipo escolhido
                    if (fieldType == FieldType.STRING) {
                        fieldSizeProp.setEnabled(true);
                    } else {
                        fieldSizeProp.setEnabled(false);
                        // Accepted because fieldType was already set to a non-string type above,
                        // so the size setter skips its minimum check.
                        fieldSizeProp.setValue(0);
                    }
                }
            }
        };
        prop.setName(CoreBundle.getString("ValueDynamicField.PROP_FIELD_TYPE"));
        getProperties().add(prop);
        // Tamanho
        prop = new Property(PROP_FIELD_SIZE, PropertyType.NUMBER, DEFAULT_STRING_SIZE) {
            @Override
            protected Object doGetValue() {
                return fieldSize;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                // The minimum of 1 applies only while the type is STRING. Example: 0 is rejected
                // for STRING and stored for NUMBER.
                int intValue = PropertyValueUtil.parseIntValue(this, newValue);
                if (fieldType == FieldType.STRING) {
                    PropertyValueUtil.validateIntMinValue(this, intValue, 1);
                }
                fieldSize = intValue;
            }
        };
        prop.setName(CoreBundle.getString("PROP_FIELD_SIZE"));
        getProperties().add(prop);
        // Formato de Exibição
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
        prop.setName(CoreBundle.getString("ValueDynamicField.PROP_DISPLAY_FORMAT"));
        // Display format and notes are optional, so both may stay empty.
        prop.setRequired(false);
        getProperties().add(prop);
        // Notas
        prop = new Property("notes", PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return notes;
            }

            @Override
            protected void doSetValue(Object newValue) {
                notes = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ValueDynamicField.PROP_NOTES"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    /**
     * Retorna o valor do campo de atributo dinâmico.
     *
     * @return
     *      Retorna o valor do atributo
     */
    public Value getValue() {
        return value;
    }

    /**
     * Define o valor do atributo
     *
     * @param value
     */
    public void setValue(Value value) {
        // mantem nó como um filho
        getChildren().add(value);
    }

    /** {@inheritDoc} */
    @Override
    protected void childNodeAdded(Node childNode) {
        // se for uma expressão define um provedor de campos
        if (childNode instanceof Value) {
            ((Value) childNode).setFieldProvider(new ValueFieldProvider());
        }
        // Reached after any Value child has received a new provider bound to this field; children
        // of other types arrive unchanged.
        super.childNodeAdded(childNode);
    }

    /** Retorna a lista de tipos de campo possíveis para o campo dinâmico */
    public static List<FieldType> getPossibleFieldTypes() {
        return ValueDynamicField.possibleFieldTypes;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isKey() {
        // A dynamic field is never a key.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public String getDisplayFormat() {
        return displayFormat;
    }

    /** Define o formato de exibição do campo */
    public void setDisplayFormat(String displayFormat) {
        getProperties().getById(PROP_DISPLAY_FORMAT).setValue(displayFormat);
    }

    /** {@inheritDoc} */
    @Override
    public String getNotes() {
        return notes;
    }

    /** {@inheritDoc} */
    @Override
    public void setNotes(String notes) {
        // Uses the literal id "notes" that the notes property was registered with.
        getProperties().getById("notes").setValue(notes);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLeafField() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public ListMap<ElementField> getChildFields() {
        return ListMaps.emptyListMap();
    }

    /** {@inheritDoc} */
    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    /** {@inheritDoc} */
    @Override
    public int getFieldSize() {
        return fieldSize;
    }

    /** Define o tipo do campo */
    public void setFieldType(FieldType newVal) {
        // precisa ser um tipo mais forte que object
        if (newVal == FieldType.OBJECT) {
            // OBJECT is refused before the property is touched, so the stored type stays
            // unchanged. The type property's own setter does not check this.
            throw new RuntimeException("O tipo de campo Object é inválido para este campo");
        }
        getProperties().getById(PROP_FIELD_TYPE).setValue(newVal);
    }

    /** Define o tamanho do campo */
    public void setFieldSize(int newVal) throws InvalidPropertyValueException {
        getProperties().getById(PROP_FIELD_SIZE).setValue(newVal);
    }

    /** {@inheritDoc} */
    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // Compared from the constant side, so a null propertyId falls through to the base class.
        if (PROP_FIELD_TYPE.equals(propertyId)) {
            return getPossibleFieldTypes();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getRequiredFieldsIds() {
        List<String> requiredFieldIds = new ArrayList<String>();
        // Collects the ids of the fields the child value depends on, in the order the value
        // returns them.
        for (Field field : value.getRequiredFields()) {
            requiredFieldIds.add(field.getId());
        }
        return requiredFieldIds;
    }

    /** {@inheritDoc} */
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // Rechecked because switching a type back to STRING can leave the size at 0.
        if (getFieldType() == FieldType.STRING && getFieldSize() < 1) {
            throwInvalidPropertyValue(getProperties().getById(PROP_FIELD_SIZE), CoreBundle.getString("ValueDynamicField.MESSAGE_VALIDATE_SIZE_MUST_BE_GREATER_THAN_ZERO"));
        }
        // se o atributo dinamico está após o cálculo no anexo então podem haver referências circulares
        Element element = getElement();
        ListMap<ElementField> elementFields = element.getFields();
        // Dependencies must sit at or before this field in the element's field order. Example:
        // with fields [a, b, this, c], a value using a or b passes, while one using c (index 3 >
        // 2) fails. The exception is raised on the value node.
        int fieldIndex = elementFields.indexOf(this);
        for (String requiredFieldId : getRequiredFieldsIds()) {
            ElementField requiredField = element.getFieldById(requiredFieldId);
            int requiredFieldIndex = elementFields.indexOf(requiredField);
            if (requiredFieldIndex > fieldIndex) {
                throw new InvalidNodeException(getValue(), CoreBundle.getString("DynamicField.MESSAGE_VALIDATE_DYNAMIC_FIELD_MUST_BE_LISTED_BEFORE_CALCULATION"));
            }
        }

        // The value's result type must be assignable to the declared field type. The message names
        // the type property, the declared type and the result type.
        if (!ExpressionUtil.isFieldTypeAssignableFrom(getFieldType(), getValue().getResultType())) {
            throw new InvalidNodeException(this, CoreBundle.getString("ValueDynamicField.MESSAGE_VALIDATE_PROPERTY_TYPE_NOT_COMPATIBLE_WITH_VALUE_TYPE", getProperties().getById(PROP_FIELD_TYPE).getName(), getFieldType(), getValue().getResultType()), PROP_FIELD_TYPE);
        }
        // Display format is checked only after the order and type checks have passed.
        FieldUtil.validataDisplayFormat(this, getProperties().getById(PROP_DISPLAY_FORMAT));
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return getSpec() + " (" + getFieldType().toString() + ")";
    }

}
