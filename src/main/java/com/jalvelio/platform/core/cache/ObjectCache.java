/*
 * Key-value store contract implemented over Ehcache by EhcacheObjectCache, obtained from
 * CacheProvider.allocObjectCache and used until releaseCache.
 */
package com.jalvelio.platform.core.cache;

import java.util.List;

/**
 * Cache de pares chave-valor que transborda para o disco. Chaves e valores devem ser
 * Serializable; o valor pode ser nulo.
 */
public interface ObjectCache {

    void put(Object key, Object value);

    /**
     * Retorna o valor da chave, ou null quando a chave não existe.
     */
    Object get(Object key);

    boolean contains(Object key);

    void remove(Object key);

    int size();

    /**
     * Retorna uma cópia das chaves atuais, sem ordem definida.
     */
    List<Object> getKeys();

}
