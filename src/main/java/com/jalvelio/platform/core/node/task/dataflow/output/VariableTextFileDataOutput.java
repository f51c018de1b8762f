/*
 * Defines a data-flow output node that writes a delimited text file from the columns chosen in
 * outputFieldRefs. Its options live in Property objects, and each public setter routes through its
 * Property so the same checks and side effects run. Besides the columns, the node publishes
 * exactly three tagged fields as its own output: execution date/time, file name and total record
 * count. validate() combines the superclass checks with a delimiter/quotation clash check and a
 * non-empty column list.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import com.jalvelio.platform.core.node.BasicTaggedField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Child kinds: the tagged fields are fixed (not editable), while FieldReference children, the
 * output columns, can be added and removed.
 */
@ClassId("VariableTextFileDataOutput")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FileDataOutput_16x16.gif",
        children = {
                @Child(classId = "BasicTaggedField", editable = false),
                @Child(classId = "FieldReference", editable = true)
        }
)

public class VariableTextFileDataOutput extends TextFileDataOutput {

    // Property id for the flag backed by includeFieldNames, which defaults to true.
    public static final String PROP_INCLUDE_FIELD_NAMES = "includeFieldNames";

    /**
     * Definição do caractere usado como delimitador de campos.
     */
    public static final String PROP_FIELD_DELIMITER = "fieldDelimiter";

    /**
     * Indica se deve haver o delimitador de strings, na string com caracteres delimitadores, para que possa ser reconhecida no momento da leitura.
     */
    public static final String PROP_QUOTE_ENABLED = "quoteEnabled";

    /**
     * Definição do caractere usado como delimitador de strings, para que este possa ser reconhecida no momento da leitura.
     * Deve ser diferente do delimitador de campos.
     */
    public static final String PROP_FIELD_QUOTATION = "fieldQuotation";

    /**
     * Charset utilizado na composição do arquivo de textos.
     */
    public static final String PROP_CHARSET = "charset";

    /**
     * Tag do campo que contém o valor data/hora de execução.
     */
    private static final String TAG_FIELD_DATE_FIME = "DATE_TIME";

    /**
     * Tag do campo que contém o nome do arquivo.
     */
    private static final String TAG_FIELD_FILE_NAME = "FILE_NAME";

    /**
     * Tag do campo que contém o total de registros existentes no arquivo.
     */
    private static final String TAG_FIELD_TOTAL_COUNT = "TOTAL_COUNT";

    // Backing fields are written only by the anonymous Property setters in initProperties, so the
    // public setters must go through getProperties() to update them.
    private boolean includeFieldNames;
    private String fieldDelimiter;
    private boolean quoteEnabled;
    private String fieldQuotation;
    private String charset;

