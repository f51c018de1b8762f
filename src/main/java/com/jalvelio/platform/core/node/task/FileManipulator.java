package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.repository.PathPatternUtil;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/**
 * The Class FileManipulator.
 *
 */

public class FileManipulator
	extends FileManagement
	implements Task {

	/** The <b>destinationPath</b> property name. */
	public static final String PROP_DESTINATION_PATH = "destinationPath";

	/** The destination directory path. */
	private String destinationPath;
	
	/*
	 * (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		prop = new Property(PROP_DESTINATION_PATH,
				PropertyType.DIRECTORY_PATH, "") {
			@Override
			protected Object doGetValue() {
				return destinationPath;
			}
			@Override
			protected void doSetValue(Object newValue) {
				destinationPath = (String)newValue;
			}
		};
		
		prop.setName("Nome do diretório destino");
		// The destination directory is marked required.
		prop.setRequired(true);
		getProperties().add(prop);
	}

	/**
	 * Gets the <b>destinationPath</b> property value.
	 *
	 * @return the <b>destinationPath</b> property value
	 * 
	 * @see #PROP_DESTINATION_PATH
	 */
	public String getDestinationPath() {
		return destinationPath;
	}

	/**
	 * Sets the <b>destinationPath</b> property value.
	 *
	 * @param destinationPath the new <b>destinationPath</b> property value
	 *
	 * @see #PROP_DESTINATION_PATH
	 */
	public void setDestinationPath(String destinationPath) {
		getProperties().getById(PROP_DESTINATION_PATH)
			.setValue(destinationPath);
	}

	/* (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#validate()
	 */
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		// This check runs only after the inherited path pattern check has passed. A failure here
		// leaves the node invalid.
		setValid(false);

		try {
			// The destination is checked with the same path-pattern parser as the source pattern.
			PathPatternUtil.parse(destinationPath);
		} catch (Exception ex) {
			throw new InvalidNodeException(this, ex);
		}

		setValid(true);
	}
}
