/*
 * Accumulates lookup results while source records stream in. It keeps one BufferPool per
 * calculated entity and caps memory by splitting result keys into hash segments. init builds one
 * lookup manager per lookup, and the managers of an entity all share that entity's pool. It also
 * groups lookup sources by the entity they read from. processData then sends each source record to
 * every lookup source whose link key falls in the current segment and passes its filter, and
 * getLookupResult reads out what was gathered. nextSegment moves to the next segment, so the same
 * records can be fed again for its keys. It returns false after the last segment.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.runtime.ManagerCache;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.runtime.RuntimeConfig;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LookupProcessor {
	
	private static final Logger logger = Logger.getLogger(LookupProcessor.class.getName());
	
	/**
	 * Memory is estimated only after this many qualifying records on segment 0, because summing
	 * every pool's estimate on each record would be costly.
	 */
	private static final int MAX_MEMORY_CHECK_COUNT = 10000;
	/**
	 * Read as megabytes: init multiplies the value by 1024 * 1024, so the default 4096 is 4 GiB.
	 */
	private static final String CONFIG_KEY_MEMORY_PERCENTAGE = "runtime.task.element.calculation.memoryPercentage";
	private static final double DEFAULT_MEMORY_PERCENTAGE = 0.5;
	private static final String CONFIG_KEY_MEMORY_THRESHOLD = "runtime.task.element.calculation.memoryThreshold";
	private static final int DEFAULT_MEMORY_THRESHOLD = 4096;

	/**
	 * Per source entity, the managers and filters of its lookup sources are held in lists indexed
	 * in the same order as the lookup sources, so index i in each list refers to the same source.
	 * It reads the outer caches, so it can only be built once init has created them.
	 */
	private class LookupTargetInstance
	{
		private LookupTarget lookupTarget;
		
		private List<LookupManager> lookupManagersBySourceIndexList;
		private List<FilterManager> filterManagersBySourceIndexList;

		
		public LookupTargetInstance(LookupTarget lookupTarget)
		{
			super();
			
			this.lookupTarget = lookupTarget;
			
			lookupManagersBySourceIndexList = new ArrayList<LookupManager>();
			filterManagersBySourceIndexList = new ArrayList<FilterManager>();
			
			for(LookupSource lookupSource: this.lookupTarget.getLookupSources())
			{
				LookupManager lookupManager = lookupManagersCache.getInstance(lookupSource.getLookup());
				lookupManagersBySourceIndexList.add(lookupManager);
				
				if (lookupSource.getSourceFilter() != null)
				{
					FilterManager filterManager = filterManagersCache.getInstance(lookupSource.getSourceFilter());
					filterManagersBySourceIndexList.add(filterManager);
				}
				else
				{
					// A null placeholder keeps the indexes aligned, and processData treats a null
					// filter as accepting every record.
					filterManagersBySourceIndexList.add(null);
				}
			}
		}
			
		public Entity getTargetEntity()
		{
			return lookupTarget.getTargetEntity();
		}
		
		public int getLookupSourceCount()
		{
			return lookupTarget.getLookupSources().size();
		}
		
		public LookupSource getLookupSource(int index)
		{
			return lookupTarget.getLookupSources().get(index);
		}
		
		public LookupManager getLookupManagerForSource(int lookupSourceIndex)
		{
			return lookupManagersBySourceIndexList.get(lookupSourceIndex);
		}
		
		public FilterManager getFilterManagerForSource(int lookupSourceIndex)
		{
			return filterManagersBySourceIndexList.get(lookupSourceIndex);
		}
	}
	
	/**
	 * Pairs an entity whose fields are calculated with the lookups to compute for it.
	 */
	static class EntityToProcess
	{
		Entity entity;
		
		List<Lookup> lookups;
		
		EntityToProcess(Entity entity)
		{
			this.entity = entity;
			
			lookups = new ArrayListMap<Lookup>();
		}
		
		/**
		 * Collects only the root-scope Lookup fields of each entity, in the order getFields
		 * returns them.
		 */
		static List<EntityToProcess> buildListFromEntities(List<Entity> entities)
		{
			List<EntityToProcess> entitiesToProcess = new ArrayList<EntityToProcess>();
			
			for(Entity entity: entities)
			{
				EntityToProcess entityToProcess = new EntityToProcess(entity);
				
				for(ElementField field: entity.getFields(Element.FieldScope.ROOT, Lookup.class))
				{
					Lookup lookup = (Lookup)field;
					entityToProcess.lookups.add(lookup);
				}
				
				entitiesToProcess.add(entityToProcess);
			}
			
			return entitiesToProcess;
		}
	}
	
	private boolean initialized = false;
	
	private ManagerCache<LookupManager> lookupManagersCache;
	private ManagerCache<FilterManager> filterManagersCache;
	/**
	 * Keyed by the calculated entity; all lookup managers of that entity write into this one pool.
	 */
	private Map<Entity, BufferPool> bufferPoolsByEntity;
	private Map<Entity, List<LookupManager>> lookupManagerListByEntity;
	/**
	 * Keyed by the entity the sources read from, which is the element of the records given to
	 * processData.
	 */
	private Map<Entity, LookupTargetInstance> lookupTargetInstances;

	/**
	 * Holds an entity once any of its sources saw a record on the current segment, even if the
	 * filter then rejected that record; getLookupResult returns null for entities absent here.
	 */
	private ListMap<Entity> processedEntities;
	
	private long referenceDateTime;
	/**
	 * Byte budget that the summed pool estimates may reach before the key space is split further.
	 */
	private long maxMemoryUsage;
	private int segmentCount;
	private int segmentIndex;
	private int memoryCheckCount;
	
	private void checkInitialized()
	{
		if (!initialized)
		{
			throw new IllegalStateException("The LookupProcessor is not initialized.");
		}
	}
	
	public void init(Entity entity, List<Lookup> lookups, long referenceDateTime)
	{
		EntityToProcess entityToProcess = new EntityToProcess(entity);
		entityToProcess.lookups = lookups;
		init(Collections.singletonList(entityToProcess), referenceDateTime);
	}
	
	public void init(ListMap<Entity> entities, long referenceDateTime)
	{
		List<EntityToProcess> entitiesToProcess = EntityToProcess.buildListFromEntities(entities);
		init(entitiesToProcess, referenceDateTime);
	}
	
	/**
	 * Resets all state, so calling init again starts from an empty run. The budget keeps the
	 * configured share only of memory up to the threshold and allows all memory above it. For
	 * example, with 8192 MB max, a 4096 MB threshold and 0.5: 4096*0.5 + (8192-4096) = 6144 MB.
	 * With 2048 MB max it is 2048*0.5 = 1024 MB.
	 */
	private void init(List<EntityToProcess> entitiesToProcess, long referenceDateTime)
	{
		try
		{
			logger.fine("Initializing LookupProcessor");
			
			long maxMemory = Runtime.getRuntime().maxMemory();
			logger.log(Level.FINE, "Max JVM memory is {0}", maxMemory);
			
			double memoryPercentage = RuntimeConfig.getInstance().getDouble(CONFIG_KEY_MEMORY_PERCENTAGE, DEFAULT_MEMORY_PERCENTAGE);
			logger.log(Level.FINE, "Memory percentage is {0}", memoryPercentage);
			
			long memoryThresholdBytes = RuntimeConfig.getInstance().getLong(CONFIG_KEY_MEMORY_THRESHOLD, DEFAULT_MEMORY_THRESHOLD) * 1024 * 1024;
			logger.log(Level.FINE, "Memory threshold is {0}", memoryThresholdBytes);
			
			if (maxMemory >= memoryThresholdBytes)
			{
				maxMemoryUsage = (long)((memoryThresholdBytes * memoryPercentage) + (maxMemory - memoryThresholdBytes));
			}
			else
			{
				maxMemoryUsage = (long)(maxMemory * memoryPercentage);
			}
			logger.log(Level.FINE, "Max memory usage is {0}", maxMemoryUsage);
			
			memoryCheckCount = 0;
			
			segmentCount = 1;
			segmentIndex = 0;
			
			lookupManagersCache = new ManagerCache<LookupManager>("LookupManager");
			filterManagersCache = new ManagerCache<FilterManager>();
			processedEntities = new ArrayListMap<Entity>();
			
			this.referenceDateTime = referenceDateTime;
			
			bufferPoolsByEntity = new HashMap<Entity, BufferPool>();
			lookupManagerListByEntity = new HashMap<Entity, List<LookupManager>>();
			
			for(EntityToProcess entitToProcess: entitiesToProcess)
			{
				BufferPool bufferPool = new BufferPool();
				List<LookupManager> lookupManagerList = new ArrayList<LookupManager>();
				
				for(Lookup lookup: entitToProcess.lookups)
				{
					LookupManager lookupManager = lookupManagersCache.getInstance(lookup);
					// Each manager allocates its buffers in the entity's pool here, before the
					// pool sizes below are logged.
					lookupManager.init(bufferPool);
					lookupManagerList.add(lookupManager);
				}

				bufferPoolsByEntity.put(entitToProcess.entity, bufferPool);
				lookupManagerListByEntity.put(entitToProcess.entity, lookupManagerList);
			}
			
			for(Entity entity: bufferPoolsByEntity.keySet())
			{
				BufferPool bufferPool = bufferPoolsByEntity.get(entity);
				
				logger.log(Level.FINE, "BufferPool for entity ''{0}'': intBufferSize = {1} , longBufferSize = {2} , doubleBufferSize = {3} , objectBufferSize = {4}", new Object[] {
						entity.getName(),
						bufferPool.getIntBufferSize(),
						bufferPool.getLongBufferSize(),
						bufferPool.getDoubleBufferSize(),
						bufferPool.getObjectBufferSize()
				});
			}
			
			lookupTargetInstances = new HashMap<Entity, LookupTargetInstance>();
			
			// The factory keys targets by entity id; they are keyed again here by the Entity
			// itself, to match data.getElement() in processData.
			for(LookupTarget lookupTarget: LookupTargetFactory.buildLookupTargets(entitiesToProcess).values())
			{
				lookupTargetInstances.put(lookupTarget.getTargetEntity() , new LookupTargetInstance(lookupTarget));
			}
			
			// Set only after every step succeeded; any failure is rethrown as a RuntimeException,
			// and initialized is left unchanged, false before the first successful init.
			initialized = true;
			logger.fine("LookupProcessor initialized.");
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Error initializing LookupProcessor.", ex);
		}
	}
	
	/**
	 * floorMod keeps the position in 0..segmentCount-1 even for negative hash codes: hash -3 with
	 * 4 segments gives 1, where % would give -3. A null key always belongs to segment 0.
	 */
	private boolean isKeyOnMemorySegment(Object key)
	{
		if (key == null)
		{
			return segmentIndex == 0;
		}
		else
		{
			int position = Math.floorMod(key.hashCode(), segmentCount);
			return (position == segmentIndex);
		}
	}
	
	public void processData(ElementData data)
	{
		checkInitialized();
		
		try
		{
			boolean processed = false;
			// The record's element must be a source entity of some lookup, or no target instance
			// is found and the call fails with the wrapped exception.
			Entity targetEntity = (Entity)data.getElement();
			
			LookupTargetInstance lookupTargetInstance = lookupTargetInstances.get(targetEntity);
			
			for(int i = 0; i < lookupTargetInstance.getLookupSourceCount(); i++)
			{
				LookupSource lookupSource = lookupTargetInstance.getLookupSource(i);
				
				LookupManager lookupManager = lookupTargetInstance.getLookupManagerForSource(i);
				FilterManager filterManager = lookupTargetInstance.getFilterManagerForSource(i);

				// The lookup's owner is the entity being calculated, not the source entity of the
				// record.
				Entity entity = (Entity)lookupSource.getLookup().getOwnerElement();
				
				try
				{
					LinkField linkField = lookupSource.getLinkField();

					// The link field value is the key of the result record, so segmenting by it
					// keeps every contribution to one result in the same segment.
					Object resultEntityKey = data.getFieldValue(linkField);
					
					if (isKeyOnMemorySegment(resultEntityKey))
					{
						processedEntities.add(entity);
						
						if ((filterManager == null) || (filterManager.evaluate(data, referenceDateTime)))
						{
							processed = true;
							lookupManager.processLookupSource(lookupSource, data);
						}
					}
				}
				catch(Exception ex)
				{
					throw new RuntimeException("Erro no processamento do campo '" + lookupSource.getLookup().getName() + "' da entidade '" + entity.getName() + "'.", ex);
				}
			}
			
			// Only segment 0 grows freely, since later segments run after the split. The counter
			// counts records that reached at least one lookup: it climbs from 0 to 10000, the next
			// such record runs the check, and the counter then starts again from 0.
			if ((segmentIndex == 0) && processed)
			{
				if (memoryCheckCount >= MAX_MEMORY_CHECK_COUNT)
				{
					long memorySize = 0;
					long size = 0;
					for(BufferPool bufferPool: bufferPoolsByEntity.values())
					{
						memorySize += bufferPool.getMemorySizeEstimate();
						size += bufferPool.size();
					}
					logger.log(Level.FINE, "{0} items, estimated memory is {1} with {2} segments, JVM memory is {3}", new Object[]{size, memorySize, segmentCount, Runtime.getRuntime().totalMemory()});

					if (memorySize > maxMemoryUsage)
					{
						logger.log(Level.FINE, "Current estimated memory is greater than max allowed memory of {0} , will segment memory.", maxMemoryUsage);
						// Doubles the segment count and drops the keys that now fall outside
						// segment 0, then this run carries on with fewer keys.
						segmentMemory();
					}
					memoryCheckCount = 0;
				}
				else
				{
					memoryCheckCount++;
				}
			}
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Erro no processamento dos dados.", ex);
		}
	}
	
	/**
	 * Returns null when no record for the entity was handled since init. Otherwise the result
	 * iterates the entity's pool keys and asks each of its managers for values.
	 */
	public LookupResult getLookupResult(Entity entity)
	{
		checkInitialized();
		
		if (!processedEntities.containsId(entity.getId()))
		{
			return null;
		}
		else
		{
			try
			{
				Set<Object> keys = bufferPoolsByEntity.get(entity).getKeySet();
				List<LookupManager> lookupManagers = lookupManagerListByEntity.get(entity);
				
				return new LookupResult(keys, lookupManagers);
			}
			catch(Exception ex)
			{
				throw new RuntimeException("Erro na obtenção dos resultados calculados.", ex);
			}
		}
	}
	
	/**
	 * Doubles the segment count and keeps only the keys whose hash maps to 0 under the new count.
	 * For example, going from 1 to 2 drops odd hashes, and going from 2 to 4 keeps only hashes
	 * divisible by 4. Dropped keys are rebuilt when their segment is processed later.
	 */
	private void segmentMemory()
	{
		// Later segments assume the partition fixed while on segment 0, so it must not change once
		// nextSegment has advanced.
		if (segmentIndex != 0)
		{
			throw new IllegalStateException("The memory can only be segmented while on segment index 0.");
		}
		
		segmentCount *= 2;
		
		logger.log(Level.FINE, "New memory segment count is {0}", segmentCount);
		
		logger.log(Level.FINE, "Removing entries from non zero segments");
		
		int removeCount = 0;
		
		for(BufferPool bufferPool: bufferPoolsByEntity.values())
		{
			Iterator<Object> keyIterator = bufferPool.getKeySet().iterator();
			
			while(keyIterator.hasNext())
			{
				Object key = keyIterator.next();
				
				if (Math.floorMod(key.hashCode(), segmentCount) != 0)
				{
					keyIterator.remove();
					removeCount++;
				}
			}
		}
		
		logger.log(Level.FINE, "{0} entries removed from non zero segments.", removeCount);
	}
	
	/**
	 * With 4 segments it advances 0 to 1, 1 to 2 and 2 to 3, then returns false on index 3,
	 * leaving the index there.
	 */
	public boolean nextSegment()
	{
		if (segmentIndex >= (segmentCount - 1))
		{
			logger.log(Level.FINE, "Last memory segment completed.");
			return false;
		}
		else
		{
			segmentIndex++;
			
			logger.log(Level.FINE, "New segment index is {0}", segmentIndex);
			
			return true;
		}
	}
	
	public int getSegmentIndex() {
		return segmentIndex;
	}
	
	public int getSegmentCount() {
		return segmentCount;
	}
}
