package com.jalvelio.platform.core.runtime;

import java.io.Serializable;

/**
 * Information about {@link Data}. 
 * 
 */
public interface DataInfo extends Serializable {

	/**
	 * If this information indicates that it is the last information about the
	 * associated runtime data.
	 */
	boolean isLast();

	/**
	 * Implementations may require the argument to be of their own class, as AbstractDataInfo does.
	 */
	void append(DataInfo data);
	
}
