/*
 * Builds the Swing editor for one cell of a property table, choosing the component from the
 * property type that the PropertyTableModel reports for that cell. Path, enumeration, reference
 * and some text cells get combo boxes, flags get a check box, and other cells get plain, formatted
 * or password text fields. The component and a matching EditorDelegate are created lazily by
 * whichever public method runs first, and every TableCellEditor and TreeCellEditor call is then
 * forwarded to that delegate. The delegate moves values into and out of the component and listens
 * to it, so a component action stops editing and fires editingStopped to the table. Each instance
 * is bound to the single row and column given at construction.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.edit.NodePropertiesTableModel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc.JdbcTableChooserItemListener;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcDataOutput;
import com.jalvelio.platform.util.EnvironmentUtil;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

/**
 * Serves both tables and trees; the listener list and fireEditingStopped/fireEditingCanceled come
 * from AbstractCellEditor, and the delegate calls them.
 */
public final class PropertyTableCellEditor extends AbstractCellEditor implements TableCellEditor, TreeCellEditor {
    /**
     * Stays null until initEditorComponent builds it, and that null check is the only
     * lazy-initialization flag.
     */
    protected JComponent editorComponent = null;
    /**
     * Its concrete kind always matches editorComponent's type, because buildEditorDelegate picks
     * it by instanceof on the built component.
     */
    protected EditorDelegate delegate;
    /**
     * Compared with a mouse event's click count in EditorDelegate.isCellEditable, so the default
     * of 1 lets a single click start editing.
     */
    protected int clickCountToStart = 1;

    /**
     * The model plus row and column identify the cell whose type and possible values shape the
     * component; the path and table readers also re-read the cell's current value from them.
     */
    private PropertyTableModel propertyTableModel = null;
    private int row = 0;
    private int column = 0;
    private Font font;

    /**
     * Nothing is built here; the component waits until the first getComponent,
     * get...EditorComponent or editing call.
     */
    public PropertyTableCellEditor(
            PropertyTableModel tableModel,
            int row,
            int column,
            Font font) {
        super();
        clickCountToStart = 1;
        this.propertyTableModel = tableModel;
        this.row = row;
        this.column = column;
        this.font = font;
    }

    public Component getComponent() {
        initEditorComponent();
        return editorComponent;
    }

    /**
     * The component and delegate are built together, once. If buildEditorComponent leaves the
     * component null, the check runs again on every later call and delegate stays unset.
     */
    private void initEditorComponent() {
        if (editorComponent == null) {
            buildEditorComponent();
            buildEditorDelegate();
        }
    }

