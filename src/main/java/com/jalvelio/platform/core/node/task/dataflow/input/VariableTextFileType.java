/*
 * Delimited text file type that adds delimiter and quotation properties to the line-action and
 * charset settings inherited from TextFileType. getNewFileConfig turns all of these into a
 * VariableTextFileConfig, and getNewFileLoader supplies the matching VariableTextFileLoader. The
 * input fields it creates are VariableTextInputField objects named after the file's columns. The
 * delimiter is stored as text, either one character or the word TAB, and becomes a char only when
 * the config is built.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.io.file.FileConfig;
import com.jalvelio.platform.io.file.FileField;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.io.file.text.VariableTextFileConfig;
import com.jalvelio.platform.io.file.text.VariableTextFileField;
import com.jalvelio.platform.io.file.text.VariableTextFileLoader;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a file type with text fields separated by delimiters, each one with a different length.
 */
@ClassId("VariableTextFileType")
@NodeSpecification(children = { @Child(classId = "BasicTaggedField", editable = false) })
public class VariableTextFileType extends TextFileType {

    //This delimiter is a fake name used by CSV files when user wants to have a TAB delimiter
    private static final String TAB_DELIMITER = "TAB";

    //Defines the list of supported delimiters
    private static final List<String> supportedDelimitersList;
    static {
        List<String> delimiters = new ArrayList<>();
        // TAB is turned into the tab character in getNewFileConfig; the other two entries are used
        // as literal characters.
        delimiters.add(TAB_DELIMITER);
        delimiters.add(";");
        delimiters.add(",");
        supportedDelimitersList = Collections.unmodifiableList(delimiters);
    }
    
    
    /**
     * ID of the property that specifies the characters to be used to delimit each field separately.
     */
    public static final String PROP_FIELD_DELIMITER = "fieldDelimiter";

    /**
     * ID of the property that specifies the character to be interpreted as a quotation character for strings.
     */
    public static final String PROP_FIELD_QUOTATION = "fieldQuotation";


    
    // The delimiters that must be used to separate each field contained in the text lines
    private String fieldDelimiter; 

            
    // The character to be used as the qualifier for each field
    private String fieldQuotation;
    

    
    @Override
	protected void initProperties() {
		super.initProperties();
		
		Property prop = null;
		
		// The new properties are inserted at the position of the name property, pushing it down.
		// If the lookup returns 0 or less, insertion starts at index 0.
		int index = 0;
		int propNameIndex = getProperties().indexOf(getProperties().getById("name"));
		if (propNameIndex > 0) index = propNameIndex;

		prop = new Property(PROP_FIELD_DELIMITER, PropertyType.TEXT, ";") {
            @Override
            protected Object doGetValue() {
                return fieldDelimiter;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value ";" followed by a tab is collapsed to ";"; any other value, including
                // a multi-character one, is stored as given.
                String strValue = newValue.toString();
                if (!strValue.isEmpty() && strValue.equals(";\t") ) {
                	strValue = ";"; 
                }
                fieldDelimiter = strValue;
            }          
        };
        prop.setName(CoreBundle.getString("VariableTextFileType.PROP_FIELD_DELIMITER"));
        prop.setRequired(true);
        getProperties().add(index, prop);
        index++;
        
		prop = new Property(PROP_FIELD_QUOTATION, PropertyType.TEXT, "\"") {
            @Override
            protected Object doGetValue() {
                return fieldQuotation;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                String strValue = newValue.toString();
                // An empty quotation is allowed and means no quoting; a non-empty value is checked
                // against a required length of 1.
                if (!strValue.isEmpty()) {
                    PropertyValueUtil.validateStringRequiredLength(this, strValue, 1);
                }
                fieldQuotation = strValue;
            } 
        };
        prop.setName(CoreBundle.getString("VariableTextFileType.PROP_FIELD_QUOTATION"));
        prop.setRequired(false);
        getProperties().add(index, prop);
        
	}    
    
    
    public String getFieldDelimiter() {
        return fieldDelimiter;
    }

    public void setFieldDelimiter(String fieldDelimiter) {
        getProperties().getById(PROP_FIELD_DELIMITER).setValue(fieldDelimiter);
    }


    public String getFieldQuotation() {
        return fieldQuotation;
    }


