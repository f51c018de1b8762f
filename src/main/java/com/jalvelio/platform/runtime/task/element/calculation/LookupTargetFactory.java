/*
 * Builds LookupTargets by regrouping the sources of lookups around the entities those sources read
 * from. The two public entry points wrap an entity and its lookups, or the Lookup fields of
 * several entities, into EntityToProcess items before grouping them.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.runtime.task.element.calculation.LookupProcessor.EntityToProcess;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LookupTargetFactory {

	/**
	 * Only static methods are offered, so instances cannot be made.
	 */
	private LookupTargetFactory()
	{
	}
	
	public static Map<String, LookupTarget> buildLookupTargetsFromEntityLookups(Entity entity, List<Lookup> lookups)
	{
		EntityToProcess entityToProcess = new EntityToProcess(entity);
		entityToProcess.lookups = lookups;
		return buildLookupTargets(Collections.singletonList(entityToProcess));
	}
	
	public static Map<String, LookupTarget> buildLookupTargetsFromEntities(List<Entity> entities)
	{
		List<EntityToProcess> entitiesToProcess = EntityToProcess.buildListFromEntities(entities);
		return buildLookupTargets(entitiesToProcess);
	}
	
	/**
	 * Keys are source entity ids, and the LinkedHashMap keeps first-seen order. For example,
	 * entity A with lookup L1 reading from B and C, and L2 reading from B, yields target B holding
	 * L1's and L2's B sources, then target C holding L1's C source. Sources of one lookup may thus
	 * land in different targets.
	 */
	public static Map<String, LookupTarget> buildLookupTargets(List<EntityToProcess> entitiesToProcess)
	{
		Map<String, LookupTarget> lookupTargets = new LinkedHashMap<String, LookupTarget>();

		for(EntityToProcess entitToProcess: entitiesToProcess)
		{
			for(Lookup lookup: entitToProcess.lookups)
			{
				for(LookupSource lookupSource: lookup.getSources())
				{
					Entity targetEntity = lookupSource.getSourceEntity();
					
					LookupTarget lookupTarget = lookupTargets.get(targetEntity.getId());
					if (lookupTarget == null)
					{
						lookupTarget = new LookupTarget(targetEntity);
						lookupTargets.put(targetEntity.getId(), lookupTarget);
					}
					
					lookupTarget.addLookupSource(lookupSource);
				}
			}
		}
		
		return lookupTargets;
	}
}
