/*
 * Shows one element's field values as a tree table with field, value and type columns. The
 * constructor stores the field list and data record, then init builds a tree of FieldValue nodes
 * under a hidden root and wraps it in ElementTreeTableModel for a JTreeTable. Each nested field is
 * hung under its nearest ancestor that already has a node, and no children are added under an
 * OBJECT field whose value is null. The tree renderer picks an icon and font per node, and the
 * value column is formatted by ElementFieldValueFormatter. The selection getters map a single
 * selected row back to its FieldValue.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.treetable.AbstractTreeTableModel;
import com.jalvelio.platform.app.ui.util.treetable.JTreeTable;
import com.jalvelio.platform.app.ui.util.treetable.TreeTableModel;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree element view panel.
 */
class TreeElementViewPanel extends ElementViewPanel {

    /** Field value. */
    private static class FieldValue {

        /** Field value for the root field. */
        public FieldValue() {
            // A null field is what marks this node as the root; isRoot and toString both test for
            // it.
            field = null;
            value = null;
            children = new ArrayList<>();
        }

        /** Field value for the specified field and value. */
        public FieldValue(ElementField field, Object value) {
            // Rejecting null keeps the no-argument constructor as the only way to make a root
            // node.
            if (field == null) {
                throw new IllegalArgumentException("The field cannot be null.");
            }
            this.field = field;
            this.value = value;
            children = new ArrayList<>();
        }

        /**
         * Identifies if this is a field value for the root field.
         * @return Return <code>true</code> if this is a field
         *     value for the root field or <code>false</code>
         *     othewrise.
         */
        public boolean isRoot() {
            return field == null;
        }

        /**
         * Returns the field.
         * @return Return the field or <code>null</code> if this
         *     is a field value for the root field.
         */
        public ElementField getField() {
            return field;
        }

        /**
         * Returns the value.
         * @return Returns the value.
         */
        public Object getValue() {
            return value;
        }

        /**
         * Returns a list of children field values.
         * @return Returns a list of children field values.
         */
        public List<FieldValue> getChildren() {
            return children;
        }

        @Override
        public String toString() {
            // The tree renderer draws this text as the row label, so nested fields show only the
            // last part of their name and top-level fields show their full name.
            if (isRoot()) {
                return "Root";
            } else if (field.getParentField() != null) {
                return NodeUtil.getLastNamePart(field.getName());
            } else {
                return  field.getName();
            }
        }

        private ElementField field;

        private Object value;

        /**
         * Filled by init while the tree is built; the model then reads it for child counts and
         * lookups by index.
         */
        private List<FieldValue> children;

    }

    /** Element tree table model. */
    private static class ElementTreeTableModel extends AbstractTreeTableModel implements TreeTableModel {

        /** Column names. */
        private static final String[] columnNames = {
            "Campo", "Valor", "Tipo"
        };

        /** Column types. */
        private static final Class[] columnTypes = {
            TreeTableModel.class, String.class, String.class
        };

        /**
         * The root passed here is the hidden FieldValue from init, whose children are the
         * top-level fields.
         */
        public ElementTreeTableModel(Object root) {
            super(root);
        }

        @Override
        public Object getChild(Object parent, int index) {
            FieldValue fieldValue = (FieldValue) parent;
            return fieldValue.getChildren().get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            FieldValue fieldValue = (FieldValue) parent;
            return fieldValue.getChildren().size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return columnTypes[columnIndex];
        }

        /**
         * The root yields null in every column. Column 0 also yields null, since its class is
         * TreeTableModel and it carries the tree. Column 1 hides OBJECT values because their
         * content appears as child rows. Column 2 returns the FieldType itself.
         */
        @Override
        public Object getValueAt(Object node, int column) {
            FieldValue fieldValue = (FieldValue) node;
            if (!fieldValue.isRoot()) {
                if (column == 1) {
                    if (fieldValue.getField().getFieldType() != FieldType.OBJECT) {
                        return fieldValue.getValue();
                    } else {
                        return null;
                    }
                } else if (column == 2) {
                    return fieldValue.getField().getFieldType();
                }
            }
            return null;
        }

    }

    /** Element tree table renderer. */
    private class ElementTreeTableRenderer extends DefaultTreeCellRenderer {

        public ElementTreeTableRenderer() {
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {

            // The super call sets the text, colours and default icons first, so the settings below
            // override them. It also resets the foreground on each call, so the grey set below
            // affects only the current row.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            // The fonts are cached on first use so that the bold font is derived from the
            // renderer's own plain font.
            if (plainFont == null) {
                plainFont = getFont();
                boldFont = plainFont.deriveFont(Font.BOLD);
            }

            FieldValue fieldValue = (FieldValue) value;
            if (!fieldValue.isRoot()) {
                ElementField field = fieldValue.getField();
                // A link field with a linked element shows that element's icon in bold. If no
                // value is stored, it is also greyed. A link field without a linked element is
                // drawn like any other field.
                if (field instanceof LinkField) {
                    LinkField elementRefField = (LinkField) field;
                    if (elementRefField.getLinkedElement() != null) {
                        setIcon(elementRefField.getLinkedElement().getIcon(IconType.SMALL));
                        setFont(boldFont);
                        if (fieldValue.getValue() == null) {
                            setForeground(Color.LIGHT_GRAY);
                        }
                    } else {
                        setIcon(field.getIcon(IconType.SMALL));
                        setFont(plainFont);
                    }
                } else {
                    setIcon(field.getIcon(IconType.SMALL));
                    setFont(plainFont);
                }
            } else {
                // The root keeps the default icon; it only needs its font reset, because the
                // renderer instance is reused across rows.
                setFont(plainFont);
            }

            return this;
        }

        private Font plainFont = null;

        private Font boldFont = null;

    }

