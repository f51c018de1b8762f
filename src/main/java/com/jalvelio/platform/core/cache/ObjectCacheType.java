package com.jalvelio.platform.core.cache;

/**
 * Tipo de cache de objetos, que define quantos itens ficam em memória antes de irem para o disco.
 */
public enum ObjectCacheType {

    /**
     * Itens pequenos, como chaves e índices: muitos ficam em memória.
     */
    SMALL,

    /**
     * Itens grandes, como registros de dados: poucos ficam em memória.
     */
    LARGE

}
