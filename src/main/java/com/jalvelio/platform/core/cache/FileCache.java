/*
 * Gives a caller a directory from CacheProvider.allocFileCache, held until releaseCache is called.
 */
package com.jalvelio.platform.core.cache;

import java.io.File;

/**
 * Diretório temporário privado, removido com todo o seu conteúdo quando o cache é liberado.
 */
public interface FileCache {

    File getDirectory();

}
