/*
 * Manages one root directory on disk. open wipes and recreates it and starts an Ehcache
 * CacheManager whose disk store is its objects subdirectory. allocObjectCache adds named caches to
 * that manager, and allocFileCache creates temporary subdirectories under the root. close shuts
 * the manager down and deletes the root. The object cache methods use cacheManager, so they need
 * open to have run and close not to have run yet.
 */
package com.jalvelio.platform.core.cache;

import com.jalvelio.platform.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;

/**
 * Provider rooted at one directory. Object caches are Ehcache caches of one CacheManager whose
 * disk store lives in that directory; file caches are subdirectories of it. Nothing survives
 * close, and open removes what a previous run left behind.
 */
class FileSystemCacheProvider implements CacheProvider {

    /**
     * Elements kept in memory per cache before overflowing to disk: SMALL entries are expected to
     * be small, so ten times as many of them stay in memory as LARGE ones.
     */
    private static final int SMALL_MAX_ELEMENTS_IN_MEMORY = 50000;
    private static final int LARGE_MAX_ELEMENTS_IN_MEMORY = 5000;

    /**
     * Ehcache refuses two managers with the same name in one VM, so each provider gets its own.
     */
    private static final AtomicLong providerCount = new AtomicLong();

    private final File directory;
    /**
     * Numbers the object caches of this provider so each name in the manager is unique:
     * objectCache1, objectCache2, and so on.
     */
    private final AtomicLong objectCacheCount = new AtomicLong();
    private CacheManager cacheManager;

    FileSystemCacheProvider(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void open() {
        try {
            // mkdirs returns false when the directory already exists, so deleting first also keeps
            // the check below from failing on a leftover directory.
            if (directory.exists()) {
                FileUtil.deleteDirectory(directory);
            }
            if (!directory.mkdirs()) {
                throw new IOException("Erro na criação do diretório de cache '" + directory.getPath() + "'.");
            }
        } catch (IOException ex) {
            throw new RuntimeException("Erro na abertura do cache '" + directory.getPath() + "'.", ex);
        }

        DiskStoreConfiguration diskStoreConfiguration = new DiskStoreConfiguration();
        // Object caches overflow into root/objects, so deleting the root in close also removes
        // their disk files.
        diskStoreConfiguration.setPath(new File(directory, "objects").getPath());

        Configuration configuration = new Configuration();
        // Combines the directory name with a VM-wide counter; a directory named work gives
        // cache-work-1, then cache-work-2.
        configuration.setName("cache-" + directory.getName() + "-" + providerCount.incrementAndGet());
        configuration.addDiskStore(diskStoreConfiguration);

        cacheManager = new CacheManager(configuration);
    }

    @Override
    public synchronized void close() {
        // The manager shuts down first, so its disk files are closed before the directory goes.
        if (cacheManager != null) {
            cacheManager.shutdown();
            cacheManager = null;
        }
        try {
            if (directory.exists()) {
                FileUtil.deleteDirectory(directory);
            }
        } catch (IOException ex) {
            throw new RuntimeException("Erro na remoção do diretório de cache '" + directory.getPath() + "'.", ex);
        }
    }

    @Override
    public ObjectCache allocObjectCache(ObjectCacheType type) {
        CacheConfiguration cacheConfiguration = new CacheConfiguration();
        cacheConfiguration.setName("objectCache" + objectCacheCount.incrementAndGet());
        cacheConfiguration.setOverflowToDisk(true);
        cacheConfiguration.setMaxElementsInMemory(type == ObjectCacheType.SMALL
                ? SMALL_MAX_ELEMENTS_IN_MEMORY : LARGE_MAX_ELEMENTS_IN_MEMORY);
        // Entries never expire by time, and with diskPersistent false the disk data is not kept
        // for reuse after a restart.
        cacheConfiguration.setEternal(true);
        cacheConfiguration.setDiskPersistent(false);
        cacheConfiguration.validateConfiguration();

        Cache cache = new Cache(cacheConfiguration);
        cacheManager.addCache(cache);
        return new EhcacheObjectCache(cache);
    }

    @Override
    public void releaseCache(ObjectCache objectCache) {
        // Accepts only caches made by this provider, because of the cast to EhcacheObjectCache;
        // removal is by name.
        cacheManager.removeCache(((EhcacheObjectCache) objectCache).getName());
    }

    @Override
    public FileCache allocFileCache() {
        try {
            // Each file cache gets a uniquely named subdirectory, with the prefix files, directly
            // under the root.
            final File fileCacheDirectory = Files.createTempDirectory(directory.toPath(), "files").toFile();
            return new FileCache() {
                @Override
                public File getDirectory() {
                    return fileCacheDirectory;
                }
            };
        } catch (IOException ex) {
            throw new RuntimeException("Erro na criação de diretório em '" + directory.getPath() + "'.", ex);
        }
    }

    @Override
    public void releaseCache(FileCache fileCache) {
        try {
            // Releasing twice, or after close has deleted the root, does nothing because of the
            // exists check.
            if (fileCache.getDirectory().exists()) {
                FileUtil.deleteDirectory(fileCache.getDirectory());
            }
        } catch (IOException ex) {
            throw new RuntimeException("Erro na remoção do diretório '" + fileCache.getDirectory().getPath() + "'.", ex);
        }
    }

}
