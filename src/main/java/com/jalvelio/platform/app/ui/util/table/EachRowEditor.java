/*
 * Forwards every cell-editor call to the editor chosen for a row, using a shared text-field editor
 * for rows that have none. The choice is held in the editor field and changes at two points.
 * isCellEditable picks from the mouse position or the selected row, and
 * getTableCellEditorComponent picks from the row that JTable passes. Every other call goes to
 * whichever editor was picked last.
 */
package com.jalvelio.platform.app.ui.util.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Editor de coluna que delega a um editor por linha. A linha vem do evento do mouse ou da linha
 * selecionada; linhas sem editor usam um editor de texto.
 */
public class EachRowEditor implements TableCellEditor {

    private final JTable table;

    /**
     * Keyed by the row index given to setEditorAt, which is matched against the row indices that
     * JTable passes and reports.
     */
    private final Map<Integer, TableCellEditor> editors = new HashMap<Integer, TableCellEditor>();

    private final TableCellEditor defaultEditor = new DefaultCellEditor(new JTextField());

    private TableCellEditor editor;

    public EachRowEditor(JTable table) {
        this.table = table;
        this.editor = defaultEditor;
    }

    public void setEditorAt(int row, TableCellEditor editor) {
        // An editor added after addCellEditorListener misses that listener, because listeners are
        // attached only to the editors present at that call.
        editors.put(row, editor);
    }

    private void selectEditor(int row) {
        editor = editors.get(row);
        if (editor == null) {
            editor = defaultEditor;
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        selectEditor(row);
        return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        return editor.getCellEditorValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            // rowAtPoint returns -1 outside any row, and unless an editor was set for -1 the
            // default editor is chosen.
            selectEditor(table.rowAtPoint(((MouseEvent) anEvent).getPoint()));
        } else if (table.getSelectedRow() >= 0) {
            selectEditor(table.getSelectedRow());
        }
        return editor.isCellEditable(anEvent);
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return editor.shouldSelectCell(anEvent);
    }

    @Override
    public boolean stopCellEditing() {
        return editor.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        editor.cancelCellEditing();
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        defaultEditor.addCellEditorListener(l);
        for (TableCellEditor rowEditor : editors.values()) {
            rowEditor.addCellEditorListener(l);
        }
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        defaultEditor.removeCellEditorListener(l);
        for (TableCellEditor rowEditor : editors.values()) {
            rowEditor.removeCellEditorListener(l);
        }
    }

}
