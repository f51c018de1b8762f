/*
 * Stand-in for NachoCalendar's DatePanel (net.sf.nachocalendar.components), which no package
 * registry serves. A small month grid with previous/next month buttons; only setDate(Date) and
 * getDate(), the members DateSelectionDialog calls, are offered.
 */
package net.sf.nachocalendar.components;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class DatePanel extends JPanel {

    private final Calendar calendar = Calendar.getInstance();

    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);

    private final JPanel daysPanel = new JPanel(new GridLayout(0, 7));

    public DatePanel() {
        super(new BorderLayout());
        JButton previous = new JButton("<");
        previous.setMargin(new Insets(0, 4, 0, 4));
        previous.addActionListener(e -> moveMonth(-1));
        JButton next = new JButton(">");
        next.setMargin(new Insets(0, 4, 0, 4));
        next.addActionListener(e -> moveMonth(1));
        JPanel header = new JPanel(new BorderLayout());
        header.add(previous, BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);
        add(header, BorderLayout.NORTH);
        add(daysPanel, BorderLayout.CENTER);
        refresh();
    }

    public void setDate(Date date) {
        calendar.setTime(date);
        refresh();
    }

    public Date getDate() {
        return calendar.getTime();
    }

    private void moveMonth(int amount) {
        calendar.add(Calendar.MONTH, amount);
        refresh();
    }

    private void refresh() {
        String[] monthNames = DateFormatSymbols.getInstance().getMonths();
        monthLabel.setText(monthNames[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));
        daysPanel.removeAll();
        String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (calendar.getFirstDayOfWeek() - 1 + i) % 7 + 1;
            daysPanel.add(new JLabel(dayNames[dayOfWeek].substring(0, 1).toUpperCase(), SwingConstants.CENTER));
        }
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int blanks = (first.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            daysPanel.add(new JLabel());
        }
        ButtonGroup group = new ButtonGroup();
        int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            final int thisDay = day;
            JToggleButton button = new JToggleButton(Integer.toString(day), day == selectedDay);
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(e -> calendar.set(Calendar.DAY_OF_MONTH, thisDay));
            group.add(button);
            daysPanel.add(button);
        }
        daysPanel.revalidate();
        daysPanel.repaint();
    }

}
