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
     * @param showWeekNumbers Ignored; this panel shows no week numbers.
     */
    public static DatePanel createDatePanel(boolean showWeekNumbers) {
        return new DatePanel();
    }

}
