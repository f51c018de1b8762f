/*
 * Stand-in for the NachoCalendar library (net.sf.nachocalendar), which no package registry
 * serves. Only the factory method the project calls is here: createDatePanel(boolean), used by
 * DateSelectionDialog.
 */
package net.sf.nachocalendar;

import net.sf.nachocalendar.components.DatePanel;

public class CalendarFactory {

    private CalendarFactory() {
    }

    /**
     * The flag is not used by this stand-in.
     */
    public static DatePanel createDatePanel(boolean flag) {
        return new DatePanel();
    }

}
