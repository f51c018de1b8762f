package com.jalvelio.platform.engine.event;

import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.event.EventXmlProvider;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.xml.IncompatibleXmlSchemaVersionException;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.File;
import java.io.IOException;

/**
 * Manager of events in execution. 
 */
final class RunningEvents {

	/**
	 * The file.
	 */
	private File file;
	
	/**
	 * The list of event infos.
	 */
    private ListMap<EventInfo> eventInfos;
	
	/**
	 * XML manager.
	 */
	private XmlManager xmlManager;
	
	/**
	 * Event provider.
	 */
	private EventXmlProvider xmlProvider;	
	
	/**
	 * Create a RunningEvents.
	 * @param file The file to save the running events.
	 */
	public RunningEvents(File file) {
		this.file = file;
		this.xmlProvider = new EventXmlProvider();
		this.xmlManager = new XmlManager(xmlProvider);
		this.eventInfos = new ArrayListMap<EventInfo>();
	}

	/**
	 * @return The save file.
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * @param ticket The ticket.
	 * @return The EventInfo instance by ticket.
	 */
	public EventInfo getEventInfo(String ticket) {
		return eventInfos.getById(ticket);
	}
	
	/**
	 * @return Synchronized snapshot of the list of event infos.
	 */
	public synchronized ListMap<EventInfo> getEventInfosSnapshot() {
		// The copy is taken under the lock so callers can iterate it while other threads keep
		// adding events.
		return new ArrayListMap<EventInfo>(eventInfos);
	}
	
	/**
	 * @param eventInfo The event info to add.
	 */
	public synchronized void addEventInfo(EventInfo eventInfo) {
		eventInfos.add(eventInfo);
	}
	
	/**
	 * Load the event infos from file.
	 * @throws IOException When there is error on reading file.
	 * @throws XmlException When the XML is invalid.
	 * @throws IncompatibleXmlSchemaVersionException If the XML schema version is not implemented.
	 */
	public void load() throws IOException, XmlException, IncompatibleXmlSchemaVersionException {
		// clear
		eventInfos.clear();
		
		// read file
		if (file.exists()) {
			// The list is cleared first, so loading replaces the contents; a missing file leaves
			// it empty.
			xmlManager.fromXml(new RunningEventsXmlSource(this), file);
			
			// verify inconsistent events status
			parseEventInfosConsistency();
		}
	}
	
	/**
	 * Parse all event infos consistency.
	 */
	private void parseEventInfosConsistency() {
		// Nothing loaded from the file can still be running after a restart, so a RUNNING status
		// means the earlier run was interrupted. Such tasks become INCONSISTENT, and since that
		// status is neither INITIAL nor RUNNING, the next flush treats them as completed.
		for (EventInfo eventInfo : eventInfos) {
			if (eventInfo instanceof TaskInfo) {
				parseTaskInfoConsistency((TaskInfo)eventInfo);
			}
		}
	}
	
	/**
	 * Mark running tasks and their running children as inconsistent.
	 */
	private void parseTaskInfoConsistency(TaskInfo taskInfo) {
		if (taskInfo.getStatus() == EventStatus.RUNNING) {
			taskInfo.setStatus(EventStatus.INCONSISTENT);
		}
		// Children are checked even when the parent is not RUNNING, so a running child is marked
		// at any depth.
		for (TaskInfo childTaskInfo : taskInfo.getChildTaskInfos()) {
			parseTaskInfoConsistency(childTaskInfo);
		}
	}
	
	/**
	 * Save the event infos to file.
	 * @throws IOException When there is error on writing file.
	 * @throws XmlException When the XML is invalid.
	 */
	public void save() throws IOException, XmlException {
		// The whole current list is written each time, replacing the file contents with the events
		// still running.
		xmlManager.toXmlFile(new RunningEventsXmlSource(this), file);	
	}

	/**
	 * @return The completed events (events not in INITIAL or RUNNING status).
	 */
	public synchronized ListMap<EventInfo> getCompletedEvents() {
		ListMap<EventInfo> completedEventInfos = new ArrayListMap<EventInfo>();
		// Nested synchronized calls reuse the same monitor, which the thread already holds.
		ListMap<EventInfo> snapshot = getEventInfosSnapshot();	
		for (EventInfo eventInfo : snapshot) {
			if (eventInfo.getStatus() != EventStatus.INITIAL &&
					eventInfo.getStatus() != EventStatus.RUNNING) {
				completedEventInfos.add(eventInfo);
			}
		}
		return completedEventInfos;
	}
	
	/**
	 * Remove the event infos from the list.
	 * @param eventInfosToRemove The list of event infos to remove.
	 */
	public synchronized void removeEventInfos(ListMap<EventInfo> eventInfosToRemove) {
		for (EventInfo eventInfoToRemove : eventInfosToRemove) {
			// Removal goes by id, so events registered after the completed list was built stay in
			// the list.
			this.eventInfos.removeById(eventInfoToRemove.getId());
		}
	}

}