    /**
     * The branch order matters: JFormattedTextField and JPasswordField are JTextField subclasses,
     * so NUMBER, PASSWORD and PLAIN_LOWERCASE_TEXT cells take the text-field delegate, and every
     * JBorderlessComboBox takes the combo delegate.
     */
    private void buildEditorDelegate() {
        if (editorComponent instanceof JTextField) {
            // A null value is shown as an empty string, and the edited value is read back as the
            // field's raw text, so formatted and password fields also return a String.
            delegate = new EditorDelegate() {
                @Override
                public void setValue(Object value) {
                    ((JTextField) editorComponent).setText(
                            (value != null) ? value.toString() : "");
                }

                @Override
                public Object getCellEditorValue() {
                    return ((JTextField) editorComponent).getText();
                }
            };
            ((JTextField) editorComponent).addActionListener(delegate);
        } else if (editorComponent instanceof JComboBox) {
            JComboBox comboBox = (JComboBox)editorComponent;
            if (!EnvironmentUtil.isOSX()) {
                // Swing's combo box UI reads this client property to adjust its key handling when
                // the combo is used inside a table; it is not set on OS X.
                comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
            }
            delegate = new EditorDelegate() {
                @Override
                public void setValue(Object value) {
                    // Identifiable values are located by id through GuiHelper rather than by
                    // setSelectedItem's equals match. Any other value, including null, is selected
                    // directly.
                    if (value instanceof Identifiable) {
                        GuiHelper.selectComboBoxItemById(
                            (JComboBox)editorComponent,
                            ((Identifiable)value).getId());
                    } else {
                        ((JComboBox) editorComponent).setSelectedItem(value);
                    }
                }

                @Override
                public Object getCellEditorValue() {
                    return ((JComboBox) editorComponent).getSelectedItem();
                }

                @Override
                public boolean shouldSelectCell(EventObject anEvent) {
                    // A drag does not select the cell; clicks, presses and non-mouse events do.
                    if (anEvent instanceof MouseEvent) {
                        MouseEvent e = (MouseEvent) anEvent;
                        return e.getID() != MouseEvent.MOUSE_DRAGGED;
                    }
                    return true;
                }

                @Override
                public boolean stopCellEditing() {
                    // For editable combos, JComboBox.actionPerformed copies the editor's typed
                    // text into the selected item before editingStopped fires. Without this step,
                    // the table would read the old selection.
                    JComboBox comboBox = (JComboBox)editorComponent;
                    if (comboBox.isEditable()) {
                        // Commit the new value
                        comboBox.actionPerformed(
                                new ActionEvent(PropertyTableCellEditor.this, 0, ""));
                    }
                    return super.stopCellEditing();
                }
            };
            // Each combo action, such as picking an item, ends editing at once through the
            // delegate's actionPerformed.
            comboBox.addActionListener(delegate);
        } else if (editorComponent instanceof JCheckBox) {
            delegate = new EditorDelegate() {
                @Override
                public void setValue(Object value) {
                    // Only a Boolean true or the exact string "true" checks the box; null, other
                    // strings and other types leave it unchecked. This matters for tree editing,
                    // where values arrive as text.
                    boolean selected = false;
                    if (value instanceof Boolean) {
                        selected = ((Boolean) value).booleanValue();
                    } else if (value instanceof String) {
                        selected = value.equals("true");
                    }
                    ((JCheckBox) editorComponent).setSelected(selected);
                }

                @Override
                public Object getCellEditorValue() {
                    return ((JCheckBox) editorComponent).isSelected();
                }
            };
            ((JCheckBox) editorComponent).addActionListener(delegate);
        }
    }

