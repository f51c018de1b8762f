/*
 * Holds one serializable picture record: a key value, a date and a list of filter ids; the filter
 * list is non-null after either constructor, while key and date may be null.
 */
package com.jalvelio.platform.core.runtime.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PictureInfo implements Serializable{
        private Object keyValue;
        private Date date;
        private List<String> filterIds;

        public PictureInfo() {
            keyValue = null;
            date = null;
            filterIds = new ArrayList<String>();
        }

        /**
         * Copies filterIds into a new ArrayList, so later changes to the caller's collection are
         * not seen; a null collection throws NullPointerException.
         */
        public PictureInfo(Object keyValue, Date date, Collection<String> filterIds) {
            this.keyValue = keyValue;
            this.date = date;
            this.filterIds = new ArrayList<String>(filterIds);
        }
        
        
        public Object getKeyValue() {
            return keyValue;
        }

        public Date getDate() {
            return date;
        }

        /**
         * Returns the live internal list; with no setter, callers change filter ids through it.
         */
        public List<String> getFilterIds() {
            return filterIds;
        }       

        public void setKeyValue(Object keyValue) {
            this.keyValue = keyValue;
        }

        public void setDate(Date date) {
            this.date = date;
        }        
    }
