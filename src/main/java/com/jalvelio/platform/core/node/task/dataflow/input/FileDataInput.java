/*
 * Defines a data-input node that reads records from files matched by a path pattern, with one
 * file-type child that decides how records are parsed and creates the input fields. The typed
 * setters route through the properties registered in initProperties, and the getters read the
 * backing fields those properties write. Fields offered downstream are assembled in a fixed order:
 * the optional file-name field, then any extra fields from the file type, then the enabled input
 * fields. getFieldById searches in that same order. setFileType adds the new type as a child and
 * then drops all current input fields.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.SearchableNode;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.DefaultInstance;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.HashSet;
import java.util.Set;

/**
 * Both file-type children share the CHILD_GROUP_FILE_TYPE group, input fields of either layout may
 * be added, and the BasicField child is not editable, matching the file-name field below.
 */
@ClassId(value="FileDataInput")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FileDataInput_16x16.gif",
        children = {
                @Child(classId="VariableTextFileType",
                        group=FileDataInput.CHILD_GROUP_FILE_TYPE,
                        editable=true),
                @Child(classId="FixedTextFileType",
                        group=FileDataInput.CHILD_GROUP_FILE_TYPE,
                        editable=true),
                @Child(classId="FixedTextInputField",
                        editable=true),
                @Child(classId="VariableTextInputField",
                        editable=true),
                @Child(classId="BasicField", editable=false)})
public class FileDataInput extends DataInput implements SearchableNode {

    public static final String CHILD_GROUP_FILE_TYPE = "CHILD_GROUP_FILE_TYPE";

    public static final String PROP_PATH_PATTERN = "pathPattern";
    public static final String PROP_POST_PROCESS_DIRECTORY_PATH = "postProcessDirectoryPath";
    public static final String PROP_FILE_NAME_FIELD_ENABLED = "fileNameFieldEnabled";
    public static final String PROP_FILE_NAME_FIELD_NAME = "fileNameFieldName";

    // This is written only through the PROP_PATH_PATTERN property, so setPathPattern and the
    // editor share one path. It may be null until that property is set.
    private String pathPattern;
    private String postProcessDirectoryPath;

    // When true, the file-name field is listed first by doGetFields and is matched by
    // getFieldById. Setting this flag also enables or disables the file-name property.
    private boolean fileNameFieldEnabled;

    @ChildNode(FileType.class)
    @DefaultInstance(VariableTextFileType.class)
    private FileType fileType;

    // The field is typed STRING and given a localized default name in initDefaultChildren. It
    // takes part in field lookups only while fileNameFieldEnabled is true.
    @ChildNode(BasicField.class)
    private BasicField fileNameField;