    private void buildEditorComponent() {
        // The cell's property type selects the switch branch. Branches that build a combo set its
        // font and optional items up front, so later value changes only move the selection.
        PropertyType nodePropertyType = propertyTableModel.getCellPropertyType(row, column);
        switch (nodePropertyType) {
            case DIRECTORY_PATH:
            case FILE_PATH:
                // Lets the path chooser start from the cell's current model value, or from "" when
                // the cell is empty.
                PathChooserItemListener.CurrentPathReader currentPathReader =
                        new PathChooserItemListener.CurrentPathReader() {
                            @Override
                            public String getCurrentPath() {
                                Object value = propertyTableModel.getValueAt(row, column);
                                if (value != null) {
                                    return value.toString();
                                }
                                return "";
                            }
                        };
                JComboBox comboBox = new JBorderlessComboBox();
                comboBox.setFont(font);
                // Editable, so a path can also be typed. Its only item is a prompt at index 0,
                // which is the index handed to PathChooserItemListener; the boolean is true for
                // DIRECTORY_PATH and false for FILE_PATH.
                comboBox.setEditable(true);
                if (nodePropertyType == PropertyType.DIRECTORY_PATH) {
                    comboBox.addItem("Selecionar diretório...");
                    comboBox.addItemListener(new PathChooserItemListener(currentPathReader, 0, true));
                } else {
                    comboBox.addItem("Selecionar arquivo/diretório...");
                    comboBox.addItemListener(new PathChooserItemListener(currentPathReader, 0, false));
                }
                editorComponent = comboBox;
                break;

            case ENUMERATION:
                comboBox = new JBorderlessComboBox();
                comboBox.setFont(font);
                // Items are added only when the list is non-null and non-empty, otherwise the
                // combo stays empty. A leading null item, which lets the user clear the value,
                // appears only when the property is not required.
                List possibleValues = propertyTableModel.getCellPossibleValues(row, column);
                if (possibleValues != null && possibleValues.size() > 0) {
                    if (!propertyTableModel.isCellPropertyRequired(row, column)) {
                        comboBox.addItem(null);
                    }
                    for (int j = 0; j < possibleValues.size(); j++) {
                        comboBox.addItem(possibleValues.get(j));
                    }
                }
                editorComponent = comboBox;
                break;

            case FLAG:
                JCheckBox checkBox = new JCheckBox();
                checkBox.setMargin(new Insets(0, 3, 0, 0));
                editorComponent = checkBox;
                break;

            case IDENTIFIABLE_REFERENCE:
                comboBox = new JBorderlessComboBox();
                // The model may supply a renderer for the referenced objects; without one, the
                // combo's default renderer is kept.
                ListCellRenderer listRenderer = propertyTableModel.getCellPossibleValuesListRenderer(row, column);
                if (listRenderer != null) {
                    comboBox.setRenderer(listRenderer);
                }
                comboBox.setFont(font);
                possibleValues = propertyTableModel.getCellPossibleValues(row, column);
                if (possibleValues != null) {
                    // Unlike ENUMERATION, a leading null item is added whenever the list is
                    // non-null, whatever isCellPropertyRequired says.
                    comboBox.addItem(null);
                    for (int j = 0; j < possibleValues.size(); j++) {
                        comboBox.addItem(possibleValues.get(j));
                    }
                }
                editorComponent = comboBox;
                break;

            case NUMBER:
                JFormattedTextField ftf = new JFormattedTextField(new IntegerTextFormatter());
                ftf.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
                ftf.setFont(font);
                // On focus loss, text the IntegerTextFormatter cannot parse is reverted to the
                // last valid value instead of being kept.
                ftf.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
                editorComponent = ftf;
                break;

            case PASSWORD:
                JPasswordField passwordField = new JPasswordField();
                passwordField.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
                passwordField.setFont(font);
                editorComponent = passwordField;
                break;

            case PLAIN_LOWERCASE_TEXT:
                ftf = new JFormattedTextField(new PlainLowerCaseTextFormatter());
                ftf.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
                ftf.setFont(font);
                editorComponent = ftf;
                break;

            case TEXT:
                // Starts true and is cleared by either combo branch below; when it is still true,
                // the plain text field at the end is built.
                boolean nodeDoesNotProvidesPossibleValues = true;
                if (propertyTableModel instanceof NodePropertiesTableModel) {
                    Node node = ((NodePropertiesTableModel)propertyTableModel).getNode();
                    // A JDBC output node gets a table chooser
                    if (node instanceof JdbcDataOutput) {
                        // A JDBC output node turns the text cell into an editable combo with one
                        // prompt item, wired to a table chooser that reads the cell's current
                        // value and gets the node itself.
                        nodeDoesNotProvidesPossibleValues = false;
                        JdbcTableChooserItemListener.CurrentTableReader currentTableReader =
                                new JdbcTableChooserItemListener.CurrentTableReader() {
                                    @Override
                                    public String getCurrentTable() {
                                        Object value = propertyTableModel.getValueAt(row, column);
                                        if (value != null) {
                                            return value.toString();
                                        }
                                        return "";
                                    }
                                };
                        comboBox = new JBorderlessComboBox();
                        comboBox.setFont(font);
                        comboBox.setEditable(true);
                        comboBox.addItem("Selecionar tabela...");
                        comboBox.addItemListener(new JdbcTableChooserItemListener(currentTableReader, 0, (JdbcDataOutput)node));
                        editorComponent = comboBox;
                        // This break leaves the whole switch, so the fallback text field below is
                        // skipped.
                        break;
                    } else {
                        List listSuppliedByNode = propertyTableModel.getCellPossibleValues(row, column);
                        // When the node's model lists values for this cell, an editable combo
                        // offers them and still accepts free text. The list is fetched a second
                        // time to fill the items.
                        if (!listSuppliedByNode.isEmpty()) {
                            nodeDoesNotProvidesPossibleValues = false;
                            possibleValues = propertyTableModel.getCellPossibleValues(row, column);
                            comboBox = new JBorderlessComboBox();
                            comboBox.setFont(font);
                            comboBox.setEditable(true);
                            for (Object possibleValue : possibleValues) {
                                comboBox.addItem(possibleValue);
                            }
                            editorComponent = comboBox;
                            break;
                        }
                    }
                }
                // Reached for models other than NodePropertiesTableModel, and for nodes whose list
                // of possible values is empty.
                if (nodeDoesNotProvidesPossibleValues) {
                    JTextField textField = new JTextField();
                    textField.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
                    textField.setFont(font);
                    editorComponent = textField;
                }
                break;
                
            default:
                // Property types with no case above get no component, so no delegate is built for
                // them.
                editorComponent = null;
        }
    }

