/*
 * Describes one rule of a picture comparator: a field of the compared album's element is set
 * against a field of the reference album's element with an operator, an optional error percentage
 * and a score. Each setting is stored in a field and exposed through a Property, and the public
 * setters write through those properties so that their parsing, range checks and side effects
 * always run. Fields are held as id strings and resolved through the parent chain, this node to
 * its PictureFieldComparisonGroup to the PictureComparator, and the result is cached only while
 * the node is optimized. Choosing a new compared field resets the operator and the reference
 * field, and it enables the error percentage only for numeric field types.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Album;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NodeSpecification(name = "Comparação de Campos do Comparador de Fotografias", defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/ValueAttribute_16x16.gif")
public final class PictureFieldComparison extends PictureComparatorField {

    public static final String PROP_REFERENCE_FIELD_ID = "referenceFieldId";
    public static final String PROP_COMPARED_FIELD_ID = "comparedFieldId";
    public static final String PROP_COMPARISON = "comparison";
    public static final String PROP_ERROR_PERCENTAGE = "errorPercentage";
    public static final String PROP_SCORE = "score";
    
    /**
     * Bounds for the score, enforced by the score property before a value is stored, so a stored
     * score always lies between -1000 and 1000.
     */
    private static final short MIN_SCORE = -1000;
    private static final short MAX_SCORE = +1000;
    
    private String referenceFieldId;
    private String comparedFieldId;
    private ComparisonOperator comparison;
    private int errorPercentage;
    private short score;
    
    /**
     * Resolved fields, used only when isOptimized() is true; they are cleared whenever the
     * matching id changes and in initOptimized.
     */
    private ElementField cachedReferenceField;
    private ElementField cachedComparedField;
   
    @Override
	protected void initProperties() {

    	super.initProperties();
    	
        Property prop = null;
        // The name property is display-only: it is read-only and disabled, its setter ignores the
        // value, and its value is built by getName from the current fields.
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return PictureFieldComparison.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {                
            }
            
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        getProperties().add(prop);
        
        // Holds the id of a field of the compared album's element, with an empty string as the
        // default.
        prop = new Property(PROP_COMPARED_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return comparedFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                comparedFieldId = (String) newValue;
                // Dropping the cache makes the getComparedField call below resolve the new id
                // instead of returning the old field.
                cachedComparedField = null;
                // The null checks are needed because the comparison, reference and
                // error-percentage properties are added after this one in initProperties.
                Property prop = getProperties().getById(PROP_COMPARISON);
                if (prop != null) {
                    // An operator or reference field picked for the old compared field may not
                    // suit the new one, so both go back to EQUALS and no reference field.
                    prop.setValue(ComparisonOperator.EQUALS);
                }
                prop = getProperties().getById(PROP_REFERENCE_FIELD_ID);
                if (prop != null) {
                    prop.setValue("");
                }
                prop = getProperties().getById(PROP_ERROR_PERCENTAGE);
                if (null != prop) {
                	ElementField comparedField = getComparedField();
                	// When the compared field cannot be resolved, the error percentage keeps its
                	// current enabled state; for example, a BIGINT field enables it and a text
                	// field disables it.
                	if (null != comparedField) {
                		if (comparedField.getFieldType() != FieldType.NUMBER && 
                				comparedField.getFieldType() != FieldType.BIGINT &&
                				comparedField.getFieldType() != FieldType.SMALLINT) 
                			prop.setEnabled(false); 
                		else 
                			prop.setEnabled(true);
                	}
                }
            }
            
            // Gives editors the resolved ElementField rather than the stored id string.
            @Override
            public Identifiable getIdentifiableValue() {
            	return getComparedField();
            }
            
        };
        prop.setName("Campo a ser comparado");
        getProperties().add(prop);
        
        prop = new Property(PROP_COMPARISON, PropertyType.ENUMERATION, ComparisonOperator.EQUALS) {

            @Override
            protected Object doGetValue() {
                return comparison;
            }

            @Override
            protected void doSetValue(Object newValue) {
                comparison = (ComparisonOperator) newValue;
            }
            
        };
        prop.setName("Comparação");
        getProperties().add(prop);
        
        prop = new Property(PROP_REFERENCE_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return referenceFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                referenceFieldId = (String) newValue;
                // Clearing the cache makes the next getReferenceField call resolve the new id.
                cachedReferenceField = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
            	return getReferenceField();
            }
            
        };
        prop.setName("Campo de referência");
        getProperties().add(prop);
        
        prop = new Property(PROP_ERROR_PERCENTAGE, PropertyType.NUMBER, 0) {

            @Override
            protected Object doGetValue() {
                return errorPercentage;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value is parsed and checked against 0 to 100 before it is stored in
                // errorPercentage.
                Integer intValue = PropertyValueUtil.parseIntValue(this, newValue);
                PropertyValueUtil.validateIntValue(this, intValue, 0, 100);
                errorPercentage = intValue;
            }
            
        };
        prop.setName("Percentual de Erro");
        // Starts disabled and is enabled only after a NUMBER, BIGINT or SMALLINT compared field is
        // chosen.
        prop.setEnabled(false);
        getProperties().add(prop);
        
        prop = new Property(PROP_SCORE, PropertyType.NUMBER, 0) {

            @Override
            protected Object doGetValue() {
                return score;
            }

            @Override
            protected void doSetValue(Object newValue) {
            	// The value is parsed to a short and checked against MIN_SCORE and MAX_SCORE,
            	// -1000 to 1000, before it is stored.
            	short shortValue = PropertyValueUtil.parseShortValue(this, newValue);
                PropertyValueUtil.validateShortValue(this, shortValue, MIN_SCORE, MAX_SCORE);
                score = shortValue;
            }
            
        };
        prop.setName("Pontuação");
        getProperties().add(prop);

    	
    }
    
    
    
    @Override
	protected void initOptimized() {
		super.initOptimized();
		// Fields resolved before optimization could be stale, so both caches are emptied and
		// filled again on next use.
		cachedReferenceField = null;
		cachedComparedField = null;
	}

	/**
	 * Builds a label from the compared field, the operator symbol and the reference field; for
	 * example, the fields "Idade" and "Limite" with GREATER_THAN give " Idade>Limite ".
	 */
	public String getName() {
        StringBuilder builder = new StringBuilder();
        if (getComparedField() != null) {
            builder.append(" ");
            builder.append(getComparedField().getName());
        }
        builder.append(getComparison().toString());
        if (getReferenceField() != null) {
            builder.append(getReferenceField().getName());
            builder.append(" ");
        }
        return builder.toString();
    }

	/**
	 * Fixed field metadata: a comparison has size 0, has type SMALLINT and is never a key.
	 */
	public int getFieldSize() {
		return 0;
	}

	public FieldType getFieldType() {
		return FieldType.SMALLINT;
	}

	public boolean isKey() {
		return false;
	}
    

    /**
     * Returns the comparator associated with this instance of {@link PictureComparatorField}
     * @return the comparator associated with this instance of {@link PictureComparatorField}
     */
    public PictureComparator getPictureComparator() {
        // Walks two levels up, from this node to its comparison group and then to the group's
        // parent, and returns null when either link is missing.
        PictureFieldComparisonGroup comparisonGroup = (PictureFieldComparisonGroup) getParent();
        if (comparisonGroup != null) {
            PictureComparator pictureComparator = (PictureComparator) comparisonGroup.getParent();
            if (pictureComparator != null) {
                return pictureComparator;
            }
            return null;
        }
        return null;
    }

    
	/**
	 * A null result is not cached, so while the field cannot be resolved every call repeats the
	 * lookup.
	 */
	public ElementField getReferenceField() {
		if (isOptimized()) {
			if (null == cachedReferenceField) {
				cachedReferenceField = doGetReferenceField();
			}
			return cachedReferenceField;
		}
		return doGetReferenceField();
	}
	
    /**
     * Looks up referenceFieldId in the reference album's element; it returns null when there is no
     * comparator or no reference album.
     */
    private ElementField doGetReferenceField() {
        PictureComparator pictureComparator = getPictureComparator();
        if (pictureComparator != null) {
        	Album referenceAlbum = getPictureComparator().getReferenceAlbum();
        	if (null != referenceAlbum) {
        		return referenceAlbum.getElement().getFieldById(referenceFieldId);
        	}
            return null;
        }
        return null;
    }
    
    /**
     * Writes through the property so that the cache is cleared; a null field is stored as the
     * empty id.
     */
    public void setReferenceField(ElementField field){
    	if (field != null){
    		getProperties().getById(PROP_REFERENCE_FIELD_ID).setValue(field.getId());
    	}else{
    		getProperties().getById(PROP_REFERENCE_FIELD_ID).setValue("");
    	}
        
    }

	/**
	 * Follows the same caching rule as getReferenceField, against the compared album.
	 */
	public ElementField getComparedField() {
		if (isOptimized()) {
			if (null == cachedComparedField) {
				cachedComparedField = doGetComparedField();
			}
			return cachedComparedField;
		}
		return doGetComparedField();
	}
	
    private ElementField doGetComparedField() {
        PictureComparator pictureComparator = getPictureComparator();
        if (pictureComparator != null) {
        	Album comparedAlbum = getPictureComparator().getComparedAlbum();
        	if (null != comparedAlbum) {
        		return comparedAlbum.getElement().getFieldById(comparedFieldId);
        	}
            return null;
        }
        return null;
    }

    /**
     * Because this goes through the compared-field property, it also resets the operator to EQUALS
     * and clears the reference field.
     */
    public void setComparedField(ElementField field){
    	if (field != null){
    		getProperties().getById(PROP_COMPARED_FIELD_ID).setValue(field.getId());
    	}else{
    		getProperties().getById(PROP_COMPARED_FIELD_ID).setValue("");
    	}
    }
    
    public int getErrorPercentage() {
    	return errorPercentage;
	}
    
    public ComparisonOperator getComparison() {
    	return comparison;
	}
    
    public short getScore() {
    	return score;
	}
    
    /**
     * Goes through the property, so values are parsed and checked against 0 to 100.
     */
    public void setErrorPercentage(int compErrorPercentage) {
		getProperties().getById(PROP_ERROR_PERCENTAGE).setValue(compErrorPercentage);
	}
    
    public void setComparison(ComparisonOperator comparison) {
		getProperties().getById(PROP_COMPARISON).setValue(comparison);
	}
    
    public void setScore(short score) throws InvalidPropertyValueException {
		getProperties().getById(PROP_SCORE).setValue(score);
	}
    
	@Override
	public ElementField getParentField() {
		return null;
	}
	
	/**
	 * The choices depend on the current compared field, so they change after setComparedField.
	 */
	public List<ElementField> getPossibleReferenceFields() {
		return getPictureComparator()
			.getPossibleReferenceFieldsForComparedField(getComparedField());
	}
	
	public List<ElementField> getPossibleComparedFields() {
		// Returns an empty list when the compared album or its element is missing; otherwise it
		// copies that album's picture fields into a new list that the caller may modify.
		if (getPictureComparator().getComparedAlbum() == null
				|| getPictureComparator().getComparedAlbum().getElement() == null) {
			return Collections.emptyList();
		}
		List<ElementField> fields = new ArrayList<ElementField>();
		for (ElementField field : getPictureComparator().getComparedAlbum().getPicture().getFields()) {
			fields.add(field);
		}
		return fields;
	}
	
	public List<ComparisonOperator> getPossibleCompOperators() {
		return getPictureComparator()
			.getPossibleComparisonsForComparedField(getComparedField());
	}
	
	/**
	 * Supplies the choice lists for the two field references and the operator, and passes every
	 * other property id to the superclass.
	 */
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (propertyId.equals(PROP_REFERENCE_FIELD_ID)) {
			return getPossibleReferenceFields();
		} else if (propertyId.equals(PROP_COMPARED_FIELD_ID)) {
			return getPossibleComparedFields();
		} else if (propertyId.equals(PROP_COMPARISON)) {
			return getPossibleCompOperators();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	@Override
	public String getDisplayFormat() {
		return null;
	}

    /**
     * Operators shown by their symbols through toString, which getName puts into the label;
     * NOT_EQUALS renders as "><".
     */
    @ClassId(value = "ComparisonOperator")
    public static enum ComparisonOperator {

        GREATER_THAN {

            @Override
            public String toString() {
                return ">";
            }

        },
        GREATER_THAN_OR_EQUALS {

            @Override
            public String toString() {
                return ">=";
            }

        },
        LESS_THAN {

            @Override
            public String toString() {
                return "<";
            }

        },
        LESS_THAN_OR_EQUALS {

            @Override
            public String toString() {
                return "<=";
            }

        },
        EQUALS {

            @Override
            public String toString() {
                return "=";
            }

        },
        NOT_EQUALS {

            @Override
            public String toString() {
                return "><";
            }

        };
    }


}
