/*
 * Ties an on-disk event file to the tickets of the events recorded for it, while the event bodies
 * live in a shared EventCache. Events are read back by position, in insertion order, through the
 * cache. delete drops each recorded ticket from the cache before removing the file, and a file
 * that no longer exists is not an error.
 */
package com.jalvelio.platform.core.runtime.event;

import com.jalvelio.platform.core.runtime.EventInfo;

import java.io.File;
import java.util.ArrayList;

public final class EventFile implements EventXmlSource {
	
	private File file;
	private EventCache cache;
	private ArrayList<String> tickets;
	
	public EventFile(File file,EventCache cache) {
		
		this.file = file;
		this.cache = cache;
		this.tickets = new ArrayList<String>();
		
	}
	
	public File getFile() { return file; }
	
	public void addEvent(EventInfo eventInfo) {
		
		cache.addEvent(eventInfo);
		tickets.add(eventInfo.getTicket());
		
	}
	
	public void delete() {
		
		// Remove os eventos do cachce
		for(String ticket : tickets) {
			cache.removeEvent(ticket);
		}
		tickets.clear();
		
		// Exclui o arquivo em disco
		if (file.exists() && !file.delete()) {
			throw new RuntimeException("Error deleting event file '"+file.getAbsolutePath()+"'.");
		}
		
	}
	
	public int getEventCount() { return tickets.size(); }
	
	public String getXmlTag() { return "Events"; }
	
	/**
	 * Returns null if the cache no longer holds the ticket at this position.
	 */
	public EventInfo getEvent(int index) { return cache.getEvent(tickets.get(index)); }

}
