/*
 * Keeps a view order for a table. It filters the model rows through an optional RowFilter, sorts
 * them by up to three sort keys, and stores a view-to-model map and a model-to-view map that the
 * convert methods read. The model is reached only through a ModelWrapper, which a subclass must
 * set before use, since almost every method dereferences it. Sorting runs on the calling thread.
 * cancelSort raises a volatile flag that the filter loop and the comparator check, throwing an
 * internal exception that abandons the work. A finished order is swapped in and announced on the
 * event thread.
 */
package com.jalvelio.platform.app.ui.util.table;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Ordenador de linhas no contrato do DefaultRowSorter cuja ordenação pode ser cancelada por
 * {@link #cancelSort()}, chamado de outra thread enquanto a ordenação roda. Uma ordenação
 * cancelada mantém a ordem e as chaves anteriores.
 * <p>
 * Quando a ordenação roda fora da thread de eventos, a nova ordem é aplicada e notificada na
 * thread de eventos.
 */
public class CancellableRowSorter<M extends TableModel, I> extends RowSorter<M> {

    /**
     * Acesso do ordenador ao modelo: valores, contagens e identificador de cada linha.
     */
    protected abstract static class ModelWrapper<M, I> {

        public abstract M getModel();

        public abstract int getColumnCount();

        public abstract int getRowCount();

        public abstract Object getValueAt(int row, int column);

        /**
         * Null becomes the empty string, so columns compared as text never reach the null-ordering
         * branch in the comparator.
         */
        public String getStringValueAt(int row, int column) {
            Object value = getValueAt(row, column);
            return (value == null) ? "" : value.toString();
        }

        public abstract I getIdentifier(int row);
    }

    /** Lançada dentro da comparação para interromper uma ordenação cancelada. */
    private static class SortCancelledException extends RuntimeException {
    }

    /**
     * toggleSortOrder keeps at most this many keys, and the oldest key falls off the end.
     */
    private static final int MAX_SORT_KEYS = 3;

    private ModelWrapper<M, I> modelWrapper;

    private List<SortKey> sortKeys = Collections.emptyList();

    /**
     * Created on the first setSortable call and sized to the column count at that moment. Null
     * means every column is sortable, and modelStructureChanged resets it to null.
     */
    private boolean[] unsortable;

    private RowFilter<? super M, ? super I> rowFilter;

    /** Ordem da visão: índice do modelo por linha da visão; null é a ordem do modelo. */
    private int[] viewToModel;

    /**
     * Inverse of viewToModel, with one slot per model row and -1 for rows the filter dropped. It
     * is null whenever viewToModel is null.
     */
    private int[] modelToView;

    /**
     * Volatile so that a write from another thread is seen by the checks inside the sorting
     * thread.
     */
    private volatile boolean cancelled;

    /**
     * Setting the wrapper also clears the keys, the sortable flags and the order through
     * modelStructureChanged.
     */
    protected final void setModelWrapper(ModelWrapper<M, I> modelWrapper) {
        this.modelWrapper = modelWrapper;
        modelStructureChanged();
    }

    protected final ModelWrapper<M, I> getModelWrapper() {
        return modelWrapper;
    }

    @Override
    public M getModel() {
        return modelWrapper.getModel();
    }

    /**
     * Comparador da coluna. Por padrão nenhum: a coluna é comparada pelo texto com um Collator.
     */
    public Comparator<?> getComparator(int column) {
        return null;
    }

    /**
     * When true, values are read through getStringValueAt, and whatever comparator is used
     * receives those strings.
     */
    protected boolean useToString(int column) {
        return getComparator(column) == null;
    }

    public void setSortable(int column, boolean sortable) {
        if (unsortable == null) {
            unsortable = new boolean[modelWrapper.getColumnCount()];
        }
        // A column past the array length throws ArrayIndexOutOfBoundsException. The array is not
        // resized until modelStructureChanged clears it.
        unsortable[column] = !sortable;
    }

    private boolean isSortable(int column) {
        return unsortable == null || !unsortable[column];
    }

    /**
     * Interrompe a ordenação em andamento, que mantém a ordem anterior.
     */
    public void cancelSort() {
        cancelled = true;
    }

    @Override
    public List<? extends SortKey> getSortKeys() {
        return sortKeys;
    }

    @Override
    public void setSortKeys(List<? extends SortKey> keys) {
        List<SortKey> oldSortKeys = sortKeys;
        // The copy is unmodifiable, so later changes to the caller's list do not change the keys.
        // List equality is element by element, so reissuing equal keys neither fires nor sorts.
        List<SortKey> newSortKeys = (keys == null) ? Collections.<SortKey>emptyList()
            : Collections.unmodifiableList(new ArrayList<SortKey>(keys));
        if (!newSortKeys.equals(oldSortKeys)) {
            sortKeys = newSortKeys;
            // Listeners hear of the new keys before sorting begins. If the sort is then cancelled,
            // the block below restores the old keys and announces them again.
            fireSortOrderChanged();
            if (!sort()) {
                // Cancelada: volta às chaves da ordem que continua valendo e avisa o cabeçalho,
                // sem passar pelas sobrescritas de fireSortOrderChanged.
                sortKeys = oldSortKeys;
                runOnEventThread(new Runnable() {
                    @Override
                    public void run() {
                        CancellableRowSorter.super.fireSortOrderChanged();
                    }
                });
            }
        }
    }

    @Override
    public void toggleSortOrder(int column) {
        if (!isSortable(column)) {
            return;
        }
        List<SortKey> keys = new ArrayList<SortKey>(sortKeys);
        int index = 0;
        // Stops at the existing key for this column, or at keys.size() when the column has no key.
        while (index < keys.size() && keys.get(index).getColumn() != column) {
            index++;
        }
        SortOrder sortOrder = SortOrder.ASCENDING;
        if (index < keys.size()) {
            // With keys [(2,ASC),(0,DESC)], toggling column 2 gives [(2,DESC),(0,DESC)], and
            // toggling column 1 gives [(1,ASC),(2,ASC),(0,DESC)]. An existing DESCENDING or
            // UNSORTED key turns into ASCENDING.
            if (keys.get(index).getSortOrder() == SortOrder.ASCENDING) {
                sortOrder = SortOrder.DESCENDING;
            }
            keys.remove(index);
        }
        keys.add(0, new SortKey(column, sortOrder));
        if (keys.size() > MAX_SORT_KEYS) {
            // This is a view of the local copy, and setSortKeys copies it again.
            keys = keys.subList(0, MAX_SORT_KEYS);
        }
        setSortKeys(keys);
    }

    public void setRowFilter(RowFilter<? super M, ? super I> filter) {
        rowFilter = filter;
        // The return value is not used here, and a cancelled run leaves the previous order
        // visible.
        sort();
    }

    /**
     * Filtra e ordena todas as linhas do modelo.
     *
     * @return false se a ordenação foi cancelada; nesse caso a ordem anterior é mantida.
     */
    private boolean sort() {
        // The flag is cleared at the start, so a cancelSort made before this line has no effect on
        // this run.
        cancelled = false;
        int rowCount = modelWrapper.getRowCount();
        int[] newViewToModel = null;
        int[] newModelToView = null;
        // With no keys and no filter, both maps are published as null, which means identity order
        // over all model rows.
        if (!sortKeys.isEmpty() || rowFilter != null) {
            Integer[] rows;
            try {
                rows = filterRows(rowCount);
                if (!sortKeys.isEmpty()) {
                    Arrays.sort(rows, createRowComparator());
                }
            } catch (SortCancelledException ex) {
                return false;
            }
            newViewToModel = new int[rows.length];
            newModelToView = new int[rowCount];
            // With 4 model rows, a filter keeping rows 1 and 3, and a sort giving [3,1], the
            // result is viewToModel [3,1] and modelToView [-1,1,-1,0].
            Arrays.fill(newModelToView, -1);
            for (int i = 0; i < rows.length; i++) {
                newViewToModel[i] = rows[i];
                newModelToView[rows[i]] = i;
            }
        }
        // The order is published even when it equals the previous one.
        publishOrder(newViewToModel, newModelToView);
        return true;
    }

    private Integer[] filterRows(int rowCount) {
        List<Integer> rows = new ArrayList<Integer>(rowCount);
        // One entry is reused for every row by moving its row field, so a filter must not keep a
        // reference to it.
        RowEntry entry = new RowEntry();
        for (int row = 0; row < rowCount; row++) {
            if (cancelled) {
                throw new SortCancelledException();
            }
            entry.row = row;
            if (rowFilter == null || rowFilter.include(entry)) {
                rows.add(row);
            }
        }
        return rows.toArray(new Integer[rows.size()]);
    }

    @SuppressWarnings("unchecked")
    private Comparator<Integer> createRowComparator() {
        final List<SortKey> keys = sortKeys;
        // Comparators are resolved once per sort, not once per comparison.
        final Comparator<Object>[] comparators = new Comparator[keys.size()];
        final boolean[] toString = new boolean[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            int column = keys.get(i).getColumn();
            comparators[i] = (Comparator<Object>) getComparator(column);
            toString[i] = useToString(column);
            if (comparators[i] == null) {
                // Falls back to a Collator for the default locale, which compares the strings that
                // getStringValueAt returns.
                comparators[i] = Collator.getInstance();
            }
        }
        return new Comparator<Integer>() {
            @Override
            public int compare(Integer row1, Integer row2) {
                // The flag is checked on every comparison, so a cancel takes effect mid-sort.
                // Arrays.sort lets the exception through to sort().
                if (cancelled) {
                    throw new SortCancelledException();
                }
                for (int i = 0; i < keys.size(); i++) {
                    SortOrder sortOrder = keys.get(i).getSortOrder();
                    // UNSORTED keys take no part in the comparison.
                    if (sortOrder == SortOrder.UNSORTED) {
                        continue;
                    }
                    int column = keys.get(i).getColumn();
                    Object value1 = toString[i] ? modelWrapper.getStringValueAt(row1, column)
                        : modelWrapper.getValueAt(row1, column);
                    Object value2 = toString[i] ? modelWrapper.getStringValueAt(row2, column)
                        : modelWrapper.getValueAt(row2, column);
                    int result;
                    // Nulos antes dos demais valores, como no DefaultRowSorter.
                    if (value1 == null) {
                        // Nulls can only reach here from columns read through getValueAt.
                        result = (value2 == null) ? 0 : -1;
                    } else if (value2 == null) {
                        result = 1;
                    } else {
                        result = comparators[i].compare(value1, value2);
                    }
                    if (result != 0) {
                        // Negation reverses the whole result, so a result of 1 becomes -1 and
                        // nulls go last in a descending column.
                        return (sortOrder == SortOrder.DESCENDING) ? -result : result;
                    }
                }
                // Rows tied on every key keep model order, so rows 5 and 2 give 2 first. Indices
                // are never negative, so the subtraction cannot overflow.
                return row1 - row2;
            }
        };
    }

    /**
     * Aplica a nova ordem e notifica os ouvintes na thread de eventos.
     */
    private void publishOrder(final int[] newViewToModel, final int[] newModelToView) {
        Runnable publish = new Runnable() {
            @Override
            public void run() {
                // The previous map is handed to fireRowSorterChanged so that listeners can
                // translate old view indices.
                int[] lastViewToModel = viewToModel;
                viewToModel = newViewToModel;
                modelToView = newModelToView;
                fireRowSorterChanged(lastViewToModel);
            }
        };
        runOnEventThread(publish);
    }

    /**
     * On the event thread the task runs at once, so a sort there publishes synchronously. From any
     * other thread it is queued, and until it runs the convert methods keep returning the old
     * order.
     */
    private static void runOnEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * A filter's view of one model row, whose row index is set by filterRows before each include
     * call.
     */
    private class RowEntry extends RowFilter.Entry<M, I> {

        private int row;

        @Override
        public M getModel() {
            return modelWrapper.getModel();
        }

        @Override
        public int getValueCount() {
            return modelWrapper.getColumnCount();
        }

        @Override
        public Object getValue(int index) {
            return modelWrapper.getValueAt(row, index);
        }

        @Override
        public String getStringValue(int index) {
            return modelWrapper.getStringValueAt(row, index);
        }

        @Override
        public I getIdentifier() {
            return modelWrapper.getIdentifier(row);
        }
    }

    @Override
    public int convertRowIndexToModel(int index) {
        if (viewToModel == null) {
            if (index < 0 || index >= getModelRowCount()) {
                throw new IndexOutOfBoundsException("Invalid index");
            }
            return index;
        }
        // Once an order exists, an out-of-range index fails with ArrayIndexOutOfBoundsException
        // from the array instead of the message above.
        return viewToModel[index];
    }

    @Override
    public int convertRowIndexToView(int index) {
        if (modelToView == null) {
            if (index < 0 || index >= getModelRowCount()) {
                throw new IndexOutOfBoundsException("Invalid index");
            }
            return index;
        }
        // Returns -1 for a model row that the filter hid.
        return modelToView[index];
    }

    @Override
    public int getViewRowCount() {
        return (viewToModel == null) ? getModelRowCount() : viewToModel.length;
    }

    @Override
    public int getModelRowCount() {
        return modelWrapper.getRowCount();
    }

    @Override
    public void modelStructureChanged() {
        // Keys, flags and maps are cleared without firing sortOrderChanged. A sort runs only when
        // a filter is set, so that filtered rows stay hidden.
        sortKeys = Collections.emptyList();
        unsortable = null;
        viewToModel = null;
        modelToView = null;
        if (rowFilter != null) {
            sort();
        }
    }

    @Override
    public void allRowsChanged() {
        // Insertions, deletions and full changes all go through rowsChanged.
        rowsChanged();
    }

    @Override
    public void rowsInserted(int firstRow, int endRow) {
        rowsChanged();
    }

    @Override
    public void rowsDeleted(int firstRow, int endRow) {
        rowsChanged();
    }

    /**
     * Como no DefaultRowSorter com sortsOnUpdates desligado, a ordem não muda quando linhas são
     * alteradas.
     */
    @Override
    public void rowsUpdated(int firstRow, int endRow) {
    }

    @Override
    public void rowsUpdated(int firstRow, int endRow, int column) {
    }

    private void rowsChanged() {
        // With identity order nothing is stored, and the new row count already shows through
        // getModelRowCount, so only a stored order needs rebuilding.
        if (viewToModel != null) {
            sort();
        }
    }

}
