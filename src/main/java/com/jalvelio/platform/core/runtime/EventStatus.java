/*
 * Lists the states an event or process can be in. Each constant prints as localized text from
 * CoreBundle, looked up under "EventStatus." plus the constant's name, instead of printing the
 * constant name. Because toString returns translated text, code that needs a stable identifier
 * should use name() rather than toString().
 */
package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Event/Process status.
 */
@ClassId("EventStatus")
public enum EventStatus {

    INITIAL {
    	
        // Each constant fetches its text once, when the enum is initialized, and keeps it in a
        // final field. A later change to the bundle or the locale therefore does not change what
        // toString returns.
        private final String text = CoreBundle.getString("EventStatus.INITIAL");

        @Override
        public String toString() {
            return text;
        }
        
    },
    
    RUNNING {
    	
        private final String text = CoreBundle.getString("EventStatus.RUNNING");

        @Override
        public String toString() {
            return text;
        }
        
    },
    
    SUCCESS {
    	
        private final String text = CoreBundle.getString("EventStatus.SUCCESS");

        @Override
        public String toString() {
            return text;
        }
        
    },

    WARNING {
    	
        private final String text = CoreBundle.getString("EventStatus.WARNING");

        @Override
        public String toString() {
            return text;
        }
        
    },
    
    CANCELED {
    	
        private final String text = CoreBundle.getString("EventStatus.CANCELED");

        @Override
        public String toString() {
            return text;
        }
        
    },
    
    CANCELING {

    	private final String text = CoreBundle.getString("EventStatus.CANCELING");

        @Override
        public String toString() {
            return text;
        }
        
    },
    
    ERROR {
    
    	private final String text = CoreBundle.getString("EventStatus.ERROR");

        @Override
        public String toString() {
            return text;
        }
        
    },

    INCONSISTENT {
    
    	private final String text = CoreBundle.getString("EventStatus.INCONSISTENT");

        @Override
        public String toString() {
            return text;
        }
        
    };
    
}
