/*
 * Maps a subset to its JDBC table within a storage state. The table's identity is the subset id,
 * kept as an identifiable-reference property that resolves to the Subset through the node
 * registry. During upgrade, a legacy "viewId" value is loaded into the subset id.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.element.Subset;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("JdbcSubsetTable")
public final class JdbcSubsetTable extends JdbcTable implements StateItem
{
	public static final String PROP_SUBSET_ID = "subsetId";

	
	private String subsetId;
	
	
	@Override
	protected void initProperties() 
	{
		super.initProperties();

		Property prop = null;
		
		prop = new Property(
				PROP_SUBSET_ID, 
				PropertyType.IDENTIFIABLE_REFERENCE, 
				"") 
		{
			@Override
			protected Object doGetValue()
			{
				return subsetId;
			}

			@Override
			protected void doSetValue(Object newValue)
			{
				subsetId = (String)newValue;
			}

			@Override
			public Identifiable getIdentifiableValue()
			{
				return getSubset();
			}
		};
			
		prop.setName("Subset mapeada");
		getProperties().add(prop);
	}


	@Override
	public String getId()
	{
		// The table reports its subset's id as its own id.
		return subsetId;
	}
	

	public void setSubset(Subset subset)
	{
		if(subset != null){
			setSubsetId(subset.getId());
		}else{
			// A null subset clears the id to an empty string rather than null, matching the
			// property's default value.
			setSubsetId("");
		}
	}
	
	
	public Subset getSubset()
	{
		// Looked up in the registry on every call, with no caching, so the result reflects the
		// registry's current nodes.
		return (Subset)getNodeRegistry().getNode(subsetId);
	}
	
	
	protected String getSubsetId() 
	{
		return subsetId;
	}

	protected void setSubsetId(String subsetId) 
	{
		// Writes through the property rather than the field, so doSetValue is what actually stores
		// the value.
		getProperties().getById(PROP_SUBSET_ID).setValue(subsetId);
	}
	
	@Override
	public boolean isPkAutoCreated()
	{
		return false;
	}
	
	@Override
	public void upgradeProperty(String propertyId, String propertyValue)
	{
		if(propertyId.equals("viewId")){ //legacy property: its value is taken over as the subset id
			setSubsetId(propertyValue);
		}else{
			super.upgradeProperty(propertyId, propertyValue);
		}
	}
}
