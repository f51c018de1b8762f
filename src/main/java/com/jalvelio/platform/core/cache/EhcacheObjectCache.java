/*
 * Adapts one Ehcache Cache to ObjectCache by wrapping values in an Element on put and unwrapping
 * them on get; the cache name lets FileSystemCacheProvider remove the cache from its manager on
 * release.
 */
package com.jalvelio.platform.core.cache;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * ObjectCache over one Ehcache cache that overflows to the disk store of its CacheManager.
 */
class EhcacheObjectCache implements ObjectCache {

    private final Cache cache;

    EhcacheObjectCache(Cache cache) {
        this.cache = cache;
    }

    String getName() {
        return cache.getName();
    }

    @Override
    public void put(Object key, Object value) {
        cache.put(new Element(key, value));
    }

    @Override
    public Object get(Object key) {
        Element element = cache.get(key);
        if (element != null) {
            // A key stored with a null value and a missing key both return null here; contains
            // tells them apart.
            return element.getObjectValue();
        }
        return null;
    }

    @Override
    public boolean contains(Object key) {
        return cache.isKeyInCache(key);
    }

    @Override
    public void remove(Object key) {
        cache.remove(key);
    }

    @Override
    public int size() {
        return cache.getSize();
    }

    @Override
    public List<Object> getKeys() {
        // Copied into a new list, so callers can change the result without touching the cache.
        return new ArrayList<Object>(cache.getKeys());
    }

}
