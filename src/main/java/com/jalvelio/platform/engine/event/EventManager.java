package com.jalvelio.platform.engine.event;

import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.runtime.EventHeader;
import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.core.runtime.event.EventCache;
import com.jalvelio.platform.core.runtime.event.EventCacheManager;
import com.jalvelio.platform.core.runtime.event.EventFile;
import com.jalvelio.platform.core.runtime.event.EventXmlProvider;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Engine events manager.
 */
public final class EventManager {
	
	private static final Logger logger = Logger.getLogger(EventManager.class.getName()); 
	
	/**
	 * The running events file name.
	 */	
	private static final String RUNNING_EVENTS_FILE_NAME = "events_running.txt";
	
	/**
	 * The maximum number of events at events files.
	 */
	private static final int MAX_EVENTS_PER_FILE = 50;	
	
	/**
	 * The event info structured comparator.
	 */
	private static final class EventInfoComparator implements Comparator<EventHeader> {
		@Override
		public int compare(EventHeader ei1, EventHeader ei2) {
			return -1 * ei1.getTime().compareTo(ei2.getTime());
		}
	}
	
	/**
	 * The file name comparator.
	 */
	private static final class FileNameComparator implements Comparator<File> {
    	@Override
		public int compare(File f1, File f2) {
        	// Names embed a fixed-width timestamp, so descending name order puts the newest file
        	// first.
        	return -1 * f1.getName().compareTo(f2.getName());
		}
	}	
	
	/**
	 * The EventInfo comparator.
	 */
	private EventInfoComparator eventInfoComparator = new EventInfoComparator();
	
    /**
     * The file name comparator.
     */
    private FileNameComparator fileNameComparator = new FileNameComparator();	
	
	/**
	 * Closed flag.
	 */
	private boolean closed = true;
	
	/**
	 * Manager of events in execution.
	 */
	private RunningEvents runningEvents;
	
	/**
	 * Cache manager.
	 */
	private EventCacheManager eventCacheManager;
	
	/**
	 * Events cache. 
	 */
	private EventCache eventCache;
	
	/**
	 * Historic events files. The list must be ordered by most recent.
	 */
	private List<EventFile> eventFiles;
	
	/**
	 * Maximum number of events files.
	 */
	private int maxEventFiles;
	
	/**
	 * Event file builder. 
	 */
	private EventFileBuilder eventFileWriter;	
	
	/**
	 * XML manager.
	 */
	private XmlManager xmlManager;	

