package com.jalvelio.platform.core.node.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/**
 * Nó de dados que altera o tipo da informação ou formatação de campos
 */
@Deprecated
public abstract class FieldConverter extends DataStep {

    /**
     * Identificador da propriedade <code>newFieldPrefix</code>
     */
    public static String PROP_NEW_FIELD_PREFIX = "newFieldPrefix";
    /**
     * Identificador da propriedade <code>newFieldSufix</code>
     */
    public static String PROP_NEW_FIELD_SUFIX = "newFieldSufix";
    /**
     * Prefixo para o nome do campo criado
     */
    private String newFieldPrefix;
    /**
     * Sufixo para o nome do campo criado
     */
    private String newFieldSufix;
    /**
     * Lista de campos convertidos
     */
    @ChildNode(value = ConversionField.class)
    private ListMap<ConversionField> conversionFields;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        // prefixo do novo nome
        prop = new Property(PROP_NEW_FIELD_PREFIX, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return FieldConverter.this.newFieldPrefix;
            }

            @Override
            protected void doSetValue(Object newValue) {
                FieldConverter.this.newFieldPrefix = (String) newValue;
            }
        };
        prop.setName("Prefixo para o nome do novo campo");
        prop.setRequired(false);
        this.getProperties().add(prop);

        // sufixo do novo nome
        prop = new Property(PROP_NEW_FIELD_SUFIX, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return FieldConverter.this.newFieldSufix;
            }

            @Override
            protected void doSetValue(Object newValue) {
                FieldConverter.this.newFieldSufix = (String) newValue;
            }
        };
        prop.setName("Sufixo para o nome do novo campo");
        prop.setRequired(false);
        this.getProperties().add(prop);

    }

    public ListMap<ConversionField> getConversionFields() {
        return conversionFields;
    }

    public String getNameForConversionField(ConversionField conversionField) {
        Field field = conversionField.getField();
        if (field != null) {
            // Example: prefix "new_", field "price", suffix "" gives "new_price". A null prefix or
            // suffix would be concatenated as the text "null".
            return newFieldPrefix + field.getName() + newFieldSufix;
        } else {
            // Shown when the source field cannot be resolved, for example when there is no input
            // step.
            return "<inválido>";
        }
    }

    /**
     * Retorna o prefixo para o novo nome de campo
     *
     * @return prefixo para o novo nome de campo
     */
    public String getNewFieldPrefix() {
        return newFieldPrefix;
    }

    /**
     * Retorna o sufixo para o novo nome de campo
     *
     * @return sufixo para o novo nome de campo
     */
    public String getNewFieldSufix() {
        return newFieldSufix;
    }

    /**
     * Define o prefixo para o novo nome de campo
     *
     * @param newFieldPrefix novo prefixo para se adicionar ao nome source
     */
    public void setNewFieldPrefix(String newFieldPrefix) {
        this.getProperties().getById(PROP_NEW_FIELD_PREFIX).setValue(newFieldPrefix);
    }

    /**
     * Define o sufixo para o novo nome de campo
     *
     * @param newFieldSufix novo sufixo para se adicionar ao nome source
     */
    public void setNewFieldSufix(String newFieldSufix) {
        this.getProperties().getById(PROP_NEW_FIELD_SUFIX).setValue(newFieldSufix);
    }

    @Override
    protected ListMap<Field> doGetFields() {
        if (!getInputSteps().isEmpty()) {
            // gera uma cópia dos campos
            ListMap<Field> fields = new ArrayListMap<>(getInputSteps().getFirst().getFields());

            // itera sobre os campos convertidos e os insere logo após o
            // campo do qual foi criado (se houver) ou ao final dos campos
            for (ConversionField conversionField : conversionFields) {
                // Conversions whose source cannot be resolved are left out of the output.
                if (conversionField.getField() != null) {
                    int index = fields.indexOf(conversionField.getField());
                    if (index >= 0) {
                        // Inserted right after its source. Several conversions of the same source
                        // end up in reverse order: a, c1 then c2 gives a, c2, c1.
                        fields.add(index + 1, conversionField);
                    } else {
                        fields.add(conversionField);
                    }
                }
            }

            /*
             * Se o nome de novo campo não foi especificado, remove os campos originais
             */
            if (newFieldPrefix.isEmpty() && newFieldSufix.isEmpty()) {
                for (ConversionField conversionField : conversionFields) {
                    if (conversionField.getField() != null) {
                        fields.remove(conversionField.getField());
                    }
                }
            }
            return fields;
        } else {
            return ListMaps.EMPTY_LIST_MAP;
        }
    }

    @Override
    public Field getFieldById(String fieldId) {
        if (!getInputSteps().isEmpty()) {

            /* se o nome de novo campo não foi especificado, desconsidera os campos originais
             */
            boolean removeOriginal = (newFieldPrefix.isEmpty() && newFieldSufix.isEmpty());

            // itera sobre os conversionFields para tentar primeiro encontrar o campo
            for (ConversionField conversionField : conversionFields) {
                // Conversion fields are checked before delegating, so a conversion id shadows a
                // field with the same id in the previous step.
                if (conversionField.getId().equals(fieldId)) {
                    return conversionField;
                } else if (removeOriginal) {
                    Field originalField = conversionField.getField();
                    if (originalField != null && originalField.getId().equals(fieldId)) {
                        // The replaced source is reported as absent even though the previous step
                        // still has it.
                        return null;
                    }
                }
            }

            // não encontrou o campo, delega para o nó anterior
            return getInputSteps().getFirst().getFieldById(fieldId);
        } else {
            return null;
        }
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // invalida momentaneamente o nó durante a validação
        setValid(false);
        FieldProviderUtil.validadeFieldProviderNode(this);

        if (this.getConversionFields().isEmpty()) {
            throw new InvalidNodeException(this, "Pelo menos um campo a converter deve ser definido.");
        }

        // o nó permaneceu íntegro, revalida
        setValid(true);
    }

    /**
     * Obtém um novo campo convertido do tipo definido na classe concreta, herdeira desta.
     *
     * @param field campo a ser convertido.
     * @return novo campo convertido
     */
    public abstract ConversionField getNewConversionField(Field field);

    /**
     * Retorna uma lista de campos possíveis de serem convertidos. <b>Função dependente do nó
     * anterior</b>.
     *
     * @return lista de campos possíveis de serem convertidos
     */
    public abstract ListMap<Field> getPossibleFieldsToConvert();

}
