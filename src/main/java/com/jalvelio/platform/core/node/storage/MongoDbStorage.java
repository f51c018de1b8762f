/*
 * A storage with no connection settings. It exposes only a read-only name property and always
 * reports itself as neither internal nor embedded.
 */
package com.jalvelio.platform.core.node.storage;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

@NodeSpecification(
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JdbcStorage_16x16.gif"
)
public class MongoDbStorage extends Storage {
	
    @Override
	protected void initProperties() {
		super.initProperties();
		
		Property prop=null;

		// Uses the JdbcStorage bundle keys, so it shows the same label and name as a JDBC storage.
		prop = new Property("name", PropertyType.TEXT){
			@Override
			protected Object doGetValue() {
				return MongoDbStorage.this.getName();
			}
			@Override
			protected void doSetValue(Object newValue) {
			}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("JdbcStorage.PROP_NAME"));
		getProperties().add(prop);

	}
	
	/**
	 * @return localized name of this object 
	 */
	@Override
    public String getName() {
		return CoreBundle.getString("JdbcStorage.Name");
	}	

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public boolean isEmbedded() {
        return false;
    }
    
}
