/*
 * Checks the file-system cache provider under a temporary directory. A LARGE object cache holds
 * 20000 entries plus a null value and keeps them readable. A file cache gets a directory that
 * release deletes, and closing the provider removes its "app" directory.
 */
package com.jalvelio.platform.core.cache;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class CacheProviderFactoryTest {

    @TempDir
    File work;

    @Test
    void objectCacheSpillsToDiskAndCloseRemovesTheDirectory() throws Exception {
        CacheProvider provider = CacheProviderFactory.createFileSystemCacheProvider(work, "app");
        provider.open();
        ObjectCache cache = provider.allocObjectCache(ObjectCacheType.LARGE);
        int count = 20000;
        for (int i = 0; i < count; i++) {
            cache.put(i, new Object[]{"linha " + i, i});
        }
        // A key mapped to null still counts in size and in contains, although get returns null.
        cache.put("chave", null);
        assertEquals(count + 1, cache.size());
        assertEquals("linha 12345", ((Object[]) cache.get(12345))[0]);
        assertTrue(cache.contains("chave"));
        assertNull(cache.get("chave"));
        FileCache fileCache = provider.allocFileCache();
        assertTrue(fileCache.getDirectory().isDirectory());
        provider.releaseCache(fileCache);
        assertFalse(fileCache.getDirectory().exists());

        provider.close();
        assertFalse(new File(work, "app").exists());
    }
}
