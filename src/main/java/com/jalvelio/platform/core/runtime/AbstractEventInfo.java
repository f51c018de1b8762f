/*
 * Base holder of an event's header values: ticket, time, name, source, status, type and model id.
 * They are read through public getters and written only through protected setters by subclasses.
 * The Expose annotations mark the fields that Gson writes when it serializes only exposed fields,
 * so the model id is left out of such JSON.
 */
package com.jalvelio.platform.core.runtime;

import com.google.gson.annotations.Expose;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract default implementation of {@link EventInfo}.
 * 
 */
public abstract class AbstractEventInfo extends AbstractNoListenerIdentifiable
		implements EventInfo, Serializable {

	@Expose
	private String ticket;
	
	@Expose
	private Date time;
	
	@Expose
	private String name;
	
	@Expose
	private String source;
	
	@Expose
	private EventStatus status;
	
	@Expose
	private String type;
	
	private String modelId;
	
	/**
	 * A new event starts with every value null except status, which begins as INITIAL.
	 */
	public AbstractEventInfo() {

		this.ticket = null;
		this.modelId = null;
		this.source = null;
		this.name = null;
		this.time = null;
		this.status = EventStatus.INITIAL;
		this.type = null;
	
	}

	/**
	 * The identifier is the ticket, so it stays null until setTicket is called.
	 */
	@Override
	public String getId() {
		return getTicket();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public Date getTime() {
		return time;
	}

	@Override
	public EventStatus getStatus() {
		return status;
	}

	@Override
	public String getTicket() {
		return ticket;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setSource(String source) {
		this.source = source;
	}

	protected void setModelId(String modelId) {
		this.modelId = modelId;
	}

	protected void setTime(Date time) {
		this.time = time;
	}

	protected void setStatus(EventStatus status) {
		this.status = status;
	}

	protected void setTicket(String ticket) {
		this.ticket = ticket;
	}

	protected void setType(String type) {
		this.type = type;
	}
	
	
}
