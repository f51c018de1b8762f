/*
 * Merges several inputs into one output stream, reading from one input at a time and rotating
 * among them. Records from the first input pass through unchanged. Each other input is wrapped in
 * MapperData, which translates an output field id to that input's field of the same name, using a
 * map built once in init. loadNextData asks switchSource whether to stay on the current source,
 * then drops sources as they report NOT_AVAILABLE until one yields a status or none are left.
 * getData returns the current source's record, so it must be called after loadNextData.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataUnion;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@CompanionClass(classId="DataUnion", type="Manager")
public class DataUnionProcessor extends DataStepProcessor<DataUnion>
{
	/**
	 * Record view over another input's record. Lookups by an output field are redirected to the
	 * mapped input field, and fields with no mapping are forwarded unchanged; key, clear and close
	 * calls go straight to the wrapped record.
	 */
	private static class MapperData implements Data
	{
		private Map<String, Field> fieldsMap;
		private Data data;
		
		public MapperData(Map<String, Field> fieldsMap, Data data)
		{
			this.fieldsMap = fieldsMap;
			this.data = data;
		}
		
		@Override
		public boolean hasFieldValue(Field field) throws UnsupportedOperationException
		{
			Field internalField = this.fieldsMap.get(field.getId());
			if (internalField != null)
			{
				return this.data.hasFieldValue(internalField);
			}
			else
			{
				return this.data.hasFieldValue(field);
			}
		}
		
		@Override
		public Object getFieldValue(Field field)
		{
			Field internalField = this.fieldsMap.get(field.getId());
			if (internalField != null)
			{
				return this.data.getFieldValue(internalField);
			}
			else
			{
				return this.data.getFieldValue(field);
			}
		}
		
		@Override
		public Object getKeyValue()
		{
			return this.data.getKeyValue();
		}
		
		@Override
		public boolean isClosed()
		{
			return this.data.isClosed();
		}
		
		@Override
		public boolean isReadOnly()
		{
			return true;
		}
		
		@Override
		public void setFieldValue(Field field, Object value) throws UnsupportedOperationException, InvalidValueException
		{
			Field internalField = this.fieldsMap.get(field.getId());
			if (internalField != null)
			{
				this.data.setFieldValue(internalField, value);
			}
			else
			{
				this.data.setFieldValue(field, value);
			}
		}
		
		@Override
		public void setKeyValue(Object keyValue) throws UnsupportedOperationException
		{
			this.data.setKeyValue(keyValue);
		}
		
		@Override
		public void clear() throws UnsupportedOperationException
		{
			this.data.clear();
		}
		
		@Override
		public void close()
		{
			this.data.close();
		}
	}
	
	/**
	 * Pairs one input accessor with its optional field map and holds the record most recently
	 * loaded from it, wrapped in a new MapperData when a map is present.
	 */
	private static class ActiveSource
	{
		private DataAccessor dataAccessor;
		private MapperData mapperData;
		private Data data;
		private Map<String, Field> fieldsMap;
		
		public ActiveSource(DataAccessor dataAccessor)
		{
			this(dataAccessor, null);
		}

		public ActiveSource(DataAccessor dataAccessor, Map<String, Field> fieldsMap)
		{
			this.dataAccessor = dataAccessor;
			this.fieldsMap = fieldsMap;
			this.mapperData = null;
			this.data = null;
		}
		
		public DataStatus loadNextData() throws DataFlowException
		{
			DataStatus dataStatus = this.dataAccessor.loadNextData();
			
			switch (dataStatus)
			{
				case AVAILABLE :
				{
					if (this.fieldsMap != null)
					{
						this.data = new MapperData(this.fieldsMap, this.dataAccessor.getData());
					}
					else
					{
						this.data = this.dataAccessor.getData();
					}
					
					break;
				}
				default :
				{
					// Any status other than AVAILABLE clears the held record, so getData returns
					// null for that source.
					this.data = null;
					break;
				}
			}
			
			return dataStatus;
		}
		
		public long getInputFlowRetentionCount()
		{
			// switchSource adds this up across all sources and compares the total with the
			// previous check.
			return this.dataAccessor.getInputFlowRetentionCount();
		}
		
		public Data getData()
		{
			return this.data;
		}
	}
	
	private List<ActiveSource> activeSources;
	private long totalInputRetentionCount;
	/**
	 * Position in activeSources of the source being read.
	 */
	private int currentIndex;
	/**
	 * Loads served since the last switch check.
	 */
	private int currentDataCount;
	
	/**
	 * Status of the last load; switchSource forces a check when it was PENDING.
	 */
	private DataStatus dataStatus;
	
	@Override
	protected void init() throws DataFlowException
	{
		try
		{
			this.activeSources = new ArrayList<ActiveSource>();
			this.currentIndex = 0;
			this.currentDataCount = 0;
			this.totalInputRetentionCount = 0;
			
			// Starting as NOT_AVAILABLE makes the first switchSource call count normally instead
			// of forcing a check.
			this.dataStatus = DataStatus.NOT_AVAILABLE;

			Map<String, Field> outputFieldsByName = new HashMap<String, Field>();
			for (Field field : this.getNode().getFields())
			{
				outputFieldsByName.put(field.getName(), field);
			}
			
			// The first input is not mapped, so its fields are used with the output field ids
			// directly.
			this.activeSources.add(new ActiveSource(this.getInputDataAccessors().get(0)));
			
			// Input steps and input accessors are paired by the same index i.
			for (int i = 1; i < this.getInputDataAccessors().size(); i++)
			{
				Map<String, Field> inputFieldsMap = new HashMap<String, Field>();
				
				// Map output field ids to the matching fields of this input, by name
				for (Field field : this.getNode().getInputSteps().get(i).getFields())
				{
					// A field whose id is already an output field needs no mapping. Any other
					// field must match an output field by name, or init fails naming that field;
					// for example, an input field "total" is reached through the id of the output
					// field "total".
					if (!this.getNode().getFields().containsId(field.getId()))
					{
						if (outputFieldsByName.containsKey(field.getName()))
						{
							Field outputField = outputFieldsByName.get(field.getName());
							inputFieldsMap.put(outputField.getId(), field);
						}
						else
						{
							throw new RuntimeException("Invalid field: " + field.getName());
						}
					}
				}
				
				DataAccessor dataAccessor = this.getInputDataAccessors().get(i);
				ActiveSource activeSource = new ActiveSource(dataAccessor, inputFieldsMap);
				
				this.activeSources.add(activeSource);
			}
		}
		catch (Exception ex)
		{
			throw new DataFlowException(this.getDataStep().getName(), "Erro na inicialização.", ex);
		}	
	}

	@Override
	protected void end() throws DataFlowException
	{
		this.activeSources = null;
	}

	/**
	 * Each call bumps the counter until it reaches DATA_FLOW_MAX_SWITCH_COUNT or the previous load
	 * was PENDING. At that point the retention counts of all sources are summed, and currentIndex
	 * advances only if the sum rose since the previous check, wrapping from the last source to 0.
	 * The sum is stored and the counter resets after every check; with three sources and
	 * currentIndex 2, a rise moves reading to source 0.
	 */
	private void switchSource(DataStatus dataStatus)
	{
		if ((this.currentDataCount < RuntimeConstants.DATA_FLOW_MAX_SWITCH_COUNT) && (dataStatus != DataStatus.PENDING))
		{
			this.currentDataCount++;
		}
		else
		{
			long currentTotalInputRetentionCount = 0;
			
			for (ActiveSource activeSource : this.activeSources)
			{
				currentTotalInputRetentionCount += activeSource.getInputFlowRetentionCount();
			}
			
			if (currentTotalInputRetentionCount > this.totalInputRetentionCount)
			{
				if (this.currentIndex == this.activeSources.size() - 1)
				{
					this.currentIndex = 0;
				}
				else
				{
					this.currentIndex++;
				}
			}
			
			this.totalInputRetentionCount = currentTotalInputRetentionCount;
			this.currentDataCount = 0;
		}
	}
	
	@Override
	protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException
	{
		try
		{
			if (!this.activeSources.isEmpty())
			{
				this.switchSource(this.dataStatus);
				
				ActiveSource currentSource = this.activeSources.get(this.currentIndex);
				this.dataStatus = currentSource.loadNextData();

				// An exhausted source is removed in place, so the next source slides into
				// currentIndex and is tried without an increment. The index wraps to 0 only when
				// the removed source was the last one: with A, B, C and C exhausted at index 2, A
				// and B remain, index 2 equals the size, and reading moves to A.
				while (this.dataStatus == DataStatus.NOT_AVAILABLE)
				{
					this.activeSources.remove(this.currentIndex);
					
					if (this.activeSources.isEmpty())
					{
						return DataStatus.NOT_AVAILABLE;
					}
					else
					{
						if (this.currentIndex == this.activeSources.size())
						{
							this.currentIndex = 0;
						}
						
						currentSource = this.activeSources.get(this.currentIndex);
						this.dataStatus = currentSource.loadNextData();
					}
				}
				
				// Returns the first status other than NOT_AVAILABLE, such as PENDING, without
				// trying another source.
				return this.dataStatus;
			}
			else
			{
				return DataStatus.NOT_AVAILABLE;
			}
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
		// Once every source has been removed, the list is empty and no record is available.
		if (!this.activeSources.isEmpty())
		{
			return this.activeSources.get(this.currentIndex).getData();
		}
		else
		{
			return null;
		}
	}
}
