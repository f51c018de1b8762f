/*
 * Enriches each input record with values from stored elements that share its join value, and drops
 * records that have no match. init opens a storage manager, loads the join field, the entity's
 * date field when there is one and the configured join fields, and reduces the rows to one
 * ElementItem per join value in a map before closing storage. loadNextData reads input records,
 * looks each one's join field up in that map, writes the element key and join values into the
 * record itself, and returns it. getData hands back the input accessor's current record.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.task.dataflow.transform.ElementJoin;
import com.jalvelio.platform.core.node.task.dataflow.transform.ElementJoinField;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId="ElementJoin", type="Manager")
public class ElementJoinProcessor extends DataStepProcessor<ElementJoin>
{
	/**
	 * Cached result for one join value: the element's key, its date when an entity date field
	 * exists, and the join field values in the order of the step's join fields.
	 */
	private static class ElementItem
	{
		public Object key;
		public Date date;
		public Object[] fieldValues;
	}

	private final static Logger logger = Logger.getLogger(ElementJoinProcessor.class.getName());
	
	private DataAccessor inputDataAccessor = null;
	/**
	 * Keyed by the element's join field value; an input record matches only when its join field
	 * value equals one of these keys under HashMap equality.
	 */
	private Map<Object, ElementItem> elementItems = null;
	
	/**
	 * Element fields read into fieldValues, in the same order as getElementJoinFields, so index i
	 * lines up with the i-th join field in loadNextData.
	 */
	private ListMap<ElementField> elementFields;
	
	@Override
	public void init() throws DataFlowException
	{
		StorageManager storageManager = null;
		
		try
		{
			this.addLog("Inicializando...");
			
			this.inputDataAccessor = this.getInputDataAccessors().get(0);
			
			storageManager = (StorageManager)ManagerFactory.newInstance(this.getContext().getModel().getStorage());
			storageManager.open(this.getContext());
	
			ListMap<ElementField> fieldsToLoad = new ArrayListMap<ElementField>();

			fieldsToLoad.add(this.getDataStep().getElementFieldToJoin());
			
			Element element = this.getDataStep().getElement();
			ElementField elementFieldToJoin = this.getDataStep().getElementFieldToJoin();
			
			ElementField dateField = null;
			// Only an Entity can supply a date field; without one, the last element read for each
			// join value wins.
			if (element instanceof Entity)
			{
				Entity entity = (Entity)this.getDataStep().getElement();
				
				if (entity.getDateField() != null)
				{
					fieldsToLoad.add(entity.getDateField());
					
					dateField = entity.getDateField();
				}
			}

			this.elementFields = new ArrayListMap<ElementField>();
			
			for (ElementJoinField elementJoinField : this.getDataStep().getElementJoinFields())
			{
				this.elementFields.add(elementJoinField.getElementField());
			}
			
			fieldsToLoad.addAll(this.elementFields);

			ElementDataSet elementDataSet = storageManager.loadElements(element, fieldsToLoad, this.getDataStep().getElementFilter());
	
			this.elementItems = new HashMap<Object, ElementItem>();
			
			// Keep one item per join value; with a date field, the most recent element wins
			while (elementDataSet.next() && !this.isCancelRequested())
			{
				Object joinFieldValue = elementDataSet.getFieldValue(elementFieldToJoin);
				
				ElementItem item = this.elementItems.get(joinFieldValue);
				if (item == null)
				{
					item = new ElementItem();
					
					item.key = elementDataSet.getKeyValue();
					
					if (dateField != null)
					{
						item.date = (Date)elementDataSet.getFieldValue(dateField);
					}
					
					this.fillFieldValues(item, elementDataSet);
					
					this.elementItems.put(joinFieldValue, item);
				}
				else
				{
					if (dateField != null)
					{
						Date date = (Date)elementDataSet.getFieldValue(dateField);

						// A later element replaces the stored one only if its date is non-null and
						// strictly after the stored date, and any dated element beats a stored
						// null date. With a stored date d, an element dated after d replaces it,
						// while one dated on or before d does not.
						if (date != null && (item.date == null || date.after(item.date)))
						{
							item.key = elementDataSet.getKeyValue();
							item.date = date;
							
							this.fillFieldValues(item, elementDataSet);
						}
					}
					else
					{
						// Without a date field, each later element overwrites the item, so the
						// last row read from the data set wins.
						item.key = elementDataSet.getKeyValue();
						
						this.fillFieldValues(item, elementDataSet);
					}
				}
			}
			
			// Storage is closed here on success and in the catch on failure; only the in-memory
			// map is kept after init.
			storageManager.close();
			
			this.addLog("Inicializado.");
		}
		catch (Exception ex)
		{
			if (storageManager != null)
			{
				try
				{
					storageManager.close();
				}
				catch (Exception ex1)
				{
					logger.log(Level.SEVERE, ex1.getMessage(), ex1);
				}
			}
			
			throw new DataFlowException(this.getDataStep().getName(), "Erro na inicialização.", ex);
		}
	}
	
	private void fillFieldValues(ElementItem item, ElementDataSet dataSet)
	{
		// Builds a fresh array on every call, so a replaced element leaves none of its old values
		// behind.
		item.fieldValues = new Object[this.elementFields.size()];
		for (int i = 0; i < this.elementFields.size(); i++)
		{
			ElementField elementField = this.elementFields.get(i);
			item.fieldValues[i] = dataSet.getFieldValue(elementField);
		}		
	}
	
	@Override
	public void end() throws DataFlowException
	{
		if (this.elementItems != null)
		{
			this.elementItems.clear();
			this.elementItems = null;
		}
	}

	@Override
	protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException
	{
		try
		{
			DataStatus dataStatus = this.inputDataAccessor.loadNextData();
			// Input records with no matching element are skipped and never reach the output. The
			// loop reads on until a record matches, or returns the accessor's own status, such as
			// PENDING or NOT_AVAILABLE.
			while (dataStatus == DataStatus.AVAILABLE)
			{
				if (this.isCancelRequested())
				{
					// Cancellation ends the output as if the input were exhausted.
					return DataStatus.NOT_AVAILABLE;
				}
				
				Data input = this.inputDataAccessor.getData();
				
				Object joinFieldValue = input.getFieldValue(this.getDataStep().getFieldToJoin());
				ElementItem item = this.elementItems.get(joinFieldValue);
				if (item != null)
				{
					// The match is written into the input record itself, so getData can return the
					// accessor's record with the joined values already set.
					input.setFieldValue(this.getDataStep().getElementKeyField(), item.key);
					
					for (int i = 0; i < this.getDataStep().getElementJoinFields().size(); i++)
					{
						ElementJoinField elementJoinField = this.getDataStep().getElementJoinFields().get(i);
						
						input.setFieldValue(elementJoinField, item.fieldValues[i]);
					}
					
					return dataStatus;
				}
				
				dataStatus = this.inputDataAccessor.loadNextData();
			}
			
			return dataStatus;
		}
		catch (DataFlowException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DataFlowException(this.getDataStep().getName(), "Erro no processamento de dados.", ex);
		}
	}


	@Override
	protected Data getData()
	{
		return this.inputDataAccessor.getData();
	}
}
