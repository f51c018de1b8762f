/*
 * Base class for text input file types that adds settings for the first line, the last line and
 * the charset. Each setting is a Property whose getter and setter read and write this object's
 * fields. The typed setters go through those properties, so the enable/disable side effects in the
 * action setters run however a value is set. The chosen actions decide which of the two tagged
 * child fields count as extra fields, and how the input field list is matched to the fields found
 * in a file. validate checks only that the charset name is supported by the running JVM.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.BasicTaggedField;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.io.file.FileField;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a file type that must be parsed as a text.
 *
 */
public abstract class TextFileType extends FileType {

    /**
     * The constant identifying the property "Action for the first line"
     */
    public static final String PROP_FIRST_LINE_ACTION = "firstLineAction";

    /**
     * The constant identifying the property "Field name for the first line"
     */
    public static final String PROP_FIRST_LINE_FIELD_NAME = "firstLineFieldName";    

    /**
     * The constant identifying the property "Action for the last line"
     */
    public static final String PROP_LAST_LINE_ACTION = "lastLineAction";

    /**
     * The constant identifying the property "Field name for the last line"
     */
    public static final String PROP_LAST_LINE_FIELD_NAME = "lastLineFieldName";

    
    /**
     * The constant identifying the property "Charset"
     */
    public static final String PROP_CHARSET = "charset";
    
    
    
    /**
     * These tags tell the two BasicTaggedField children apart; upgradeChildNode also uses them to
     * re-tag stored children by name.
     */
    private static final String TAG_FIRST_LINE_FIELD = "first";
    private static final String TAG_LAST_LINE_FIELD = "last";

    
    // Supported actions
    private static final List<TextLineAction> possibleFirstLineValues;
    private static final List<TextLineAction> possibleLastLineValues;

    // Supported charsets
    private static final List<SupportedCharset> possibleCharsets;
        
    /**
     * Written only through the PROP_FIRST_LINE_ACTION property; READ_TO_FIELD or CONVERT_TO_FIELD
     * makes firstLineField appear among the additional fields.
     */
    private TextLineAction firstLineAction;
    
    /**
     * Only READ_TO_FIELD exposes lastLineField; VariableTextFileType.getNewFileConfig throws for
     * any value other than READ, READ_TO_FIELD or SKIP.
     */
    private TextLineAction lastLineAction;
    
            
    // The charset name used to parse the text file. Accepts default Java charsets and CP1047 (EBCDIC) charset for mainframes.
    private String charset;

