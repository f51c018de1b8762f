/*
 * Holds the persisted state of a JDBC storage node: its lowercase storage name and the element and
 * subset tables mapped into it. The two table lists are exposed as a single child list, with
 * element tables first and subset tables after them. The storage node comes from setNode or,
 * failing that, from the registry, and the cached node is cleared whenever the model is updated.
 * It also derives table, column, constraint and index names, and builds new element and subset
 * tables whose short random internal name matches no table already held here.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Subset;
import com.jalvelio.platform.core.node.storage.JdbcStorage;
import com.jalvelio.platform.runtime.modelstate.NodeState;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.RandomGuid;
import com.jalvelio.platform.util.StringUtil;
import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@ClassId("JdbcStorageState")
@CompanionClass(classId="JdbcStorage", type="StateItem")
public class JdbcStorageState extends NodeState implements StateItem
{
	public static final String PROP_STORAGE_NAME = "storageName";

	private ListMap<JdbcElementTable> elementTables = new ArrayListMap<JdbcElementTable>();
	private ListMap<JdbcSubsetTable> subsetTables = new ArrayListMap<JdbcSubsetTable>();

	private String storageName;

	private JdbcStorage jdbcStorage = null;


	@Override
	protected void initProperties() 
	{
		super.initProperties();

		Property prop = null;
		
		prop = new Property(
				PROP_STORAGE_NAME, 
				PropertyType.PLAIN_LOWERCASE_TEXT, 
				"") 
		{
			@Override
			protected Object doGetValue()
			{
				return storageName;
			}

			@Override
			protected void doSetValue(Object newValue)
			{
				// Values are normalized here, so getStorageName may return a different string from
				// the one passed in, for example a lowercased one.
				storageName = StringUtil.toPlainLowerCase((String)newValue);
			}
		};
		getProperties().add(prop);
	}


	@Override
	public void setNode(Node node)
	{
		if(!(node instanceof JdbcStorage)){
			throw new IllegalArgumentException("The node must be a JdbcStorage.");
		}

		super.setNode(node);

		this.jdbcStorage = (JdbcStorage)node;
	}


	public JdbcStorage getJdbcStorage()
	{
		if(jdbcStorage == null){
			// Falls back to the registry's global JdbcStorage when none was given through setNode,
			// or after modelUpdated cleared it. The result is cached until the next model update.
			jdbcStorage = getNodeRegistry().getGlobalNode(JdbcStorage.class);
		}

		return jdbcStorage;
	}


	public String getStorageName() 
	{
		return storageName;
	}

	public void setStorageName(String storageName) 
	{
		// Goes through the property rather than the field, so that the lowercase conversion in
		// doSetValue is applied.
		getProperties().getById(PROP_STORAGE_NAME).setValue(storageName);
	}


	@Override
	public StateItem getChild(int index)
	{
		int i = index;

		// Element tables come first in the child list. For example, with 3 element tables and 2
		// subset tables, index 4 maps to subsetTables.get(1), and index 5 throws.
		if(i < elementTables.size()){
			return elementTables.get(i);
		}

		i -= elementTables.size();
		if(i < subsetTables.size()){
			return subsetTables.get(i);
		}
		
		throw new IndexOutOfBoundsException();
	}


	@Override
	public int getChildCount()
	{
		return elementTables.size() + subsetTables.size();
	}


	@Override
	public int indexOfChild(StateItem child)
	{
		if(child instanceof JdbcElementTable){
			return elementTables.indexOf(child);
		}else if(child instanceof JdbcSubsetTable){
			return elementTables.size() + subsetTables.indexOf(child);
		}else 
			return -1;
	}


	@Override
	public void addChild(StateItem child)
	{
		if(child instanceof JdbcElementTable){
			// Children that are neither element nor subset tables are ignored and are not
			// registered with the superclass either.
			super.addChild(child);
			elementTables.add((JdbcElementTable)child);
		}else if(child instanceof JdbcSubsetTable){
			super.addChild(child);
			subsetTables.add((JdbcSubsetTable)child);
		}
	}


	@Override
	public boolean removeChild(StateItem child)
	{
		if(child instanceof JdbcElementTable){
			return elementTables.remove(child);
		}else if(child instanceof JdbcSubsetTable){
			return subsetTables.remove(child);
		}else 
			return false;
	}


	public Node getNode()
	{
		return getJdbcStorage();
	}
	
	
	public ListMap<JdbcElementTable> getElementTables()
	{
		return elementTables;
	}


	public ListMap<JdbcSubsetTable> getSubsetTables()
	{
		return subsetTables;
	}
	
	
	public String getElementTableName(Element element)
	{
		return getJdbcStorage().getTableNamePrefix() + element.getPersistenceName();
	}
	
	public String getSubsetTableName(Subset subset)
	{
		return getJdbcStorage().getTableNamePrefix() + subset.getPersistenceName();
	}
	
	public String getFieldColumnName(ElementField field)
	{
		// An object field is stored as a reference column with a "_pk" suffix, so a field with
		// persistence name "owner" maps to the column "owner_pk".
		if(field.getFieldType() == FieldType.OBJECT){
			return field.getPersistenceName() + "_pk";
		}else{
			return field.getPersistenceName();
		}
	}
	
	
	public String getPkColumnName()
	{
		return "pk";
	}
	
	/**
	 * Constraint and index names are built by prefixing the table's internal name: for internal
	 * name "a1b2c3", this gives px_a1b2c3, and the next methods give ux_a1b2c3 and dx_a1b2c3.
	 */
	public String getPkConstraintName(String tableInternalName)
	{
		return "px_" + tableInternalName;
	}
	
	
	public String getUniqueIndexName(String tableInternalName)
	{
		return "ux_" + tableInternalName;
	}
	
	
	public String getModificationDateIndexName(String tableInternalName)
	{
		return "dx_" + tableInternalName;
	}
	
	
	public String getObjectFieldColumnIndexName(String tableInternalName, String columnInternalName)
	{
		return "ox_" + tableInternalName + "_" + columnInternalName;
	}
	
	
	private synchronized String getNewTableInternalName()
	{
		boolean valid = false;
		String internalName = null;
		while(!valid){
			String guid = new RandomGuid().toString();
			// Keeps only the last 6 characters of a fresh GUID. The loop draws again until no
			// element table and no subset table held here already uses that internal name.
			internalName = guid.substring(guid.length() - 6, guid.length()); //last 6 chars
			
			valid = true;
			for(JdbcElementTable table : elementTables){
				if(table.getInternalName().equals(internalName)){
					valid = false;
					break;
				}
			}
			
			for(JdbcSubsetTable table : subsetTables){
				if(table.getInternalName().equals(internalName)){
					valid = false;
					break;
				}
			}
		}
		
		return StringUtil.toPlainLowerCase(internalName); //ensure in lower case
	}


	public JdbcElementTable buildElementTable(Element element) 
	{
		JdbcElementTable table = new JdbcElementTable();
		
		table.setParent(this);
		table.setElement(element);
		table.setName(getElementTableName(element));
		// The internal name must be set before the constraint and index names, because those names
		// are derived from it.
		table.setInternalName(getNewTableInternalName());
		table.setPkColumnName(getPkColumnName());
		table.setPkConstratintName(getPkConstraintName(table.getInternalName()));
		table.setUniqueIndexName(getUniqueIndexName(table.getInternalName()));
		
		//one column for each persisted field
		for(ElementField field : element.getFields(Element.FieldScope.PERSISTED)){
			JdbcColumn column = table.buildColumnForField(field);

			table.getColumns().add(column);
		}

		//modification date if exists
		if(element.getModificationDateField() != null){
			// The column is looked up by the field's id among the columns just built, which come
			// only from persisted fields.
			table.setModificationDateColumn(
					table.getColumns().getById(
							element.getModificationDateField().getId()));
			table.setModificationDateIndexName(getModificationDateIndexName(table.getInternalName()));
		}

		return table;
	}
	
	
	public JdbcSubsetTable buildSubsetTable(Subset subset)
	{
		JdbcSubsetTable table = new JdbcSubsetTable();
		
		table.setParent(this);
		table.setSubset(subset);
		table.setName(getSubsetTableName(subset));
		table.setInternalName(getNewTableInternalName());
		// Unlike element tables, subset tables get no unique index name and no modification date
		// column here.
		table.setPkColumnName(getPkColumnName());
		table.setPkConstratintName(getPkConstraintName(table.getInternalName()));
		
		return table;
	}
	
	
	@Override
	public void modelUpdated() 
	{
		// Dropping the cached node makes the next getJdbcStorage call resolve it again from the
		// registry.
		jdbcStorage = null;
	}
	
	@Override
	public void upgradeProperty(String propertyId, String propertyValue)
	{
		if(!"category".equals(propertyId)){ //category is ignored
			super.upgradeProperty(propertyId, propertyValue);
		}
	}

}
