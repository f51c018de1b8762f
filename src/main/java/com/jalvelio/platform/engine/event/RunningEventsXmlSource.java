package com.jalvelio.platform.engine.event;

import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.core.runtime.event.EventXmlSource;
import com.jalvelio.platform.util.ListMap;

/**
 * Running event source to persist on XML.
 */
class RunningEventsXmlSource implements EventXmlSource {

	/**
	 * The running events.
	 */
	private RunningEvents runningEvents;
	
	/**
	 * A temporary snapshot of the event infos list.
	 */
	private ListMap<EventInfo> eventInfosSnapshot;	
	
	public RunningEventsXmlSource(RunningEvents runningEvents) {
		this.runningEvents = runningEvents;
		this.eventInfosSnapshot = null;
	}

	/**
	 * Init the event infos snapshot.
	 */
	private void initEventInfosSnapshot() {
		// The snapshot is taken on the first read and then reused, so the count and the indexed
		// reads of one save see the same list even if events are added meanwhile.
		if (eventInfosSnapshot == null) {
			this.eventInfosSnapshot = runningEvents.getEventInfosSnapshot();
		}	
	}
	
	@Override
	public EventInfo getEvent(int index) {
		initEventInfosSnapshot();
		return eventInfosSnapshot.get(index);
	}

	@Override
	public int getEventCount() {
		initEventInfosSnapshot();
		return eventInfosSnapshot.size();
	}

	@Override
	public void addEvent(EventInfo eventInfo) {
		// During loading, parsed events go straight into the running list, not into the snapshot.
		runningEvents.addEventInfo(eventInfo);
	}

	@Override
	public String getXmlTag() {
		return "Events";
	}

}
