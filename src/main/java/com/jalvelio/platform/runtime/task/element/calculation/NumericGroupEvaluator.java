/*
 * Runs group lookup evaluation for numeric results. It turns incoming values to double or long,
 * skips null values, and, when the source names a group field, counts each distinct group value at
 * most once per key. Subclasses supply the accumulation in processValue and the final value in
 * getResult. The final value is written into the result data under the lookup field.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.calculation.GroupLookup;
import com.jalvelio.platform.core.node.element.calculation.GroupLookupSource;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.runtime.Data;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public abstract class NumericGroupEvaluator extends GroupEvaluator<GroupLookup> {

	private ObjectBuffer processedGroupFieldSetBuffer;
	
	/**
	 * Numbers convert directly, and booleans give 1.0 or 0.0. Any other type, such as String,
	 * throws.
	 */
	protected double parseValueAsDouble(Object value)
	{
		if (value instanceof Number)
		{
			return ((Number)value).doubleValue();
		}
		else if (value instanceof Boolean)
		{
			if ((Boolean)value)
			{
				return 1.0;
			}
			else
			{
				return 0.0;
			}
		}
		else
		{
			throw new RuntimeException("Invalid type for numeric calculation: " + value.getClass().getSimpleName());
		}
	}
	
	/**
	 * Same as the double version, but a Date also converts to its epoch milliseconds.
	 */
	protected long parseValueAsLong(Object value)
	{
		if (value instanceof Number)
		{
			return ((Number)value).longValue();
		}
		else if (value instanceof Date)
		{
			return ((Date)value).getTime();
		}
		else if (value instanceof Boolean)
		{
			if ((Boolean)value)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			throw new RuntimeException("Invalid type for numeric calculation: " + value.getClass().getSimpleName());
		}
	}
	
	@Override
	public void initBuffer(BufferPool bufferPool) {
		// One set per key is kept in this buffer so that duplicate group values can be spotted
		// across records.
		processedGroupFieldSetBuffer = bufferPool.allocateObjectBuffer();
	}

	@Override
	public final void processLookupSource(LookupSource lookupSource, Data sourceData, Object key, Object value) {
		if (value == null)
		{
			// value is null, ignore.
			return;
		}
		
		ElementField sourceGroupField = ((GroupLookupSource)lookupSource).getSourceGroupField();
		
		if (sourceGroupField != null)
		{
	        // if sourceGroupField is not null, we will process value only if we didn't already process for the grouped field value.
			Set<Object> processedGroupFieldSet = (Set<Object>)processedGroupFieldSetBuffer.getObject(key);
			if (processedGroupFieldSet == null)
			{
				processedGroupFieldSet = new HashSet<Object>();
				processedGroupFieldSetBuffer.setObject(key, processedGroupFieldSet);
			}

			Object groupFieldValue = sourceData.getFieldValue(sourceGroupField);
			if (!processedGroupFieldSet.contains(groupFieldValue))
			{
				processedGroupFieldSet.add(groupFieldValue);
				processValue(key, value);
			}
		}
		else
		{
			processValue(key, value);
		}
	}
	
	@Override
	public final void getResult(Object key, Data resultData) {
		// The subclass's value is stored under the lookup field itself.
		Object value = getResult(key);
		
		resultData.setFieldValue(getLookup(), value);
	}
	
	protected abstract void processValue(Object key, Object value);
	
	protected abstract Object getResult(Object key);
}
