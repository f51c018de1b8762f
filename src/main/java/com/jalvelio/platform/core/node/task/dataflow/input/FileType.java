/*
 * Serves as the base for file-type nodes that describe how a file input is parsed. Subclasses
 * create input fields, convert parsed file fields into input fields, and build a loader and a
 * config; they may also expose extra fields, which FileDataInput merges into its field list. The
 * node's name comes from its specification and cannot be set, and a read-only, disabled property
 * only displays it. The whitespace-trim flag defaults to true and is passed into the config that
 * subclasses build.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileField;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.List;

public abstract class FileType extends AbstractNode implements Node {

    public static final String PROP_TRIM_WHITE_SPACES = "trimWhiteSpaces";

    private boolean trimWhiteSpaces;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;
        
        // The empty setter, together with read-only and disabled, makes this property display the
        // spec name without changing anything.
        prop = new Property("name", PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return FileType.this.getName();
            }
            @Override
            protected void doSetValue(Object newValue) {
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        getProperties().add(prop);

        prop = new Property(PROP_TRIM_WHITE_SPACES, PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return trimWhiteSpaces;
            }
            @Override
            protected void doSetValue(Object newValue) {
                trimWhiteSpaces = (Boolean) newValue;
            }
        };
        prop.setName("Remover espaços em branco");
        getProperties().add(prop);
    }

    @Override
    public String getName() {
        return getSpec().getName();
    }

    @Override
    public void setName(String name) throws UnsupportedOperationException {
        // Any rename fails, because the name always comes from the node specification.
        throw new UnsupportedOperationException();
    }

    public boolean getTrimWhiteSpaces() {
        return trimWhiteSpaces;
    }

    public void setTrimWhiteSpaces(boolean newVal) {
        getProperties().getById(PROP_TRIM_WHITE_SPACES).setValue(newVal);
    }

    public FileDataInput getFileDataInput() {
        // The cast assumes the parent is a FileDataInput. Any other parent throws
        // ClassCastException.
        return (FileDataInput) getParent();
    }

    public abstract FileInputField getNewInputField(String name);

    public abstract FileInputField getNewInputField(FileField fileField);

    /**
     * Null means the type has no extra fields. FileDataInput checks for null before merging.
     */
    public ListMap<Field> getAdditionalFields() {
        return null;
    }

    /**
     * Null makes FileDataInput fall back to its inherited field lookup.
     */
    public Field getAdditionalFieldById(String fieldId) {
        return null;
    }

    public abstract boolean updateInputFieldsFromFileFields(ListMap<InputField> inputFields, List<FileField> fileFields);

    public abstract FileLoader getNewFileLoader();

    public abstract FileConfig getNewFileConfig();

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // A propriedade obsoleta exampleFilePath é ignorada.
        if (!propertyId.equals("exampleFilePath")) {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }

}
