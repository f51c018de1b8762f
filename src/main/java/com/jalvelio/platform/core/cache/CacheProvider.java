/*
 * Contract for a temporary cache store used in a fixed order: open, then allocate object caches
 * (SMALL or LARGE) and file caches, release each one, and close at the end; each releaseCache
 * overload takes what the matching alloc method returned.
 */
package com.jalvelio.platform.core.cache;

/**
 * Fornece caches temporários para dados intermediários grandes (ordenação, junção, redução,
 * visões de grupo, paginação de tabelas, eventos). Cada cache alocado deve ser liberado com
 * releaseCache; close libera tudo o que restar.
 */
public interface CacheProvider {

    /**
     * Prepara o armazenamento do provedor. Deve ser chamado antes de qualquer alocação.
     */
    void open();

    /**
     * Libera todos os caches e remove o armazenamento do provedor.
     */
    void close();

    ObjectCache allocObjectCache(ObjectCacheType type);

    void releaseCache(ObjectCache objectCache);

    FileCache allocFileCache();

    void releaseCache(FileCache fileCache);

}
