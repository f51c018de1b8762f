/*
 * Base for dataflow outputs that write a text file. It adds a file path property and a flag,
 * declared with default true, for creating the file even when there are no records, and it extends
 * property search to cover the file path.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import com.jalvelio.platform.core.node.SearchableNode;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

public abstract class TextFileDataOutput extends DataOutput implements SearchableNode {

	public static final String PROP_FILE_PATH = "filePath";

	public static final String PROP_CREATE_EMPTY_FILE = "createEmptyFile";
	
	private String filePath;
	
	private boolean createEmptyFile;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		prop = new Property(PROP_FILE_PATH, PropertyType.FILE_PATH, "") {

			@Override
			protected Object doGetValue() {
				return filePath;
			}

			@Override
			protected void doSetValue(final Object newValue) {
				filePath = (String) newValue;
			}

		};
		prop.setName("Arquivo a ser gerado");
		getProperties().add(prop);
		
		prop = new Property(PROP_CREATE_EMPTY_FILE, PropertyType.FLAG, Boolean.TRUE) {
			
			@Override
			protected Object doGetValue() {
				return createEmptyFile;
			}
			
			@Override
			protected void doSetValue(final Object newValue) {
				createEmptyFile = (Boolean) newValue;
			}
			
		};
		prop.setName("Criar arquivo mesmo se não possuir registros");
		getProperties().add(prop);
		
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(final String filePath) {
		getProperties().getById(PROP_FILE_PATH).setValue(filePath);
	}

	public boolean isCreateEmptyFile() {
		return createEmptyFile;
	}

	public void setCreateEmptyFile(final boolean createEmptyFile) {
		getProperties().getById(PROP_CREATE_EMPTY_FILE).setValue(createEmptyFile);
	}
	
	@Override
	public String searchProperties(String text) {
		String propertyId = super.searchProperties(text);
		if (propertyId != null) {
			return propertyId;
		}
		else {
			if ((filePath != null)
					&& filePath.toLowerCase().contains(text.toLowerCase())) {
				return PROP_FILE_PATH;
			}
		}
		return null;
	}

}