    /**
     * Child node bound by the TAG_FIRST_LINE_FIELD tag; its name is the name of the extra field
     * that receives the first line's content.
     */
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIRST_LINE_FIELD)
    private BasicTaggedField firstLineField;
    
    @ChildNode(value = BasicTaggedField.class, tag = TAG_LAST_LINE_FIELD)
    private BasicTaggedField lastLineField;
    
    
    
    static {
		// The option lists are built once per class and wrapped as unmodifiable; their order here
		// is the order returned by getPossiblePropertyValues.
		List<TextLineAction> textLineActions = new ArrayList<>();
		textLineActions.add(TextLineAction.EXTRACT_FIELD_NAMES);
		textLineActions.add(TextLineAction.READ);
		textLineActions.add(TextLineAction.READ_TO_FIELD);
		textLineActions.add(TextLineAction.CONVERT_TO_FIELD);		
		textLineActions.add(TextLineAction.SKIP);
		possibleFirstLineValues = Collections.unmodifiableList(textLineActions);

		// The last line gets a shorter list: EXTRACT_FIELD_NAMES and CONVERT_TO_FIELD are left
		// out.
		textLineActions = new ArrayList<>();
		textLineActions.add(TextLineAction.READ);
		textLineActions.add(TextLineAction.READ_TO_FIELD);
		textLineActions.add(TextLineAction.SKIP);
		possibleLastLineValues = Collections.unmodifiableList(textLineActions);

		
		// These are only suggestions for PROP_CHARSET, which is a TEXT property, so a typed name
		// outside the list is still stored and is checked only in validate.
		List<SupportedCharset> supportedCharsets = new ArrayList<>();
		supportedCharsets.add(SupportedCharset.ASCII);
		supportedCharsets.add(SupportedCharset.CP1047);
		supportedCharsets.add(SupportedCharset.CP1252);
		supportedCharsets.add(SupportedCharset.ISO8859_1);
		supportedCharsets.add(SupportedCharset.UNICODE_BIG);
		supportedCharsets.add(SupportedCharset.UNICODE_BIG_UNMARKED);
		supportedCharsets.add(SupportedCharset.UNICODE_LITTLE);
		supportedCharsets.add(SupportedCharset.UNICODE_LITTLE_UNMARKED);
		supportedCharsets.add(SupportedCharset.UTF8);
		supportedCharsets.add(SupportedCharset.UTF16);
		possibleCharsets = Collections.unmodifiableList(supportedCharsets);
	}    
    	

	@Override
	protected void initDefaultChildren() {
		super.initDefaultChildren();
		// Default names that the two field-name properties read back through firstLineField and
		// lastLineField.
		this.firstLineField.setName("CABEÇALHO");
		this.lastLineField.setName("RODAPÉ");
	}


	@Override
	protected void initProperties() {
		super.initProperties();
        Property prop = null;		

        // Defaults to EXTRACT_FIELD_NAMES. The setter also enables the first-line field-name
        // property only for READ_TO_FIELD or CONVERT_TO_FIELD, which are the same actions that
        // make getAdditionalFields include firstLineField.
        prop = new Property(PROP_FIRST_LINE_ACTION, PropertyType.ENUMERATION, TextLineAction.EXTRACT_FIELD_NAMES) {

            @Override
            protected Object doGetValue() {
                return firstLineAction;
            }

            @Override
            protected void doSetValue(Object newValue) {
            	firstLineAction = (TextLineAction) newValue;
            	
            	// The field-name property is added to the list after this one, so the lookup is
            	// guarded against null and the toggle is skipped if it is absent.
            	Property firstLineFieldNameProp = getProperties().getById(PROP_FIRST_LINE_FIELD_NAME);
            	if (firstLineFieldNameProp != null) {
            		if (firstLineAction != TextLineAction.READ_TO_FIELD
            				&& firstLineAction != TextLineAction.CONVERT_TO_FIELD) {
            			firstLineFieldNameProp.setEnabled(false);
            		}else {
            			firstLineFieldNameProp.setEnabled(true);
            		}
            	}
                               
            }
        };
        prop.setName("Primeira linha");
        getProperties().add(prop);
        
        // Holds no value of its own: it reads and writes firstLineField's name directly. It starts
        // disabled until the action setter enables it.
        prop = new Property(PROP_FIRST_LINE_FIELD_NAME, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return firstLineField.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
            	firstLineField.setName((String) newValue);
            } 
        };
        prop.setName("Nome do campo com conteúdo da primeira linha");
        prop.setEnabled(false);
        getProperties().add(prop);
          
        // Defaults to READ. Only READ_TO_FIELD enables the last-line field-name property, matching
        // the rule in getAdditionalFields.
        prop = new Property(PROP_LAST_LINE_ACTION, PropertyType.ENUMERATION, TextLineAction.READ) {

            @Override
            protected Object doGetValue() {
                 return lastLineAction;
            }

            @Override
            protected void doSetValue(Object newValue) {
            	lastLineAction = (TextLineAction) newValue;
            	
            	Property lastLineFieldNameProp = getProperties().getById(PROP_LAST_LINE_FIELD_NAME);
            	if (lastLineFieldNameProp != null) {
            		if (lastLineAction == TextLineAction.READ_TO_FIELD) {
            			lastLineFieldNameProp.setEnabled(true);
            		} else {
            			lastLineFieldNameProp.setEnabled(false);
            		}
            	}
            }
        };
        prop.setName("Última linha");
        getProperties().add(prop);
        
        prop = new Property(PROP_LAST_LINE_FIELD_NAME, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return lastLineField.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
            	lastLineField.setName((String) newValue);
            }
        };
        prop.setName("Nome do campo com conteúdo da última linha");
        prop.setEnabled(false);
        getProperties().add(prop);
		
        // Defaults to the empty string, which validate skips and VariableTextFileType replaces
        // with Cp1252 when it builds its config.
        prop = new Property(PROP_CHARSET, PropertyType.TEXT, "") {

			@Override
            protected Object doGetValue() {
				 return charset;
			}

			@Override
            protected void doSetValue(Object newValue) {
				
				// Accepts either a SupportedCharset or a String with the charset's name
				if (newValue instanceof SupportedCharset) {
					// A SupportedCharset is stored as its toString text; any other value must be a
					// String or the cast fails.
					charset = ((SupportedCharset) newValue).toString();
				} else {
					charset = (String) newValue;	
				}
			}
		};
		prop.setName("Codificação do texto");
		prop.setRequired(false);		
		getProperties().add(prop);
	}

	
	
	public TextLineAction getFirstLineAction() {
		return firstLineAction;
	}

	public void setFirstLineAction(TextLineAction firstLineAction) {
		// Setting through the property, not the field, keeps the field-name enablement in
		// doSetValue in step.
		getProperties().getById(PROP_FIRST_LINE_ACTION).setValue(firstLineAction);
	}


	

	public TextLineAction getLastLineAction() {
		return lastLineAction;
	}

	public void setLastLineAction(TextLineAction lastLineAction) {
		getProperties().getById(PROP_LAST_LINE_ACTION).setValue(lastLineAction);
	}

		
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		getProperties().getById(PROP_CHARSET).setValue(charset);
	}
	


	@Override
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		// Returns the option lists for the two action properties and the charset; any other ID is
		// passed to the superclass.
		if (propertyId.equals(PROP_FIRST_LINE_ACTION)) {
			return possibleFirstLineValues;
		} else if (propertyId.equals(PROP_LAST_LINE_ACTION)) {
			return possibleLastLineValues;
		} else if (propertyId.equals(PROP_CHARSET)) {
			return possibleCharsets;
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}
		
	


	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		
		// The node is marked invalid before the check, so any throw below leaves it invalid; only
		// a check that completes sets it back to true.
		setValid(false);

        String value = charset;
        // A null or empty charset means the default and is not checked.
        if (value != null && !value.isEmpty()) {
            try {
                // A well-formed but unknown name makes isSupported return false and raises an
                // error with a message. A malformed name, such as one containing a space, throws
                // IllegalCharsetNameException, which is handled below.
                if (!Charset.isSupported(value)) {
                    throwInvalidPropertyValue(getProperties().getById(PROP_CHARSET), "Codificação não suportada.");
                }
            } catch (InvalidNodeException ex) {
                // Rethrown unchanged so the generic Exception handler below does not wrap it a
                // second time.
                throw ex;
            } catch (IllegalCharsetNameException ex) {
                throwInvalidPropertyValue(getProperties().getById(PROP_CHARSET));
            } catch (Exception ex) {
                throwInvalidPropertyValue(getProperties().getById(PROP_CHARSET), ex);
            }

        }

		setValid(true);
	}


	
	@Override
	public boolean updateInputFieldsFromFileFields(ListMap<InputField> inputFields, List<FileField> fileFields) {
		// TXT and CSV specific implementation to allow the different disposition of the
		// field names according to the FIRST/LAST line actions.
		
		if (this.firstLineAction == TextLineAction.EXTRACT_FIELD_NAMES) {
			List<InputField> refreshedInputFields = new ArrayList<>();
			
			for (FileField fileField : fileFields) {
				InputField inputField = getInputFieldWithName(inputFields, fileField.getName());
				if (inputField == null) {
					inputField = getNewInputField(fileField);
				}
				refreshedInputFields.add(inputField);
			}
			
			// The contents are replaced only when the rebuilt list differs, and the return value
			// reports whether the list changed.
			if (!ListMaps.areListsEqual(inputFields, refreshedInputFields)) {
				inputFields.clear();
				inputFields.addAll(refreshedInputFields);
				return true;
			} else {
				return false;
			}			

		} else {	
			// Without names, fields are matched by position. Extra file fields are appended,
			// surplus input fields are cut from the end, and the fields that remain are left
			// untouched.
			if (fileFields.size() > inputFields.size()) {
				
				// Calculates the first position of first limited element in regards of the previous field list size
				int firstIndex = fileFields.size() - (fileFields.size() - inputFields.size());
									
				for (int i = firstIndex; i < fileFields.size(); i++) {
					InputField inputField = getNewInputField(fileFields.get(i));
					inputFields.add(inputField);
				}
							
				return true;
				
			} else if (fileFields.size() < inputFields.size()) {
				
				// Removes from the end down to index fileFields.size(); with 5 input fields and 3
				// file fields, indices 4 and 3 are removed.
				for (int i = inputFields.size()-1; i > (fileFields.size()-1); i--) {
					inputFields.remove(i);
				}
				return true;
				
			} else {
				
				return false;
			}
		}
	}
	

	/**
	 * Linear, case-sensitive search by exact name; returns the first match, or null if none
	 * matches.
	 */
	private InputField getInputFieldWithName(ListMap<InputField> inputFields, String name) {
		for (InputField inputField : inputFields) {
			if (inputField.getName().equals(name)) {
				return inputField;
			}
		}
		
		return null;
	}

	
	@Override
	public ListMap<Field> getAdditionalFields() {
        // Returns null rather than an empty list when neither line is routed to a field; otherwise
        // the first-line field comes before the last-line field.
        boolean showFirstLineField = firstLineAction == TextLineAction.READ_TO_FIELD
        		|| firstLineAction == TextLineAction.CONVERT_TO_FIELD;
        boolean showLastLineField = lastLineAction == TextLineAction.READ_TO_FIELD;
        
        if (showFirstLineField || showLastLineField) {
        	ListMap<Field> additionalFields = new ArrayListMap<>(2);

        	if (showFirstLineField) additionalFields.add(firstLineField);
        	if (showLastLineField) additionalFields.add(lastLineField);
        	
        	return additionalFields;
        } else {
        	return null; 
        }
	}
	
	@Override
	public Field getAdditionalFieldById(String fieldId) {
        // Searches by ID only among the fields currently shown, using the same action rules as
        // getAdditionalFields, so the ID of a hidden field yields null.
        boolean showFirstLineField = firstLineAction == TextLineAction.READ_TO_FIELD
        		|| firstLineAction == TextLineAction.CONVERT_TO_FIELD;
        if (showFirstLineField && firstLineField.getId().equals(fieldId)) {
        	return firstLineField;
        }
        boolean showLastLineField = lastLineAction == TextLineAction.READ_TO_FIELD;
        if (showLastLineField && lastLineField.getId().equals(fieldId)) {
        	return lastLineField;
        }
        return null;
	}
	
	public BasicTaggedField getFirstLineField() {
		return firstLineField;
	}

	public BasicTaggedField getLastLineField() {
		return lastLineField;
	}


	@Override
	protected Node upgradeChildNode(Node childNode) {
		// Re-tags stored tagged children by their default names: one named CABEÇALHO tagged last
		// becomes first, and one named RODAPÉ with an empty tag becomes last. The superclass
		// handling runs afterwards.
		if (childNode instanceof BasicTaggedField) {
			BasicTaggedField taggedField = (BasicTaggedField) childNode;
			if (taggedField.getName().equals("CABEÇALHO") && taggedField.getTag().equals(TAG_LAST_LINE_FIELD)) {
				taggedField.setTag(TAG_FIRST_LINE_FIELD);
			} else if (taggedField.getName().equals("RODAPÉ") && taggedField.getTag().isEmpty()) {
				taggedField.setTag(TAG_LAST_LINE_FIELD);
			}
		}
		
		return super.upgradeChildNode(childNode);
	}

}
