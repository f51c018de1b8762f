/*
 * Copies another EventInfo's header values into its own fields, kept apart from the source object.
 */
package com.jalvelio.platform.core.runtime;

import java.io.Serializable;

/**
 * The EventHeader class stores only the header of {@link EventInfo}.
 * 
 */
public class EventHeader extends AbstractEventInfo implements EventInfo, Serializable {
	
	public EventHeader(EventInfo eventInfo) {
		updateFrom(eventInfo);
	}
	
	/**
	 * Overwrites all seven header values from the given info; a null argument throws
	 * NullPointerException.
	 */
	public void updateFrom(EventInfo eventInfo) {
		
		setName(eventInfo.getName());
		setSource(eventInfo.getSource());
		setModelId(eventInfo.getModelId());
		setTime(eventInfo.getTime());
		setStatus(eventInfo.getStatus());
		setTicket(eventInfo.getTicket());
		setType(eventInfo.getType());
		
	}
	
}