    @Override
    protected void initDefaultChildren() {
        // The inherited default setup runs first, and fileNameField is configured only after it.
        super.initDefaultChildren();

        fileNameField.setFieldType(FieldType.STRING);
        fileNameField.setName(CoreBundle.getString("FileDataInput.fileNameField"));
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property(PROP_PATH_PATTERN, PropertyType.FILE_PATH, "") {
            @Override
            protected Object doGetValue() {
                return pathPattern;
            }
            @Override
            protected void doSetValue(Object newValue) {
                pathPattern = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FileDataInput.PROP_PATH_PATTERN"));
        getProperties().add(prop);

        prop = new Property(PROP_POST_PROCESS_DIRECTORY_PATH, PropertyType.DIRECTORY_PATH, "") {
            @Override
            protected Object doGetValue() {
                return postProcessDirectoryPath;
            }
            @Override
            protected void doSetValue(Object newValue) {
                postProcessDirectoryPath = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FileDataInput.PROP_POST_PROCESS_DIRECTORY_PATH"));
        // Only this property is explicitly marked as not required in this class.
        prop.setRequired(false);
        getProperties().add(prop);

        prop = new Property(PROP_FILE_NAME_FIELD_ENABLED, PropertyType.FLAG, Boolean.FALSE) {
            @Override
            protected Object doGetValue() {
                return fileNameFieldEnabled;
            }
            @Override
            protected void doSetValue(Object newValue) {
                fileNameFieldEnabled = (Boolean) newValue;

                // The name property is registered after this flag, so a lookup made before it is
                // added finds nothing. The null check skips the toggle in that case.
                Property fileNameFieldNameProp = getProperties().getById(PROP_FILE_NAME_FIELD_NAME);
                if (fileNameFieldNameProp != null) {
                    fileNameFieldNameProp.setEnabled(fileNameFieldEnabled);
                }
            }
        };
        prop.setName(CoreBundle.getString("FileDataInput.PROP_FILE_NAME_FIELD_ENABLED"));
        getProperties().add(prop);

        // There is no backing field here: the value is read from and written to fileNameField's
        // own name.
        prop = new Property(PROP_FILE_NAME_FIELD_NAME, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return fileNameField.getName();
            }
            @Override
            protected void doSetValue(Object newValue) {
                fileNameField.setName((String) newValue);
            }
        };
        prop.setName(CoreBundle.getString("FileDataInput.PROP_FILE_NAME_FIELD_NAME"));
        // It starts disabled to match the flag's FALSE default, and it becomes enabled only when
        // the flag is set.
        prop.setEnabled(false);
        getProperties().add(prop);

    }

    public String getPathPattern() {
        return pathPattern;
    }

    public void setPathPattern(String pathPattern) {
        getProperties().getById(PROP_PATH_PATTERN).setValue(pathPattern);
    }

    public String getPostProcessDirectoryPath() {
        return postProcessDirectoryPath;
    }

    public void setPostProcessDirectoryPath(String postProcessDirectoryPath) {
        getProperties().getById(PROP_POST_PROCESS_DIRECTORY_PATH).setValue(postProcessDirectoryPath);
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        // Existing input fields are cleared after the type is replaced, because each file type
        // creates its own input-field subclass.
        getChildren().add(fileType);

        // Ao atribuir o fileType, os campos de entrada são descartados, pois
        // são criados pelo tipo de arquivo.
        if (!getInputFields().isEmpty()) {
            getInputFields().clear();
        }
    }

    public Field getFileNameField() {
        return fileNameField;
    }

    public boolean isFileNameFieldEnabled() {
        return fileNameFieldEnabled;
    }

    public void setFileNameFieldEnabled(boolean fileNameFieldEnabled) {
        getProperties().getById(PROP_FILE_NAME_FIELD_ENABLED).setValue(fileNameFieldEnabled);
    }

    /**
     * Cria e adiciona um novo campo de entrada neste nó.
     *
     * @return O novo campo de entrada criado.
     */
    public FileInputField addInputField() {
        // A file type is required, since it is the file type that builds the input field.
        if (getFileType() == null) {
            throw new IllegalStateException(CoreBundle.getString("FileDataInput.MESSAGE_UNDEFINED_FILE_TYPE"));
        }
        int index = getInputFields().size();

        // The default name counts from 1. With two fields already present, the new one is named
        // "Campo 3". These names are not guaranteed to be unique, for example after a field is
        // removed, and validate rejects any duplicates.
        FileInputField inputField = getFileType().getNewInputField("Campo " + (index+1));

        getInputFields().add(inputField);
        return inputField;
    }

    @Override
    public Field getFieldById(String fieldId) {
        // The file-name field matches only while the flag is enabled. A disabled one falls through
        // to the later lookups.
        if (fileNameFieldEnabled && fieldId.equals(fileNameField.getId())) {
            return fileNameField;
        }

        // The base FileType returns null here, so lookup then falls back to the inherited search.
        Field field = fileType.getAdditionalFieldById(fieldId);
        if (field != null) {
            return field;
        }

        return super.getFieldById(fieldId);
    }

    @Override
    protected ListMap<Field> doGetFields() {
        ListMap<Field> fields = new ArrayListMap<>();

        if (fileNameFieldEnabled) {
            fields.add(getFileNameField());
        }

        ListMap<Field> addicionalFileTypeFields = fileType.getAdditionalFields();
        // The check is needed because the base FileType returns null when a type has no extra
        // fields.
        if (addicionalFileTypeFields != null) {
            fields.addAll(addicionalFileTypeFields);
        }
        // Disabled input fields are left out, so they never reach downstream nodes.
        fields.addAll(getEnabledInputFields());
        return fields;
    }

    /**
     * Além das validações herdadas, verifica se não há campos de entrada com
     * o mesmo nome.
     *
     * @throws InvalidNodeException Caso a validação herdada falhe ou caso dois
     * campos de entrada tenham o mesmo nome; neste caso a exceção referencia o
     * campo repetido.
     */
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node is marked invalid before the duplicate check. If the check throws, the node
        // stays invalid, and setValid(true) is reached only after every name has passed.
        setValid(false);

        Set<String> inputFieldNames = new HashSet<>();
        // The first repeated name fails the check. With names A, B, A, the exception is thrown on
        // the third field and points to it. A later repeat is never reached.
        for (InputField inputField : getInputFields()) {
            if (inputFieldNames.contains(inputField.getName())) {
                throw new InvalidNodeException(inputField, CoreBundle.getString("FileDataInput.MESSAGE_VALIDATE_INPUT_FIELDS_WITH_SAME_NAME", inputField.getName()));
            }
            inputFieldNames.add(inputField.getName());
        }

        setValid(true);
    }

    @Override
    public String searchProperties(String text) {
        String propertyId = super.searchProperties(text);
        if (propertyId != null) {
            return propertyId;
        }

        String lowerCaseText = text.toLowerCase();

        if (pathPattern != null && pathPattern.toLowerCase().contains(lowerCaseText)) {
            return PROP_PATH_PATTERN;
        }

        if (postProcessDirectoryPath != null && 
                postProcessDirectoryPath.toLowerCase().contains(lowerCaseText)) {
            return PROP_POST_PROCESS_DIRECTORY_PATH;
        }

        return null;
    }

    @Override
    public int getMaxInputSteps() {
        return 0;
    }

}