	/**
	 * Open the EventManager.
	 */
	public synchronized void open(
			File filesDirectory,
			CacheProvider cacheProvider,
			int maxEventFiles) {
		
		// The closed flag starts true, so open succeeds once and again only after close.
		if (closed == false) {
			throw new IllegalStateException("The EventManager was already opened.");
		}
		
		// One slot is always taken by the file being written, so at least one more is needed for
		// full files; flush keeps at most maxEventFiles - 1 full files.
		if (maxEventFiles < 2) {
			throw new IllegalArgumentException("The maxEventFiles must be >= 2");
		}
		this.maxEventFiles = maxEventFiles;
		
		// open events list
		this.eventFiles = new ArrayList<EventFile>(maxEventFiles);
		
        // create new cache
        eventCache = new EventCache("EngineEvents");
        eventCacheManager = new EventCacheManager(cacheProvider);
        eventCacheManager.addCache(eventCache);
        
		// read files in execution
		try {
			runningEvents = new RunningEvents(new File(filesDirectory, RUNNING_EVENTS_FILE_NAME));
			runningEvents.load();
		} catch (Exception ex) {
			throw new RuntimeException("Erro na leitura do arquivo de eventos em execução '" + runningEvents.getFile().getAbsolutePath() + "'.", ex);
		}
		
		// read the older files
		try {		
			File[] files = filesDirectory.listFiles(
		        new FileFilter() {
					@Override
					public boolean accept(File file) {
						// exclude the running events file
						String name = file.getName();
						// The running events file has the same prefix and suffix as history files,
						// so it must be excluded by name.
						if (name.equals(RUNNING_EVENTS_FILE_NAME) == false &&
							name.startsWith("events_") &&
							name.endsWith(".txt")) {
							return true;
						}
						return false;
					}
				}
			);
			
			// sort by descending alphabetical order of file name
			Arrays.sort(files, fileNameComparator);
			
			// event file xml provider
			EventXmlProvider xmlProvider = new EventXmlProvider();
			xmlManager = new XmlManager(xmlProvider);
			
			for (File file : files) {				
				try {
					StringBuilder xmlContents = new StringBuilder();
					// History files hold bare event elements with no root, so each is wrapped in a
					// root element and a UTF-16 declaration before parsing. A file that fails to
					// parse makes open fail.
					xmlContents.append("<?xml version=\"1.0\" encoding=\"UTF-16\"?>\n");
					xmlContents.append("<Events>");
					xmlContents.append(FileUtils.readFileToString(file, "UTF16"));
					xmlContents.append("</Events>");
					EventFile eventFile = new EventFile(file, eventCache);
					xmlManager.fromXml(eventFile, xmlContents.toString());
					eventFiles.add(eventFile);
				} catch (Exception ex) {
					throw new RuntimeException("Erro na leitura do arquivo '" + file.getAbsolutePath() + "'.", ex);
				}
			}
			
			// initial event file for the event file writer
			EventFile initialWriterEventFile = null;
			if (eventFiles.isEmpty() == false) {
				// if the most recent event file is smaller than the maximum, it will be need to be re-used
				EventFile mostRecentEventFile = eventFiles.get(0);
				// Only the newest file can be partly filled, and it is at index 0 because of the
				// descending sort. It is reopened for appending and taken out of the list, which
				// holds only full files that are no longer written.
				if (mostRecentEventFile.getEventCount() < MAX_EVENTS_PER_FILE) {
					initialWriterEventFile = mostRecentEventFile;
					eventFiles.remove(0);
				}
			}
			
			// event file writer
			eventFileWriter = new EventFileBuilder(filesDirectory, initialWriterEventFile, eventCache);
			
		} catch (Exception ex) {
			throw new RuntimeException("Erro na leitura dos arquivos históricos de eventos.", ex);
		}
		
		// open
		this.closed = false;
	}
	
	/**
	 * Consolidate the current events information.
	 * Write the completed events to the current event file and verify the files limit.
	 */
	public synchronized void flush() {
		// Nothing happens while closed, so close can run a second time without touching released
		// resources.
		if (closed == false) {
			// get completed events
			ListMap<EventInfo> completedEventInfos = runningEvents.getCompletedEvents();
			
			// write completed event infos to event file writer
			try {
				for (EventInfo completedEventInfo : completedEventInfos) {
					eventFileWriter.writeEvent(completedEventInfo);
		    		// At MAX_EVENTS_PER_FILE (50) events the current file goes to the front of the
		    		// list as the newest full file, and writing continues in a fresh file.
		    		if (eventFileWriter.getEventCount() >= MAX_EVENTS_PER_FILE) {
		    			// add the full file to the events files list
		    			eventFiles.add(0, eventFileWriter.getEventFile());
		    			// create a new event file
		    			eventFileWriter.newEventFile();
		    		}
				}
				eventFileWriter.flush();
			} catch (Exception ex) {
				throw new RuntimeException("Erro na escrita do arquivo de evento '" + eventFileWriter.getEventFile().getFile().getAbsolutePath() + "'.", ex);
			}
			
			// remove completed events from the running list and write to the running file
			try {
				// Completed events leave the running list only after the event file writes
				// succeed; if writing throws, they stay in the running list and its file.
				runningEvents.removeEventInfos(completedEventInfos);
				runningEvents.save();
			} catch (Exception ex) {
				throw new RuntimeException("Erro na gravação do arquivo de eventos em execução '" + runningEvents.getFile().getAbsolutePath() + "'.", ex);
			}
			
			// verify the events files limit and remove the oldest files if needed
			if ((eventFiles.size() + 1) > maxEventFiles) {
				// Walking from the end removes the oldest files first, and removing at i leaves
				// the lower indexes still to be visited unchanged.
				for (int i = eventFiles.size() - 1; i > (maxEventFiles - 2); i--) {
					EventFile eventFile = eventFiles.get(i);
					try {
						eventFile.delete();
						eventFiles.remove(i);
					} catch (Exception ex) {
						// log error to continue execution
						// the file is maintained at memory and will be tried again in the next execution of the flush method
						logger.log(Level.SEVERE, "Erro na remoção dos eventos do arquivo '" + eventFile.getFile().getAbsolutePath() + "'.", ex);
					}					
				}				
			}
		}
    }
	
