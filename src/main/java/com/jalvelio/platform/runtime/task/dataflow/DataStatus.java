/*
 * Outcome that loadNextData reports after trying to fetch a step's next record.
 */
package com.jalvelio.platform.runtime.task.dataflow;

public enum DataStatus {

	AVAILABLE,PENDING,NOT_AVAILABLE;
	
}
