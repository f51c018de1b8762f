/*
 * Owns the Ehcache manager for event caches and places its disk store in a directory allocated
 * from the cache provider. Event caches registered through addCache overflow into that directory.
 * close shuts the manager down first and only then returns the directory to the provider, so no
 * cache is still writing to it.
 */
package com.jalvelio.platform.core.runtime.event;

import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.cache.FileCache;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;

public class EventCacheManager {
	
	private final CacheProvider cacheProvider;
	private final FileCache fileCache;
	private final CacheManager cacheManager;

	public EventCacheManager(CacheProvider cacheProvider) {

		this.cacheProvider = cacheProvider;
		
		this.fileCache = cacheProvider.allocFileCache();
		
		DiskStoreConfiguration diskStoreConfiguration = new DiskStoreConfiguration();
		diskStoreConfiguration.setPath(fileCache.getDirectory().getPath());

		Configuration configuration = new Configuration();
		configuration.addDiskStore(diskStoreConfiguration);

		this.cacheManager = new CacheManager(configuration);

	}
	
	public void addCache(EventCache eventCache) {
		
		this.cacheManager.addCache(eventCache.cache);
		
	}
	
	public void close() {
		
		this.cacheManager.shutdown();
		this.cacheProvider.releaseCache(fileCache);
		
	}

}