    /**
     * Specifies the number of clicks needed to start editing.
     * @param count an int specifying the number of clicks needed to start editing
     * @see #getClickCountToStart
     */
    public void setClickCountToStart(int count) {
        clickCountToStart = count;
    }

    /**
     * Returns the number of clicks needed to start editing.
     * @return the number of clicks needed to start editing
     */
    public int getClickCountToStart() {
        return clickCountToStart;
    }

    /**
     * Each of these entry points runs initEditorComponent first, because JTable may call any of
     * them before asking for the component.
     */
    public Object getCellEditorValue() {
        initEditorComponent();
        return delegate.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent) {
        initEditorComponent();
        return delegate.isCellEditable(anEvent);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        initEditorComponent();
        return delegate.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
        initEditorComponent();
        return delegate.stopCellEditing();
    }

    public void cancelCellEditing() {
        initEditorComponent();
        delegate.cancelCellEditing();
    }

    public Component getTreeCellEditorComponent(
            JTree tree,
            Object value,
            boolean isSelected,
            boolean expanded,
            boolean leaf,
            int row) {
        // The tree's text for the node is passed in place of the node itself, so combos and the
        // check box receive a String here.
        String stringValue = tree.convertValueToText(value, isSelected, expanded, leaf, row, false);
        initEditorComponent();
        delegate.setValue(stringValue);
        return editorComponent;
    }

    public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
        // The row and column arguments are not used: the editor always edits the cell fixed at
        // construction, and only the incoming value is pushed into the component.
        initEditorComponent();
        delegate.setValue(value);
        return editorComponent;
    }

    /**
     * The base behaviour keeps the value in a field; the anonymous subclasses in
     * buildEditorDelegate override setValue and getCellEditorValue to use the live component
     * instead.
     */
    protected class EditorDelegate implements ActionListener, ItemListener, Serializable {
        protected Object value;

        public Object getCellEditorValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {
                // Mouse events must reach clickCountToStart clicks, for example two with a count
                // of 2. Keyboard and programmatic starts are always allowed.
                return ((MouseEvent) anEvent).getClickCount() >= clickCountToStart;
            }
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean startCellEditing(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            // editingStopped makes the table read getCellEditorValue and store it in the model, so
            // the component must hold the final value before this runs.
            fireEditingStopped();
            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        /**
         * The delegate is registered as the component's action listener, so Enter in a text field,
         * a combo action or a check-box click commits the edit.
         */
        public void actionPerformed(ActionEvent e) {
            PropertyTableCellEditor.this.stopCellEditing();
        }

        public void itemStateChanged(ItemEvent e) {
            PropertyTableCellEditor.this.stopCellEditing();
        }
    }
}
