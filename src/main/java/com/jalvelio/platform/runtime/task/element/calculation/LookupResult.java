/*
 * Steps through the keys of one entity's pool. For each key it fills a single reused MemoryData
 * with the key value and every lookup manager's result. Call next, then getData. The same data
 * object is cleared on each next, so values must be read before advancing.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.runtime.MemoryData;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LookupResult implements Serializable {
	
	private Iterator<Object> itKey;
	private MemoryData data;
	private List<LookupManager> lookupManagers;
	
	public LookupResult(Set<Object> keys, List<LookupManager> lookupManagers) {
		super();
		
		this.itKey = keys.iterator();
		this.data = new MemoryData();
		this.lookupManagers = lookupManagers;
	}

	public boolean next()
	{
		if (itKey.hasNext())
		{
			data.clear();

			Object key = itKey.next();
			data.setKeyValue(key);
			
			for(LookupManager lookupManager: lookupManagers)
			{
				try
				{
					lookupManager.getResult(key, data);
				}
				catch(Exception ex)
				{
					throw new RuntimeException("Erro na obtenção do resultado do campo '" + lookupManager.getLookup().getName() + "' da entidade '" + lookupManager.getLookup().getElement().getName() + "'.", ex);
				}
			}

			// Removes the key from the set it was handed once its values are read, so each key is
			// returned exactly once.
			itKey.remove();
			
			return true;
		}
		else
		{
			return false;
		}
	}

	public MemoryData getData() {
		return data;
	}
}