    /**
     * Campo que mantém a data/hora de execução.
     */
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_DATE_FIME)
    private BasicTaggedField fieldDateTime;

    /**
     * Campo que mantém o nome do arquivo sem o path.
     */
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_FILE_NAME)
    private BasicTaggedField fieldFileName;

    /**
     * Campo que mantém a quantidade total de registros do arquivo.
     */
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_TOTAL_COUNT)
    private BasicTaggedField fieldTotalCount;

    /**
     * Coleção de referências aos campos utilizados para escrever as colunas no arquivo de saída.
     */
    @ChildNode(FieldReference.class)
    private ListMap<FieldReference> outputFieldRefs;

    // The superclass runs first. Each option is then registered as an anonymous Property whose
    // doGetValue/doSetValue read and write the outer field.
    @Override
    protected void initProperties() {
        super.initProperties();

        // One variable is reused for every Property, since each one is configured and added before
        // the next is created.
        Property prop = null;

        prop = new Property(PROP_INCLUDE_FIELD_NAMES, PropertyType.FLAG, true) {

            @Override
            protected Object doGetValue() {
                return includeFieldNames;
            }

            @Override
            protected void doSetValue(Object newValue) {
                VariableTextFileDataOutput.this.includeFieldNames = (boolean) newValue;
            }
        };
        prop.setName(CoreBundle.getString("VariableTextFileDataOutput.PROP_INCLUDE_FIELD_NAMES"));
        getProperties().add(prop);

        // Default delimiter is ";".
        prop = new Property(PROP_FIELD_DELIMITER, PropertyType.TEXT, ";") {

            @Override
            protected Object doGetValue() {
                return fieldDelimiter;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // A non-empty value is passed to the length check with 1. An empty string skips
                // that check and is stored as is.
                String strValue = newValue.toString();
                if (!strValue.isEmpty()) {
                    PropertyValueUtil.validateStringRequiredLength(this, strValue, 1);
                }
                VariableTextFileDataOutput.this.fieldDelimiter = strValue;
            }
        };
        prop.setName(CoreBundle.getString("VariableTextFileDataOutput.PROP_FIELD_DELIMITER"));
        getProperties().add(prop);

        // Quoting starts disabled (false), matching the quotation property being disabled further
        // down.
        prop = new Property(PROP_QUOTE_ENABLED, PropertyType.FLAG, false) {

            @Override
            protected Object doGetValue() {
                return quoteEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The field is stored before the enabled state is toggled, so quotation is enabled
                // exactly when quoting is on. The null check covers the quotation property not yet
                // being registered, because it is added after this one.
                VariableTextFileDataOutput.this.quoteEnabled = (boolean) newValue;
                final Property prop = VariableTextFileDataOutput.this.getProperties().getById(PROP_FIELD_QUOTATION);
                if (prop != null) {
                    prop.setEnabled(quoteEnabled);
                }
            }
        };
        prop.setName(CoreBundle.getString("VariableTextFileDataOutput.PROP_QUOTE_ENABLED"));
        getProperties().add(prop);

        // Default quotation is a double quote. It uses the same empty/length rule as the
        // delimiter.
        prop = new Property(PROP_FIELD_QUOTATION, PropertyType.TEXT, "\"") {

            @Override
            protected Object doGetValue() {
                return fieldQuotation;
            }

            @Override
            protected void doSetValue(Object newValue) {
                String strValue = newValue.toString();
                if (!strValue.isEmpty()) {
                    PropertyValueUtil.validateStringRequiredLength(this, strValue, 1);
                }
                VariableTextFileDataOutput.this.fieldQuotation = strValue;
            }
        };
        prop.setName(CoreBundle.getString("VariableTextFileDataOutput.PROP_FIELD_QUOTATION"));
        // Starts disabled to match quoteEnabled=false. The quoteEnabled setter flips it later.
        prop.setEnabled(false);
        getProperties().add(prop);

        // Charset defaults to an empty string, and setRequired(false) lets it stay empty.
        prop = new Property(PROP_CHARSET, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return charset;
            }

            @Override
            protected void doSetValue(Object newValue) {
                VariableTextFileDataOutput.this.charset = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("VariableTextFileDataOutput.PROP_CHARSET"));
        prop.setRequired(false);
        getProperties().add(prop);

    }

    // The three tagged fields are dereferenced right after the superclass step, so they must be
    // present by then. Each gets a localized name and a fixed type: DATE_TIME, STRING and BIGINT
    // for the count.
    @Override
    protected void initDefaultChildren() {
        super.initDefaultChildren();

        fieldDateTime.setName(CoreBundle.getString("VariableTextFileDataOutput.fieldDateTime"));
        fieldDateTime.setFieldType(FieldType.DATE_TIME);
        fieldFileName.setName(CoreBundle.getString("VariableTextFileDataOutput.fieldFileName"));
        fieldFileName.setFieldType(FieldType.STRING);
        fieldTotalCount.setName(CoreBundle.getString("VariableTextFileDataOutput.fieldTotalCount"));
        fieldTotalCount.setFieldType(FieldType.BIGINT);
    }

    public String getFieldDelimiter() {
        return fieldDelimiter;
    }

    // Goes through the Property rather than the field, so the length check in doSetValue applies.
    public void setFieldDelimiter(String fieldDelimiter) {
        getProperties().getById(PROP_FIELD_DELIMITER).setValue(fieldDelimiter);
    }

    public boolean isIncludeFieldNames() {
        return includeFieldNames;
    }

    public void setIncludeFieldNames(boolean includeFieldNames) {
        getProperties().getById(PROP_INCLUDE_FIELD_NAMES).setValue(includeFieldNames);
    }

    public boolean isQuoteEnabled() {
        return quoteEnabled;
    }

    // Besides storing the flag, this enables or disables the quotation property through
    // doSetValue.
    public void setQuoteEnabled(boolean quoteEnabled) {
        getProperties().getById(PROP_QUOTE_ENABLED).setValue(quoteEnabled);
    }

    public String getFieldQuotation() {
        return fieldQuotation;
    }

    public void setFieldQuotation(String fieldQuotation) {
        getProperties().getById(PROP_FIELD_QUOTATION).setValue(fieldQuotation);
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        getProperties().getById(PROP_CHARSET).setValue(charset);
    }

    // Columns that can be referenced are the fields of the first input step only. Without an input
    // step this returns an empty ListMap.
    public ListMap<Field> getPossibleOutputFields() {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFields();
        }
        return ListMaps.emptyListMap();
    }

    // Returns the live child collection, and validate() requires it to be non-empty.
    public ListMap<FieldReference> getOutputFieldRefs() {
        return outputFieldRefs;
    }

    // The node's own output fields are only the three tagged fields, in date/time, file name,
    // count order. The written columns are not included.
    @Override
    protected ListMap<Field> doGetFields() {

        ListMap<Field> fields = new ArrayListMap<Field>();
        fields.add(fieldDateTime);
        fields.add(fieldFileName);
        fields.add(fieldTotalCount);
        return fields;
    }

    // Matches fieldId against the three tagged field ids in order and returns null for any other
    // id, including column ids.
    @Override
    public Field getFieldById(String fieldId) {

        if (fieldId.equals(fieldDateTime.getId())) {
            return fieldDateTime;
        }

        if (fieldId.equals(fieldFileName.getId())) {
            return fieldFileName;
        }

        if (fieldId.equals(fieldTotalCount.getId())) {
            return fieldTotalCount;
        }

        return null;

    }

    // The superclass check runs first.
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // The node is marked invalid before the checks, so any exception below leaves it invalid,
        // and setValid(true) is reached only when all pass.
        setValid(false);

        // The clash is checked only when quoting is on. For example, delimiter ";" and quotation
        // ";" fails with quoteEnabled true but passes when it is false.
        if (quoteEnabled && fieldDelimiter != null && fieldQuotation != null) {
            if (fieldDelimiter.equals(fieldQuotation)) {
                throw new InvalidNodeException(this, CoreBundle.getString("VariableTextFileDataOutput.MESSAGE_VALIDATE_PROPERTIES_WITH_SAME_NAME",
                        getProperties().getById(PROP_FIELD_DELIMITER), getProperties().getById(PROP_FIELD_QUOTATION)));
            }
        }

        // At least one output column reference is required, whatever the input step provides.
        if (getOutputFieldRefs().size() == 0) {
            throw new InvalidNodeException(this, CoreBundle.getString("VariableTextFileDataOutput.MESSAGE_VALIDATE_AT_LEAST_ONE_FIELD_MUST_BE_DEFINED"));
        }

        setValid(true);
    }

    /**
     * Retorna o campo que mantém a data/hora de execução.
     *
     * @return O campo que mantém a data/hora de execução.
     */
    public Field getDateTimeField() {
        // Same object that doGetFields lists first, and that getFieldById returns for its id.
        return fieldDateTime;
    }

    /**
     * Retorna o campo que mantém o nome do arquivo.
     *
     * @return O campo que mantém o nome do arquivo.
     */
    public Field getFileNameField() {
        return fieldFileName;
    }

    /**
     * Retorna o campo que mantém a quantidade total de registros do arquivo
     * de saída.
     *
     * @return O campo que mantém a quantidade de registros do arquivo de
     * saída.
     */
    public Field getTotalCountField() {
        return fieldTotalCount;
    }

}
