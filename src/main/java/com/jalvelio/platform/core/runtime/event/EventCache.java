/*
 * Keeps events in an Ehcache cache keyed by ticket, alongside an in-memory list of lightweight
 * headers, one per stored event. Adding and removing update both stores together, so the header
 * list matches the cached events. The cache must be registered with a cache manager before use,
 * which EventCacheManager.addCache does.
 */
package com.jalvelio.platform.core.runtime.event;

import com.jalvelio.platform.core.runtime.EventHeader;
import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

public final class EventCache {

	/**
	 * Past this many events in memory, further entries overflow to the disk store.
	 */
	private static final int MAX_ELEMENTS_IN_MEMORY = 10;
	
	/**
	 * Package-private so EventCacheManager can register this cache with its manager.
	 */
	Cache cache;
	private ListMap<EventHeader> eventHeaders;

	public EventCache(String cacheName) {

		eventHeaders = new ArrayListMap<EventHeader>();

		CacheConfiguration cacheConfiguration = new CacheConfiguration();
		cacheConfiguration.setName(cacheName);
		cacheConfiguration.setOverflowToDisk(true);
		cacheConfiguration.setMaxElementsInMemory(MAX_ELEMENTS_IN_MEMORY);
		// Eternal entries have no time-based expiry, so events stay until removed.
		cacheConfiguration.setEternal(true);
		cacheConfiguration.setDiskPersistent(false);
		cacheConfiguration.validateConfiguration();

		this.cache = new Cache(cacheConfiguration);
		
	}

	public void addEvent(EventInfo eventInfo) {

		Element element = new Element(eventInfo.getTicket(),eventInfo);
		cache.put(element);

		eventHeaders.add(new EventHeader(eventInfo));

	}
	
	public void removeEvent(String ticket) {
		
		cache.remove(ticket);
		
		eventHeaders.removeById(ticket);
		
	}
	
	public EventInfo getEvent(String ticket) {
		
		Element element = cache.get(ticket);
		if (element != null) {
			return (EventInfo)cache.get(ticket).getValue();
		}
		return null;
		
	}

	public ListMap<EventHeader> getEventHeaders() {
		
		return eventHeaders;
		
	}

}