	/**
	 * @return The closed flag.
	 */
	public boolean isClosed() {
		return closed;
	}
	
    /**
	 * Ensure that the EventManager is opened.
	 * @throws IllegalStateException If the EventManager is closed.
	 */	
	private void checkClosed() {
		if (closed) {
			throw new IllegalStateException("The EventManager is closed.");
		}
	}	
	
	/**
	 * Register an EventInfo.
	 */
	public synchronized void registerEventInfo(EventInfo eventInfo) {
		checkClosed();
		runningEvents.addEventInfo(eventInfo);
	}
	
	/**
	 * @return All events headers (running events and from cache).
	 */
	public synchronized ListMap<EventHeader> getEventHeaders() {
		checkClosed();
		// events from cache
    	ListMap<EventHeader> cachedEventHeaders = eventCache.getEventHeaders();
		// running events
    	ListMap<EventInfo> runningEventInfos = runningEvents.getEventInfosSnapshot();
    	ListMap<EventHeader> eventHeaders = new ArrayListMap<EventHeader>(cachedEventHeaders.size() + runningEventInfos.size());
    	eventHeaders.addAll(cachedEventHeaders);
    	for (EventInfo eventInfo : runningEventInfos) {
    		// consider only the started events
    		if (eventInfo.getTime() != null) {
    			eventHeaders.add(new EventHeader(eventInfo));	
    		}    		
    	}
		
    	// sort descendant
		Collections.sort(eventHeaders, eventInfoComparator);   	
		return eventHeaders;
	}
	
	/**
	 * Select the event info referred by a ticket.
	 * @param ticket The scheduled event ticket.
	 * @return The EventInfo.
	 * @throws RuntimeException If the ticket is not found.
	 */
	public synchronized EventInfo getEventInfo(String ticket) {
		checkClosed();
		// The running list is checked first, so an event still running comes from the live list,
		// not the cache.
		EventInfo eventInfo = runningEvents.getEventInfo(ticket);
		if (eventInfo != null) {
			return eventInfo;
		}
		eventInfo = eventCache.getEvent(ticket);
		if (eventInfo != null) {
			return eventInfo;
		}
		throw new RuntimeException("Task ticket not found.");
	}	
	
	/**
	 * Close and shut down the EventManager.
	 */
	public synchronized void close() {
		// flush the events info
		flush();
		
		// close the event file writer and cache
		if (eventFileWriter != null) {
			try {
				eventFileWriter.close();
			} catch (Exception ex) {
				throw new RuntimeException("Erro ao fechar arquivo de eventos '" + eventFileWriter.getEventFile().getFile().getAbsolutePath() + "'.", ex);
			}
			// Cleared so a second close skips closing the writer.
			eventFileWriter = null;
		}
		
		if (eventCacheManager != null) {
            try {
                eventCacheManager.close();
            } catch (Exception ex) {
                throw new RuntimeException("Erro ao fechar cache de eventos", ex);
            }
            eventCacheManager = null;
            eventCache = null;
        }
		
		this.closed = true;
	}
}