    public void setFieldQuotation(String fieldQuotation) throws InvalidPropertyValueException {
        getProperties().getById(PROP_FIELD_QUOTATION).setValue(fieldQuotation);
    }


    @Override
    public FileInputField getNewInputField(String name) {
        FileInputField inputField = new VariableTextInputField();
        inputField.setName(name);
        
        return inputField;
    }
    
    
    @Override
    public FileInputField getNewInputField(FileField fileField) {
    	// Other FileField kinds are rejected with IllegalArgumentException; only the name is
    	// copied from the file field.
    	if (!(fileField instanceof VariableTextFileField)) { 
    		throw new IllegalArgumentException("The fileField must be a VariableTextFileField.");
    	}
    	
        VariableTextInputField inputField = new VariableTextInputField();
        inputField.setName(fileField.getName());
        
        return inputField;
    }

	
	@Override
	public FileLoader getNewFileLoader() {
		return new VariableTextFileLoader();
	}


    @Override
    public FileConfig getNewFileConfig() {
        VariableTextFileConfig config = new VariableTextFileConfig();

        //fields trim
        config.setTrimWhiteSpaces(getTrimWhiteSpaces());

        // first line
        switch (getFirstLineAction()) {
        // Header names are read from the first line, so that line is also skipped as data.
        case EXTRACT_FIELD_NAMES:
        	config.setHasFirstLineFieldNames(true);
        	config.setSkipFirstLine(true);
        	break;
        case READ:
        	config.setHasFirstLineFieldNames(false);
        	config.setSkipFirstLine(false);
        	break;
        // All three of these actions keep the first line out of the data rows.
        case READ_TO_FIELD:
        case CONVERT_TO_FIELD:
        case SKIP: 
        	config.setHasFirstLineFieldNames(false);
        	config.setSkipFirstLine(true);
        	break;
        default:
        	throw new RuntimeException("Unsupported TextLineAction: " + getFirstLineAction());        	
        }
        
        // last line   
        switch (getLastLineAction()) {
        case READ: 
        	config.setSkipLastLine(false);
        	break;
        // READ_TO_FIELD skips the last line as data, the same as SKIP.
        case READ_TO_FIELD:
        case SKIP:
        	config.setSkipLastLine(true);
        	break;
        default:
        	throw new RuntimeException("Unsupported TextLineAction: " + getLastLineAction());        	
        }
        
        // charset
        if (getCharset() == null || getCharset().isEmpty()) {
	        config.setCharset("Cp1252");
        } else {        	
            config.setCharset(getCharset());
        }
        
        // the delimiter may be a single character or TAB
        if(getFieldDelimiter().length() == 1){
            config.setFieldDelimiter(getFieldDelimiter().charAt(0));
        } else if (getFieldDelimiter().equals(TAB_DELIMITER)){
            config.setFieldDelimiter('\t');
        } else if(getFieldDelimiter().isEmpty()){
            throw new RuntimeException(CoreBundle.getString("VariableTextFileType.MESSAGE_DELIMITER_CANT_BE_BLANK"));
        }

        //the field quotation
        if(!fieldQuotation.isEmpty()){
            config.setFieldQuotation(new Character(fieldQuotation.charAt(0)));
        } else {
            config.setFieldQuotation(null);
        }

        // file fields
        for (InputField inputField : getFileDataInput().getInputFields()) {
        	VariableTextFileField fileField = new VariableTextFileField(inputField.getName());
            fileField.setEnabled(inputField.isEnabled());
            fileField.setQuotable(true);
            
            config.getFields().add(fileField);
        }
        
        return config;
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // Maps stored property IDs to current ones: any ID containing fieldDelimiters sets the
        // delimiter, and quotationCharacter sets the quotation; all other IDs go to the
        // superclass.
        if ( propertyId.contains("fieldDelimiters") ) {
            setFieldDelimiter(propertyValue);
        } else if (propertyId.equals("quotationCharacter")) {
            setFieldQuotation(propertyValue);
        } else {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        if (propertyId.equals(PROP_FIELD_DELIMITER)) return supportedDelimitersList;
        else return super.getPossiblePropertyValues(propertyId);
    }

    @Override
    public void upgrade() {
		// An empty delimiter is replaced by TAB, since getNewFileConfig would otherwise throw its
		// blank-delimiter error.
		if (fieldDelimiter.isEmpty()) {
			setFieldDelimiter(TAB_DELIMITER);
		}
    }
}
