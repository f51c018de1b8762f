package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.util.Identifiable;

import java.util.Date;

/**
 * Information about an event instance. The event information can
 * contain information about model (name, id, etc.) and the event
 * execution (status, time, etc.).
 */
public interface EventInfo extends Identifiable {

	/**
	 * Gets the unique identifier of the event.
	 */
	@Override
	String getId();

	/**
	 * Gets the ticket id of the event.
	 */
	String getTicket();

	/**
	 * Gets the time of the event.
	 */
	Date getTime();
	
	/**
	 * Gets the name of the event or model.
	 */
	String getName();
	
	/**
	 * Gets the source of the event or model event.
	 */
	String getSource();

	/**
	 * Gets the unique identifier of event's model.
	 */
	String getModelId();
	
	/**
	 * Gets the status of the event.
	 */
	EventStatus getStatus();
	
	/**
	 * The type of the event.
	 */
	String getType();
	
}
