/*
 * Implements the fixed-width text file type. It creates FixedTextInputField instances and copies
 * offsets and sizes between them and FixedTextFileField. getNewFileConfig builds a
 * FixedTextFileConfig from the trim flag, the first- and last-line actions, the charset and the
 * parent FileDataInput's input fields, so it needs that parent to be set.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileField;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.io.file.text.FixedTextFileConfig;
import com.jalvelio.platform.io.file.text.FixedTextFileField;
import com.jalvelio.platform.io.file.text.FixedTextFileLoader;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId(value="FixedTextFileType")
@NodeSpecification(
        children = {@Child(classId="BasicTaggedField",
                editable=false)})
public class FixedTextFileType extends TextFileType {

    @Override
    public FileInputField getNewInputField(String name) {
        FixedTextInputField inputField = new FixedTextInputField();
        inputField.setName(name);
        return inputField;
    }

    @Override
    public FileInputField getNewInputField(FileField fileField) {
        // Only fixed-width file fields carry the offset and size this conversion needs.
        if (!(fileField instanceof FixedTextFileField)) {
            throw new IllegalArgumentException("The fileField must be a FixedTextFileField.");
        }

        FixedTextFileField fixedTextFileField = (FixedTextFileField) fileField;

        FixedTextInputField inputField = new FixedTextInputField();
        inputField.setName(fixedTextFileField.getName());
        // The offset is zero-based, and the input field stores it as startPosition plus one.
        // Offset 4, for example, becomes start position 5.
        inputField.setOffset(fixedTextFileField.getOffset());
        inputField.setSize(fixedTextFileField.getSize());

        return inputField;
    }

    @Override
    public FileLoader getNewFileLoader() {
        return new FixedTextFileLoader();
    }

    @Override
    public FileConfig getNewFileConfig() {
        FixedTextFileConfig config = new FixedTextFileConfig();

        config.setTrimWhiteSpaces(this.getTrimWhiteSpaces());

        // Field names are expected only for EXTRACT_FIELD_NAMES. READ_TO_FIELD, CONVERT_TO_FIELD
        // and SKIP all skip the first line at the loader level, and READ alone keeps it as data.
        switch (getFirstLineAction()) {
            case EXTRACT_FIELD_NAMES:
                config.setHasFirstLineFieldNames(true);
                config.setSkipFirstLine(true);
                break;
            case READ:
                config.setHasFirstLineFieldNames(false);
                config.setSkipFirstLine(false);
                break;
            case READ_TO_FIELD:
            case CONVERT_TO_FIELD: 
            case SKIP:
                config.setHasFirstLineFieldNames(false);
                config.setSkipFirstLine(true);
                break;
            default:
                throw new RuntimeException("Unsupported TextLineAction: " + getFirstLineAction());
        }

        // READ_TO_FIELD and SKIP both drop the last line. Any other action, including
        // EXTRACT_FIELD_NAMES or CONVERT_TO_FIELD, throws.
        switch (getLastLineAction()) {
            case READ:
                config.setSkipLastLine(false);
                break;
            case READ_TO_FIELD:
            case SKIP:
                config.setSkipLastLine(true);
                break;
            default:
                throw new RuntimeException("Unsupported TextLineAction: " + getLastLineAction());
        }

        // A null or empty charset falls back to Cp1252.
        if (getCharset() != null && !getCharset().isEmpty()) {
            config.setCharset(getCharset());
        } else {
            config.setCharset("Cp1252");
        }

        // Every input field is expected to be a FixedTextInputField, or the cast throws. Disabled
        // fields are still added, marked as disabled, so each field keeps its own offset and size.
        // A field at start position 5 with size 3 becomes offset 4, size 3.
        for (InputField inputField : getFileDataInput().getInputFields()) {
            FixedTextInputField fixedTextInputField = (FixedTextInputField) inputField;

            FixedTextFileField fileField = new FixedTextFileField(fixedTextInputField.getName());
            fileField.setEnabled(inputField.isEnabled());
            fileField.setOffset(fixedTextInputField.getOffset());
            fileField.setSize(fixedTextInputField.getSize());

            config.getFields().add(fileField);
        }

        return config;

    }

}
