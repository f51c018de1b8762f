/*
 * Indexed, appendable event container that EventXmlProvider treats as an XML parent with its own
 * tag.
 */
package com.jalvelio.platform.core.runtime.event;

import com.jalvelio.platform.core.runtime.EventInfo;

public interface EventXmlSource {
    
    int getEventCount();
    EventInfo getEvent(int index);
    void addEvent(EventInfo newEvent);

    String getXmlTag();
    
}
