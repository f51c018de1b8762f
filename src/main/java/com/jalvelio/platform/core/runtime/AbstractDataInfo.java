package com.jalvelio.platform.core.runtime;

import java.io.Serializable;

/**
 * Abstract default implementation of {@link DataInfo}.
 * 
 */
public abstract class AbstractDataInfo implements DataInfo, Serializable {
	
	private boolean last;

	/**
	 * Constructor. The info indicates that it is the last information about the
	 * associated runtime data.
	 */
	public AbstractDataInfo() {
		// Info created without an argument counts as the last info.
		this(true);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param last
	 *            If this information indicates that it is the last information
	 *            about the associated runtime data.
	 */
	public AbstractDataInfo(boolean last) {
	    this.last = last;
    }

	@Override
	public boolean isLast() {
	    return last;
	}
	
	public void setLastInfo(boolean lastInfo) {
	    this.last = lastInfo;
	}

	@Override
	public void append(DataInfo dataInfo) {
    	
		// The classes must match exactly, so even a subclass is rejected. This lets doAppend cast
		// its argument to its own class.
		if (!dataInfo.getClass().equals(getClass())) {
    		throw new IllegalArgumentException("info to append must be of the same class.");
    	}
    	
    	doAppend(dataInfo);
    	
	}
	
	protected abstract void doAppend(DataInfo data);
	
}
