package com.jalvelio.platform.core.runtime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalvelio.platform.util.SerialUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * The EventSnapshot class stores a snapshot (a copy) of {@link EventInfo}
 * taken at a specified time.
 * 
 */
public class EventSnapshot implements Serializable {
	
	/**
	 * Written by Gson under the JSON name "event".
	 */
	@Expose
	@SerializedName("event")
	private EventInfo eventInfo;
	
	@Expose
	private Date snapshotTime;
	
	public EventSnapshot(EventInfo eventInfo, Date snapshotTime) {		
		// Keeps the result of SerialUtil.clone, not the passed instance. snapshotTime is stored as
		// given.
		this.eventInfo = SerialUtil.clone(eventInfo);
		this.snapshotTime = snapshotTime;
	}

	public EventInfo getEventInfo() {
		return eventInfo;
	}
	
	public Date getSnapshotTime() {
		return snapshotTime;
	}
	
}
