package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.repository.PathPatternUtil;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/**
 * The Class FileManagement.
 *
 */

public abstract class FileManagement
	extends AbstractDocumentedTask
	implements Task {

	/** The <b>pathPattern</b> property name. */
	public static final String PROP_PATH_PATTERN = "pathPattern";
	
	/** The <b>minModificationDays</b> property name. */
	public static final String PROP_MIN_MODIFICATION_DAYS =
			"minModificationDays";

	/** The file path pattern. */
	private String pathPattern;
	
	/** The minimum modification days. */
	private int minModificationDays;
	
	/*
	 * (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#initProperties()
	 */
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
				pathPattern = (String)newValue;
			}
		};
		prop.setName("Nome/máscara do(s) arquivo(s)");
		getProperties().add(prop);

		prop = new Property(FileManagement.PROP_MIN_MODIFICATION_DAYS,
				PropertyType.NUMBER, 0) {
			@Override
			protected Object doGetValue() {
				return minModificationDays;
			}
			@Override
			protected void doSetValue(Object newValue) {
				// The cast expects the NUMBER property to pass an Integer. Any other type throws
				// ClassCastException, and null throws NullPointerException on unboxing.
				minModificationDays = (Integer)newValue;
			}
		};
		prop.setName("Mínimo de dias após última modificação do(s) arquivo(s)");
		getProperties().add(prop);
	}
	
	/**
	 * Gets the <b>pathPattern</b> property value.
	 *
	 * @return the <b>pathPattern</b> property value
	 * 
	 * @see #PROP_PATH_PATTERN
	 */
	public String getPathPattern() {
		return pathPattern;
	}
	
	/**
	 * Gets the <b>minModificationDays</b> property value.
	 *
	 * @return the <b>minModificationDays</b> property value
	 * 
	 * @see #PROP_MIN_MODIFICATION_DAYS
	 */
	public int getMinModificationDays() {
		return minModificationDays;
	}

	/**
	 * Sets the <b>pathPattern</b> property value.
	 *
	 * @param pathPattern the new <b>pathPattern</b> property value
	 *
	 * @see #PROP_PATH_PATTERN
	 */
	public void setPathPattern(String pathPattern) {
		getProperties().getById(PROP_PATH_PATTERN).setValue(pathPattern);
	}

	/**
	 * Sets the <b>minModificationDays</b> property value.
	 *
	 * @param minModificationDays the new <b>minModificationDays</b> property
	 * value
	 *
	 * @see #PROP_MIN_MODIFICATION_DAYS
	 */
	public void setMinModificationDays(int minModificationDays) {
		getProperties().getById(PROP_MIN_MODIFICATION_DAYS)
			.setValue(minModificationDays);
	}
	
	/* (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#validate()
	 */
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		// The node is marked invalid first, so a parse failure leaves it invalid. The parsed
		// result is discarded; only whether parsing throws matters.
		setValid(false);

		try {
			PathPatternUtil.parse(pathPattern);
		} catch (Exception ex) {
			// Any exception from the parser is wrapped, so callers only have to handle
			// InvalidNodeException.
			throw new InvalidNodeException(this, ex);
		}

		setValid(true);
	}

    /* (non-Javadoc)
     * @see com.jalvelio.platform.core.node.AbstractNode#searchProperties(java.lang.String)
     */
    @Override
    public String searchProperties(String text) {
    	String propertyId = super.searchProperties(text);
    	// Matches found by the inherited search take precedence over the path pattern.
    	if (propertyId != null) {
    		return propertyId;
    	}

    	// This is a case-insensitive substring match. text must not be null.
    	if (pathPattern != null && pathPattern.toLowerCase()
    			.contains(text.toLowerCase())) {
    		return PROP_PATH_PATTERN;
    	}
    	
    	return null;
    }
}
