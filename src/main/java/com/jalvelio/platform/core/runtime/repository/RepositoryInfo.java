/*
 * Immutable, serializable snapshot of the repository's total, unallocated and usable disk space,
 * set once at construction.
 */
package com.jalvelio.platform.core.runtime.repository;

import java.io.Serializable;

/**
 * Espaço em disco do repositório, em bytes.
 */
public class RepositoryInfo implements Serializable {

    private final long totalSpace;
    private final long unallocatedSpace;
    private final long usableSpace;

    /**
     * Stores the values as given, with no check of their order or sign.
     */
    public RepositoryInfo(long totalSpace, long unallocatedSpace, long usableSpace) {
        this.totalSpace = totalSpace;
        this.unallocatedSpace = unallocatedSpace;
        this.usableSpace = usableSpace;
    }

}
