/*
 * Marker type with no members that operation outcome classes implement.
 */
package com.jalvelio.platform.core.runtime;

public interface OperationResult {
}
