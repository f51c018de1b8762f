/*
 * Three choices of which entries to include: everything, only files, or only directories.
 */
package com.jalvelio.platform.core.runtime.repository;

public enum FileScope {

	ALL, FILES, DIRECTORIES;
}
