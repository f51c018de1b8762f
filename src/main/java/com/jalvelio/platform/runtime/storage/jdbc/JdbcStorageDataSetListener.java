package com.jalvelio.platform.runtime.storage.jdbc;

/**
 * Listener de encerramento do conjunto de dados.
 * 
 */
interface JdbcStorageDataSetListener {

    /**
     * Informa que o conjunto de dados foi fechado.
     * 
     * @param dataSet 
     */
    void closed(JdbcStorageElementDataSet dataSet);
}
