/*
 * Dialog that defines a new entity from a list of candidate value attributes, checked against a
 * table of data rows. showOkDialog binds the attributes and the data table and shows the dialog.
 * The user can include or exclude each attribute and edit its name, key flag, type and size; these
 * edits are written straight into the given ValueAttribute objects. Ok closes the dialog only
 * after the checks in validateData pass. The verify button runs VerifyKeyActivity, which builds a
 * composite key for each data row from the included key attributes and counts the repeats. After
 * Ok, the caller reads getEntityName, getSelectedAttributes and isAddOutputStep.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.AbstractActivityRunnable;
import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.TableMarkUnmarkHelper;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

class NewEntityFromDataDialog extends OkDialog {

    /**
     * Placed between the values of the key fields when the composite key of a row is built, and
     * stripped once after the last value.
     */
    private static final String KEY_FIELD_SEPARATOR = "_#S_";
    private Model model;
    private PropertyTable table;
    /**
     * Replaced on every showOkDialog call; the getters and button handlers depend on it being set.
     */
    private AttributesTableModel attributesTableModel = null;
    private TableMarkUnmarkHelper markUnmarkHelper;
    /**
     * Data rows read by the key analysis. Attribute i is read from column i of this model, so the
     * attribute list must follow the model's column order.
     */
    private TableModel tableModel;
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JButton jButtonVerifyKeys;
    private JCheckBox jCheckBoxAddOutputStep;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanelButtons;
    private JPanel jPanelTable;
    private JTextField jTextFieldEntityName;
    private JToolBar jToolBar;

    /**
     * Column order: include, name, key, type, size. selectedFlags runs parallel to attributes, and
     * the column indices 0 to 4 used throughout match this order.
     */
    private class AttributesTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

        private String columnNames[] = new String[]{
            "Incluir", "Nome do Campo", "Chave", "Tipo", "Tamanho"
        };
        private PropertyType columnTypes[] = new PropertyType[]{
            PropertyType.FLAG, PropertyType.TEXT, PropertyType.FLAG, PropertyType.ENUMERATION, PropertyType.NUMBER
        };
        private List<ValueAttribute> attributes;
        private boolean[] selectedFlags;

        public AttributesTableModel(List<ValueAttribute> attributes) {

            this.attributes = attributes;

            selectedFlags = new boolean[this.attributes.size()];
            // Every attribute starts out included.
            Arrays.fill(selectedFlags, true);
        }

        @Override
        public PropertyType getCellPropertyType(int row, int column) {
            return columnTypes[column];
        }

        @Override
        public List getCellPossibleValues(int row, int column) {
            // Only the type column gets a list of choices; every other column returns null.
            if (column == 3) {
                return ValueAttribute.getPossibleFieldTypes();
            }
            return null;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return attributes.size();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // The include column is always editable, so an excluded row can be included again.
            if (columnIndex == 0) {
                return true;
            }
            // The size column is editable only for an included row whose fieldSize property is
            // enabled. Every other column is editable exactly when the row is included.
            if (columnIndex == 4) {
                if (selectedFlags[rowIndex]) {
                    return attributes.get(rowIndex).getProperties().getById("fieldSize").isEnabled();
                } else {
                    return false;
                }
            }
            return selectedFlags[rowIndex];
        }

        @Override
        public Color getCellTextColor(int row, int column) {
            // Cells the user cannot edit are drawn in gray, so excluded rows appear grayed out.
            if (isCellEditable(row, column)) {
                return Color.BLACK;
            } else {
                return Color.GRAY;
            }
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return selectedFlags[rowIndex];
            } else if (columnIndex == 1) {
                return attributes.get(rowIndex).getName();
            } else if (columnIndex == 2) {
                return attributes.get(rowIndex).isKey();
            } else if (columnIndex == 3) {
                return attributes.get(rowIndex).getFieldType();
            } else if (columnIndex == 4) {
                return attributes.get(rowIndex).getFieldSize();
            } else {
                return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                selectedFlags[rowIndex] = (Boolean) aValue;
            } else if (columnIndex == 1) {
                final String stringValue = (String) aValue;
                // A blank or null name is refused with a warning and the attribute keeps its old
                // name.
                if (stringValue == null || stringValue.trim().isEmpty()) {
                    GuiHelper.showWarning(NewEntityFromDataDialog.this, "O nome do campo n\u00e3o pode ser vazio.");
                } else {
                    attributes.get(rowIndex).setName((String) aValue);
                }
            } else if (columnIndex == 2) {
                attributes.get(rowIndex).setKey((Boolean) aValue);
            } else if (columnIndex == 3) {
                attributes.get(rowIndex).setFieldType((FieldType) aValue);
            } else if (columnIndex == 4) {
                // The size is converted through its text form, so any value whose toString is an
                // integer is accepted.
                attributes.get(rowIndex).setFieldSize(Integer.valueOf(aValue.toString()));
            }
        }

        /**
         * Returns the included attributes, in their original list order.
         */
        public ListMap<ValueAttribute> getSelectedAttributes() {
            ListMap<ValueAttribute> selectedAttributes = new ArrayListMap<ValueAttribute>();
            for (int i = 0; i < attributes.size(); i++) {
                if (selectedFlags[i]) {
                    selectedAttributes.add(attributes.get(i));
                }
            }
            return selectedAttributes;
        }

        /**
         * True only when no row is included, which is also the case for an empty attribute list.
         */
        public boolean isSelectionEmpty() {
            for (boolean selected : selectedFlags) {
                if (selected) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Only included rows count. A key flag on an excluded attribute does not satisfy the
         * check.
         */
        public boolean isKeyCountEmpty() {
            for (int i = 0; i < attributes.size(); i++) {
                if (selectedFlags[i]) {
                    if (attributes.get(i).isKey()) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    /**
     * Run through an ActivityDialog. Any exception is stored with setError rather than thrown, and
     * the caller reads it with getError.
     */
    private class VerifyKeyActivity extends AbstractActivityRunnable implements ActivityRunnable {

        private int duplicateCount;

        public VerifyKeyActivity() {
        }

        @Override
        public String getStatusText() {
            return "Analisando chave";
        }

        public int getDuplicateCount() {
            return duplicateCount;
        }

        @Override
        public void run() {
            try {

                // Collects the positions of the attributes that are both included and marked as
                // key; each position is then used as a column index into the data table.
                List<Integer> fieldIndices = new ArrayList<Integer>();
                for (int i = 0; i < attributesTableModel.attributes.size(); i++) {
                    if (attributesTableModel.selectedFlags[i] && attributesTableModel.attributes.get(i).isKey()) {
                        fieldIndices.add(i);
                    }
                }

                Set<String> keys = new HashSet<String>();
                duplicateCount = 0;

                for (int row = 0; row < tableModel.getRowCount(); row++) {
                    StringBuilder keyBuilder = new StringBuilder();
                    for (Integer fieldIndex : fieldIndices) {
                        Object value = tableModel.getValueAt(row, fieldIndex);
                        // A null value gets a fixed marker in place of its text, so every row
                        // produces a key string.
                        if (value == null) {
                            keyBuilder.append("_#N|");
                        } else {
                            keyBuilder.append(value.toString());
                        }
                        keyBuilder.append(KEY_FIELD_SEPARATOR);
                    }
                    // The button handler starts this activity only when an included key exists, so
                    // at least one separator was appended and is removed here. For example, key
                    // values 7 and X give 7_#S_X.
                    keyBuilder.setLength(keyBuilder.length() - KEY_FIELD_SEPARATOR.length());
                    String keyText = keyBuilder.toString();
                    // The first time a key appears it is recorded; each later repeat adds one. For
                    // example, keys A, B, A, A give a count of 2.
                    if (keys.contains(keyText)) {
                        duplicateCount++;
                    } else {
                        keys.add(keyText);
                    }
                }

            } catch (Exception ex) {
                setError(ex);
            }
        }

    }
    
    /**
     * Creates new form NewEntityFromDataDialog
     */
    public NewEntityFromDataDialog(Window owner) {

        // The property table is created in code and placed in the panel that initComponents leaves
        // empty.
        super(owner);
        setTitle("Cria\u00e7\u00e3o de Entidade");
        initComponents();
        
        table = new PropertyTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JScrollPane scrollPane = GuiBuilder.createScrollPane(table);
        jPanelTable.add(scrollPane, BorderLayout.CENTER);

        GuiBuilder.configureToolBar(jToolBar);

        // The mark/unmark helper acts on column 0, the include column, so bulk marking changes
        // which attributes are included.
        markUnmarkHelper = new TableMarkUnmarkHelper(table, 0);
        jToolBar.add(GuiBuilder.createTableMarkToolBarPopupButton(markUnmarkHelper));

        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Must be called before any getter or button handler is used, since they read
     * attributesTableModel, model and tableModel. The width settings assume the five columns of
     * AttributesTableModel.
     */
    public boolean showOkDialog(Model model, List<ValueAttribute> attributes, TableModel tableModel) {
        this.model = model;
        this.tableModel = tableModel;
        attributesTableModel = new AttributesTableModel(attributes);
        table.setModel(attributesTableModel);
        table.getColumnModel().getColumn(0).setPreferredWidth(50);
        table.getColumnModel().getColumn(1).setPreferredWidth(190);
        table.getColumnModel().getColumn(2).setPreferredWidth(50);
        table.getColumnModel().getColumn(3).setPreferredWidth(160);
        table.getColumnModel().getColumn(4).setPreferredWidth(70);
        jTextFieldEntityName.requestFocus();
        // The output-step option is selected again each time the dialog is shown.
        jCheckBoxAddOutputStep.setSelected(true);
        pack();
        return super.showOkDialog();
    }

    public String getEntityName() {
        // Trimmed the same way as in validateData, so the returned name is the one that was
        // checked.
        return jTextFieldEntityName.getText().trim();
    }

    public ListMap<ValueAttribute> getSelectedAttributes() {
        return attributesTableModel.getSelectedAttributes();
    }
    
    public boolean isAddOutputStep() {
        return jCheckBoxAddOutputStep.isSelected();
    }

    /**
     * Checks run in this order, and the first one that fails shows its warning and returns false.
     * The name must be non-blank after trimming, differ exactly (case-sensitively) from every
     * Element in the model's registry, and at least one included attribute must be a key.
     */
    private boolean validateData() {

        final String entityName = jTextFieldEntityName.getText().trim();
        if (entityName.isEmpty()) {
            GuiHelper.showWarning(this, "O nome da nova entidade deve ser preenchido.");
            return false;
        }

        for (Element element : model.getNodeRegistry().getNodes(Element.class)) {
            if (element.getName().equals(entityName)) {
                GuiHelper.showWarning(this, "J\u00e1 existe um elemento com o nome '" + entityName + "'.");
                return false;
            }
        }

        if (attributesTableModel.isSelectionEmpty()) {
            GuiHelper.showWarning(this, "Pelo menos 1 campo deve ser inclu\u00eddo na nova entidade.");
            return false;
        }

        if (attributesTableModel.isKeyCountEmpty()) {
            GuiHelper.showWarning(this, "Pelo menos 1 campo chave deve ser definido na nova entidade.");
            return false;
        }

        return true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Grid rows, top to bottom: name label, name field, table label, toolbar, table panel,
        // checkbox, and buttons. The table panel is the only row with vertical weight, so it takes
        // any extra height.
        jToolBar = new javax.swing.JToolBar();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldEntityName = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jPanelTable = new javax.swing.JPanel();
        jCheckBoxAddOutputStep = new javax.swing.JCheckBox();
        jPanelButtons = new javax.swing.JPanel();
        jButtonOk = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jButtonVerifyKeys = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(570, 300));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jToolBar.setRollover(true);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(jToolBar, gridBagConstraints);

        jLabel1.setFont(jLabel1.getFont());
        jLabel1.setText("Nome da nova Entidade: ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 4, 8);
        getContentPane().add(jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 4, 8);
        getContentPane().add(jTextFieldEntityName, gridBagConstraints);

        jLabel2.setText("Campos da nova Entidade:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 8, 4, 8);
        getContentPane().add(jLabel2, gridBagConstraints);

        jPanelTable.setMinimumSize(new java.awt.Dimension(300, 200));
        jPanelTable.setPreferredSize(new java.awt.Dimension(400, 300));
        jPanelTable.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 4, 8);
        getContentPane().add(jPanelTable, gridBagConstraints);

        jCheckBoxAddOutputStep.setText("Adicionar componente Grava\u00e7\u00e3o de Entidade ao Fluxo de Dados");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 12, 5, 4);
        getContentPane().add(jCheckBoxAddOutputStep, gridBagConstraints);

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonOk);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonCancel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 4, 4);
        getContentPane().add(jPanelButtons, gridBagConstraints);

        jButtonVerifyKeys.setText("Analisar chave...");
        jButtonVerifyKeys.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonVerifyKeysActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonVerifyKeys);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }

    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
        // If validation fails the dialog stays open and the warning has already been shown.
        if (validateData()) {
            closeOkDialog(true);
        }
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Closes without any checks; the attribute edits made so far remain in the objects.
        closeOkDialog(false);
    }

    private void jButtonVerifyKeysActionPerformed(java.awt.event.ActionEvent evt) {
        
        // The same key check that validateData uses, made before the analysis so the activity
        // always has at least one key column.
        if (attributesTableModel.isKeyCountEmpty()) {
            GuiHelper.showWarning(this, "Pelo menos 1 campo chave deve ser definido na nova entidade.");
        } else {
            try {
                // The wait cursor is restored in finally, even if running the activity throws.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ActivityDialog activityDialog = new ActivityDialog(SwingUtilities.getWindowAncestor(this));
                VerifyKeyActivity activity = new VerifyKeyActivity();
                activityDialog.run(activity);
                // An error raised inside the activity is reported here, and no count is shown in
                // that case.
                if (activity.getError() != null) {
                    GuiHelper.showError(this, "Erro ao analisar a chave definida.", activity.getError());
                } else {
                    if (activity.getDuplicateCount() == 0) {
                        GuiHelper.showInformation(this, "Todos os registros possuem uma chave \u00fanica.");
                    } else {
                        // Reports the number of repeated keys against the data table's total row
                        // count.
                        GuiHelper.showInformation(this, activity.getDuplicateCount() + " registros possuem chave duplicada de um total de " + tableModel.getRowCount() + " registros.");
                    }
                }
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
        
    }
}
