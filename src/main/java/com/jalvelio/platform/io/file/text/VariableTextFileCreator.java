/*
 * Writes delimited text lines: values set by field index are joined with the configured delimiter,
 * and quotation marks are added per field or whenever a value holds the delimiter. open captures
 * the config, its field list and a value array sized to that list. The caller then sets values,
 * calls write for each record and clears values as needed, while the base class adds the
 * field-name line and the line breaks.
 */
package com.jalvelio.platform.io.file.text;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class VariableTextFileCreator extends TextFileCreator<VariableTextFileConfig> implements Serializable {

    private Object[] fieldValues;
    private VariableTextFileConfig varTextFileConfig;
    private List<VariableTextFileField> fields;
    /**
     * Holds the quotation as text, or empty text when the config has none; empty text turns the
     * wrapping and doubling in parseText into no-ops.
     */
    private String parsedFieldQuotation;
    
    public VariableTextFileCreator() {
        super();
        fieldValues = null;
        varTextFileConfig = null;
        fields = null;
        parsedFieldQuotation = "";
    }
    
    @Override
    public VariableTextFileConfig getFileConfig() {
        return varTextFileConfig;
    }
    
    @Override
    public void open(VariableTextFileConfig fileConfig) throws IOException {
        if (isOpen()) {
            throw new IllegalStateException("Already open.");
        }
        if (fileConfig.getFile() == null) {
            throw new IllegalArgumentException("No file was selected to load.");
        }
        varTextFileConfig = fileConfig;
        fields = varTextFileConfig.getFields();
        // Sized once here, so any value index must be below the field count at open, or the array
        // access throws.
        fieldValues = new Object[fields.size()];
        if (fileConfig.getFieldQuotation() != null) {
            parsedFieldQuotation = fileConfig.getFieldQuotation().toString();
        } else {
            parsedFieldQuotation = "";
        }
        super.open(fileConfig);
    }
    
    @Override
    public void setFieldValue(int index, Object value) throws IOException {
        // Values are kept as objects and turned into text only when a line is built.
        checkOpen();
        fieldValues[index] = value;
    }
    
    @Override
    protected String getFieldNamesLine() {
        StringBuilder strb = new StringBuilder();
        // Names are always wrapped in the quotation, with no doubling inside: with fields id and
        // name, ';' and '"', the line is "id";"name".
        for (int i = 0; i < fields.size(); i++) {
            strb.append(parsedFieldQuotation);
            strb.append(parseText(fields.get(i).getName(), false));
            strb.append(parsedFieldQuotation);
            if (i < fields.size() - 1) {
                strb.append(varTextFileConfig.getFieldDelimiter());
            }
        }
        return strb.toString();
    }
    
    @Override
    protected String getTextLine() {
        StringBuilder strb = new StringBuilder();
        for (int i = 0; i < fieldValues.length; i++) {
            VariableTextFileField field = fields.get(i);
            // A value holding the delimiter is quoted even when its field is not quotable, so the
            // loader reads it back as one value.
            String text = fieldValues[i] != null ? fieldValues[i].toString() : "";
            // Example with ';' and '"': a non-quotable field holding 7 gives 7 and one holding a;b
            // gives "a;b", while a quotable field holding 7 gives "7". With no quotation set,
            // nothing is wrapped.
            boolean quote = field.isQuotable() || (!parsedFieldQuotation.isEmpty()
                    && text.indexOf(varTextFileConfig.getFieldDelimiter()) >= 0);
            strb.append(parseText(fieldValues[i], quote));
            if (i < fieldValues.length - 1) {
                strb.append(varTextFileConfig.getFieldDelimiter());
            }
        }
        return strb.toString();
    }
    
    /**
     * Null becomes empty text. Example: "  a " with trimming on and quotation '"' gives "a"
     * wrapped in quotes. A quotation inside a quoted value is doubled: a"b gives "a""b".
     */
    private String parseText(Object value, boolean quote) {
        String parsedText;
        if (value != null) {
            if (this.varTextFileConfig.getTrimWhiteSpaces()) {
                parsedText = value.toString().trim();
            } else {
                parsedText = value.toString();
            }
        } else {
            parsedText = "";
        }
        if (quote) {
            parsedText = parsedFieldQuotation
                    + parsedText.replace(parsedFieldQuotation, parsedFieldQuotation + parsedFieldQuotation)
                    + parsedFieldQuotation;
        }
        return parsedText;
    }
    
    @Override
    public void clearFieldValues() {
        // Values are cleared to null, which parseText writes as empty text, so unset fields come
        // out empty.
        checkOpen();
        Arrays.fill(fieldValues, null);
    }

}
