/*
 * Presents a ListMap of event headers as a four-column Swing table showing status, time, source
 * and name. Each row is read from the list only when the table asks for a cell, so the view shows
 * the list's contents at that moment. The model itself sends no change notifications.
 */
package com.jalvelio.platform.app.events;

import com.jalvelio.platform.core.runtime.EventHeader;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.util.ListMap;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

class EventHeadersTableModel extends AbstractTableModel {

    /**
     * The model keeps the list it is given without copying it. Row count and cells are read from
     * it on every call.
     */
    private ListMap<EventHeader> eventHeaders;
    
    public EventHeadersTableModel(ListMap<EventHeader> eventHeaders) {
        this.eventHeaders = eventHeaders;        
    }
        
    @Override
    public int getColumnCount() {
        // This must match the cases in the three switches below. A column without a case gets null
        // for its class, name and value.
        return 4;
    }

    @Override
    public int getRowCount() {
        return eventHeaders.size();
    }
    
    /**
     * JTable picks a default renderer by column class, so returning Date.class makes time values
     * display as dates rather than as plain toString text.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex) {
            case 0:
                return EventStatus.class;
            case 1:
                return Date.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        switch(column) {
            case 0:
                 return "Status";
            case 1:
                 return "Hora";
            case 2:
                return "Modelo";
            case 3:
                return "Nome";
            default:
                return null;
        }
    }        

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is passed straight to the list, so a row index outside the list's current size
        // fails there.
        EventHeader eventHeader = eventHeaders.get(rowIndex);
        switch(columnIndex) {
            case 0:
                return eventHeader.getStatus();
            case 1:
                return eventHeader.getTime();
            case 2:
                return eventHeader.getSource();
            case 3:
                return eventHeader.getName();
            default:
                return null;
        }
    }    
}
