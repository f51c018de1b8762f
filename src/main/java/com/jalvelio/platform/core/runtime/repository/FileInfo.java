/*
 * Immutable, serializable description of one repository entry, built only through the two
 * factories. Directories carry size 0 and a leaf flag; files are always leaves and carry their
 * byte size.
 */
package com.jalvelio.platform.core.runtime.repository;

import java.io.Serializable;

/**
 * Arquivo ou diretório do repositório.
 */
public class FileInfo implements Serializable {

    private final String name;
    private final boolean directory;
    /**
     * For a directory: true when it holds no subdirectories.
     */
    private final boolean leaf;
    private final long size;

    /**
     * Private so that entries come only from the factories, which keep files as leaves and
     * directories at size 0.
     */
    private FileInfo(String name, boolean directory, boolean leaf, long size) {
        this.name = name;
        this.directory = directory;
        this.leaf = leaf;
        this.size = size;
    }

    public static FileInfo newDirectory(String name, boolean isLeaf) {
        return new FileInfo(name, true, isLeaf, 0);
    }

    public static FileInfo newFile(String name, long size) {
        // A file can hold no subdirectories, so it is always marked as a leaf.
        return new FileInfo(name, false, true, size);
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * Tamanho em bytes; zero para diretórios.
     */
    public long getSize() {
        return size;
    }

}
