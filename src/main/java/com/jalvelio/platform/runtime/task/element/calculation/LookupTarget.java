/*
 * Groups every lookup source that reads records from one source entity, which is held in the
 * targetEntity field. Sources are appended in the order the factory meets them. getTargetFields
 * gathers the fields those sources need from each record.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.ArrayList;
import java.util.List;

public class LookupTarget {
	
	private final Entity targetEntity;
	private ListMap<ElementField> targetFields;
	private final ArrayList<LookupSource> lookupSources;

	public LookupTarget(Entity targetEntity) {
		super();
		this.targetEntity = targetEntity;
		targetFields = null;
		lookupSources = new ArrayList<LookupSource>();
	}

	public void addLookupSource(LookupSource lookupSource)
	{
		lookupSources.add(lookupSource);
	}
	
	public Entity getTargetEntity() {
		return targetEntity;
	}
	
	/**
	 * Built once, on the first call, as the union of each source's required fields, then wrapped
	 * as unmodifiable and cached. Sources added after that first call are not reflected.
	 */
	public ListMap<ElementField> getTargetFields()
	{
		if (targetFields == null)
		{
			targetFields = new ArrayListMap<ElementField>();
			for(LookupSource source: lookupSources)
			{
				targetFields.addAll(source.getLookup().getRequiredFieldsForSource(source));
			}
			targetFields = ListMaps.unmodifiableListMap(targetFields);
		}
		return targetFields;
	}
	
	public List<LookupSource> getLookupSources()
	{
		return lookupSources;
	}
	
	public String toString()
	{
		return "Lookup Target for Entity '" + targetEntity.getName() + "'";
	}
}