    /** Element table cell renderer. */
    private class ElementTableCellRenderer extends DefaultTableCellRenderer
            implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Only the value column is reformatted. The table row index is looked up in the tree
            // to get the row's FieldValue, so the formatter receives the field along with the raw
            // cell value.
            if (column == 1) {
                JTreeTable treeTable = (JTreeTable) table;
                FieldValue fieldValue =
                    (FieldValue) treeTable.getTree().getPathForRow(row).getLastPathComponent();
                setText(ElementFieldValueFormatter.getText(fieldValue.getField(), value));
            }

            return this;
        }

    }

    /**
     * Creates the form.
     * @param listener Listener.
     * @param fields Element fields.
     * @param data Data value.
     * @throws AppException Exception thrown if an error occurs.
     */
    public TreeElementViewPanel(ElementViewPanel.ElementViewListener listener, ListMap<ElementField> fields,
            MemoryData data)
    throws AppException {
        // Fields and data must be stored before init reads them, and initComponents must set the
        // BorderLayout before init adds the scroll pane at CENTER.
        super(listener);
        this.fields = fields;
        this.data = data;
        initComponents();
        init();
    }

    /**
     * Initialize view panel.
     * @throws AppException Exception thrown if an error occurs.
     */
    private void init() throws AppException {
        try {
            if (data != null) {

                // Only fields that actually got a node are put in this map, which lets the
                // ancestor walk below skip over fields that were left out.
                Map<ElementField, FieldValue> fieldValuesByField = new HashMap<>();
                FieldValue rootFieldValue = new FieldValue();
                for (ElementField field : fields) {
                    if (field.getParentField() == null) {
                        FieldValue newFieldValue = new FieldValue(field, data.getFieldValue(field));
                        fieldValuesByField.put(field, newFieldValue);
                        rootFieldValue.getChildren().add(newFieldValue);
                    } else {
                        ElementField parentField = field.getParentField();
                        FieldValue parentFieldValue = null;
                        // The loop walks up the parent chain until an ancestor with a node is
                        // found, falling back to the root. For example, if OBJECT field a is null,
                        // then a.b is left out. For a.b.c the lookup of a.b gives null, the walk
                        // moves to a, finds a's node, and the check below leaves a.b.c out as
                        // well. A parent is found only if it appears earlier in the field list
                        // than its children.
                        while (parentFieldValue == null) {
                            if (parentField == null) {
                                parentFieldValue = rootFieldValue;
                                break;
                            }
                            parentFieldValue = fieldValuesByField.get(parentField);
                            parentField = parentField.getParentField();
                        }
                        // A child is added under the root, under a non-OBJECT parent, or under an
                        // OBJECT parent with a non-null value. It is skipped only when the parent
                        // is an OBJECT whose value is null.
                        if (parentFieldValue.isRoot()
                                || parentFieldValue.getField().getFieldType() != FieldType.OBJECT
                                || (parentFieldValue.getField().getFieldType() == FieldType.OBJECT
                                    && parentFieldValue.getValue() != null)) {
                            FieldValue newFieldValue = new FieldValue(field, data.getFieldValue(field));
                            fieldValuesByField.put(field, newFieldValue);
                            parentFieldValue.getChildren().add(newFieldValue);
                        }
                    }
                }

                treeTableModel = new ElementTreeTableModel(rootFieldValue);

                jTreeTable = new JTreeTable(treeTableModel);
                jTreeTable.setColumnSelectionAllowed(true);
                // The root is hidden so top-level fields show as first-level rows. Root handles
                // give those rows their own expand controls.
                jTreeTable.getTree().setRootVisible(false);
                jTreeTable.getTree().setShowsRootHandles(true);
                jTreeTable.getTree().setCellRenderer(new ElementTreeTableRenderer());
                // A toggle click count of zero stops mouse clicks on a row from expanding or
                // collapsing it; the handles still do.
                jTreeTable.getTree().setToggleClickCount(0);
                jTreeTable.getColumnModel().getColumn(1).setCellRenderer(new ElementTableCellRenderer());

                JScrollPane scrollPane = GuiBuilder.createScrollPane(jTreeTable);
                add(scrollPane, BorderLayout.CENTER);

            } else {
                // Without data no table is created and the user is only warned.
                treeTableModel = null;
                GuiHelper.showWarning(this, "Não foram encontrados dados para este elemento.");
            }
        } catch (Exception ex) {
            // Any failure during building is wrapped in AppException, which is what the
            // constructor declares.
            throw new AppException("Erro na inicialização do painel.", ex);
        }
    }

    @Override
    public ElementField getSelectedField() {
        // A field is returned only when exactly one row is selected. The row index is resolved
        // through the tree path to its FieldValue.
        if (jTreeTable.getSelectedRowCount() == 1) {
            int row = jTreeTable.getSelectedRow();
            FieldValue fieldValue =
                (FieldValue) jTreeTable.getTree().getPathForRow(row).getLastPathComponent();
            return fieldValue.getField();
        } else {
            return null;
        }
    }

    @Override
    public Object getSelectedFieldValue() {
        if (jTreeTable.getSelectedRowCount() == 1) {
            int row = jTreeTable.getSelectedRow();
            FieldValue fieldValue =
                (FieldValue) jTreeTable.getTree().getPathForRow(row).getLastPathComponent();
            // Unlike the value column, this returns the stored value for OBJECT fields too.
            return fieldValue.getValue();
        } else {
            return null;
        }
    }

    @Override
    public boolean supportsSelectedField() {
        return true;
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    /**
     * Set only when data is present; it holds the tree shown by jTreeTable.
     */
    private ElementTreeTableModel treeTableModel;

    private JTreeTable jTreeTable;

    private ListMap<ElementField> fields;

    private MemoryData data;

}
