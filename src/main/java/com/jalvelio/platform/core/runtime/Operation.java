/*
 * Describes an operation by a display name and the id of the model it belongs to.
 */
package com.jalvelio.platform.core.runtime;

public interface Operation {

	public String getName();

	public String getModelId();
}
