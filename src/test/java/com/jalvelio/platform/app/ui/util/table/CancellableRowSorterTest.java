/*
 * Exercises cancellation in CancellableRowSorter. A sort starts on a worker thread over a slow
 * comparator, and the test thread cancels it once the first comparison has run. The sort is then
 * repeated on the event dispatch thread with the delay switched off. SlowSorter's latch and slow
 * flag are the state shared between the sorting threads and the test thread.
 */
package com.jalvelio.platform.app.ui.util.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class CancellableRowSorterTest {

    /** Sorter over one Integer column whose comparisons take 2 ms each, as a long sort. */
    private static class SlowSorter extends CancellableRowSorter<DefaultTableModel, Integer> {

        /**
         * Released by the first comparison, so cancelSort is only called once a sort is really
         * under way.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Volatile so the sort on the event dispatch thread sees the switch made by the test
         * thread.
         */
        volatile boolean slow = true;

        SlowSorter(final DefaultTableModel model) {
            setModelWrapper(new ModelWrapper<DefaultTableModel, Integer>() {
                public DefaultTableModel getModel() { return model; }
                public int getColumnCount() { return model.getColumnCount(); }
                public int getRowCount() { return model.getRowCount(); }
                public Object getValueAt(int row, int column) { return model.getValueAt(row, column); }
                public Integer getIdentifier(int row) { return row; }
            });
        }

        @Override
        public Comparator<?> getComparator(int column) {
            return (Integer a, Integer b) -> {
                started.countDown();
                if (slow) {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                return a.compareTo(b);
            };
        }
    }

    /**
     * cancelSort from another thread stops a running sort, which keeps the previous order and keys;
     * the next sort runs in full.
     */
    @Test
    void cancelStopsRunningSortAndKeepsOrder() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[] { "n" }, 0);
        // Values run from 3000 down to 1, so an ascending sort fully reverses the rows.
        for (int i = 0; i < 3000; i++) {
            model.addRow(new Object[] { 3000 - i });
        }
        SlowSorter sorter = new SlowSorter(model);

        Thread worker = new Thread(() -> sorter.toggleSortOrder(0));
        worker.start();
        // Waits up to 10 seconds for the first comparison; a timeout returns false and fails the
        // test.
        assertTrue(sorter.started.await(10, TimeUnit.SECONDS));
        sorter.cancelSort();
        worker.join(5000);
        assertFalse(worker.isAlive(), "the sort did not stop on cancel");
        // A cancelled sort leaves no sort keys and the unsorted order, so view row 0 is still
        // model row 0.
        assertTrue(sorter.getSortKeys().isEmpty());
        assertEquals(0, sorter.convertRowIndexToModel(0));

        sorter.slow = false;
        SwingUtilities.invokeAndWait(() -> sorter.toggleSortOrder(0));
        // Value 1 sits at model row 2999 (i = 2999 gives 3000 - 2999) and comes first; 3000 sits
        // at model row 0 and comes last.
        assertEquals(2999, sorter.convertRowIndexToModel(0));
        assertEquals(0, sorter.convertRowIndexToModel(2999));
    }

}
