/*
 * Static factory that returns the file-system provider behind the CacheProvider interface.
 */
package com.jalvelio.platform.core.cache;

import java.io.File;

public class CacheProviderFactory {

    private CacheProviderFactory() {
    }

    /**
     * Cria um provedor que guarda seus caches no diretório {@code name} dentro de
     * {@code directory}. O provedor só pode ser usado após open.
     */
    public static CacheProvider createFileSystemCacheProvider(File directory, String name) {
        // The directory is not created here; FileSystemCacheProvider.open creates it and deletes
        // any existing one first.
        return new FileSystemCacheProvider(new File(directory, name));
    }

}
