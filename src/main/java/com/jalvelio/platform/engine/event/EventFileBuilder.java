package com.jalvelio.platform.engine.event;

import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.core.runtime.event.EventCache;
import com.jalvelio.platform.core.runtime.event.EventFile;
import com.jalvelio.platform.core.runtime.event.EventFileWriter;
import com.jalvelio.platform.util.xml.XmlException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Event file builder. 
 */
final class EventFileBuilder {
	
	/**
	 * Replaced on each newEventFile call; flush and close act only on the current writer.
	 */
	private EventFileWriter eventFileWriter;
	private File directory;
	private EventCache eventCache;
	private EventFile eventFile;
	
	public EventFileBuilder(File directory, EventFile initialEventFile, EventCache eventCache) throws IOException {
		this.directory = directory;
		this.eventCache = eventCache;
		if (initialEventFile != null) {
			this.eventFile = initialEventFile;
			initEventFileWriter();
		} else {
			newEventFile();
		}
	}
	
	public EventFile getEventFile() {
		return eventFile;
	}
	
	public void newEventFile() throws IOException {
		try {
			if (eventFileWriter != null) {
				eventFileWriter.close();
			}
			// Keeps one current event file open for appending, either reusing a given file or
			// starting a new one. newEventFile closes the current writer, picks a timestamped name
			// that does not yet exist, wraps it in an EventFile backed by the shared cache and
			// opens a writer on it. writeEvent appends to disk and then records the event in the
			// EventFile.
			File file = new File(directory, buildNewEventFileName());
			// Names have millisecond resolution, so waiting 10 ms yields a new timestamp and
			// avoids reusing an existing file.
			while (file.exists()) {
				Thread.sleep(10);
				file = new File(directory, buildNewEventFileName());
			}
			this.eventFile = new EventFile(file, eventCache);
			initEventFileWriter();
		} catch (Exception ex) {
			// Also wraps the InterruptedException from the sleep.
			throw new IOException("Erro na criação de um novo arquivo histórico de eventos.", ex);
		}
	}
	
	private String buildNewEventFileName() {
		Calendar calendar = Calendar.getInstance();
		// Fixed-width fields from year down to milliseconds make names sort alphabetically in
		// creation order.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		StringBuilder nameBuilder = new StringBuilder();
		nameBuilder.append("events_");
		nameBuilder.append(dateFormat.format(calendar.getTime()));
		nameBuilder.append('.');
		nameBuilder.append("txt");
		return nameBuilder.toString();
	}
	
	private void initEventFileWriter() throws IOException {
		this.eventFileWriter = new EventFileWriter(eventFile.getFile());
	}
	
	public int getEventCount() {
		return eventFile.getEventCount();
	}
	
	public void writeEvent(EventInfo eventInfo) throws XmlException, IOException {
		// The disk write comes first, so an event whose write throws is never counted in the file.
		eventFileWriter.writeEvent(eventInfo);
		eventFile.addEvent(eventInfo);
	}
	
	public void flush() throws IOException {
		eventFileWriter.flush();
	}
	
	public void close() throws IOException {
		eventFileWriter.close();
	}

}
