/*
 * Edits the function of a FunctionPart in place. Changes apply as they are made, and the dialog
 * only has a Close button. setFunctionPart fills the combo box with a non-Spec first entry
 * followed by the spec's editable child specs of the "CHILD_GROUP_FUNCTIONS" group, then calls
 * refreshTable. refreshTable shows the function's properties in one table and the part's input
 * definitions in another. Picking another spec builds a default Function instance and resets the
 * operator and the input definitions to match it. The initializing flag keeps the combo box's own
 * events during repopulation from replacing the function. Closing by button or title bar goes
 * through closeDialog, which commits any open cell edit before hiding.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.edit.NodePropertiesTableModel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.lang.Function;
import com.jalvelio.platform.core.node.lang.FunctionPart;
import com.jalvelio.platform.core.node.lang.Input;
import com.jalvelio.platform.core.node.lang.InputDefinition;
import com.jalvelio.platform.core.node.lang.Operator;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * Diálogo para edição da parte de função de uma expressão.
 */
public class FunctionPartEditDialog extends JDialog {

    /**
     * Part under edit. It is null until setFunctionPart is called, and the item listener ignores
     * events while it is null.
     */
    private FunctionPart functionPart;
    /**
     * Shows the function's properties, apart from id, name and tag, through
     * NodePropertiesTableModel.
     */
    private final PropertyTable tableProperties;
    /**
     * Shows one row per input definition of the part, through InputDefinitionsTableModel.
     */
    private final PropertyTable tableInputDefinitions;
    /**
     * Set to true while setFunctionPart repopulates the combo box. removeAllItems, addItem and
     * setSelectedItem all fire item events, and without the flag the listener would build a new
     * default function and discard the part's existing one and its input definitions.
     */
    private boolean initializing;

    public FunctionPartEditDialog(Window owner) {
        // Application-modal, so setVisible(true) blocks the caller until closeDialog hides the
        // dialog.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();

        functionPart = null;
        initializing = false;

        // The tables are created after initComponents because the scroll panes they are placed in
        // only exist once it has run.
        tableProperties = new PropertyTable();
        tableInputDefinitions = new PropertyTable();
        GuiBuilder.configureScrollPane(jScrollPaneProperties);
        jScrollPaneProperties.setViewportView(tableProperties);
        GuiBuilder.configureScrollPane(jScrollPaneInputDefinitions);
        jScrollPaneInputDefinitions.setViewportView(tableInputDefinitions);

        jComboBoxFunction.setRenderer(new IconifiableListRenderer());
        getRootPane().setDefaultButton(jButtonClose);

        // With DO_NOTHING_ON_CLOSE set in initComponents, the title-bar close does nothing by
        // itself. This listener routes it through closeDialog so open cell edits are committed
        // there as well.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                closeDialog();
            }
        });

        pack();
        setLocationRelativeTo(owner);
    }

    public void setFunctionPart(FunctionPart functionPart) {
        this.functionPart = functionPart;

        // A null part is stored but nothing is refreshed, so the combo box and tables keep
        // whatever they showed before.
        if (functionPart != null) {
            initializing = true;
            try {
                jComboBoxFunction.removeAllItems();
                // The first entry is not a Spec, so selecting it takes the listener's else branch
                // and sets the function to null.
                jComboBoxFunction.addItem("");
                GuiHelper.fillComboBox(jComboBoxFunction, functionPart.getSpec().getEditableChildSpecs("CHILD_GROUP_FUNCTIONS"));
                if (functionPart.getFunction() != null) {
                    // The selection is made by the function's Spec object, which must be one of
                    // the specs just added for anything to be selected.
                    jComboBoxFunction.setSelectedItem(functionPart.getFunction().getSpec());
                }

                refreshTable();
            } finally {
                // Cleared in finally so that an exception while filling the combo box does not
                // leave later selections ignored.
                initializing = false;
            }
        }
    }

    /**
     * Precondition: functionPart is non-null. Only setFunctionPart and the item listener call
     * this, and both check that first.
     */
    private void refreshTable() {
        if (functionPart.getFunction() != null) {
            ListMap<Property> properties = new ArrayListMap<>();
            for (Property property : functionPart.getFunction().getProperties()) {
                // For example, a function whose properties are id, name, tag and value shows a
                // single row, value.
                if (!property.getId().equals("id") && !property.getId().equals("name")
                        && !property.getId().equals("tag")) {
                    properties.add(property);
                }
            }
            // An empty table gets a DefaultTableModel and a disabled label rather than an empty
            // NodePropertiesTableModel.
            if (!properties.isEmpty()) {
                jLabelProperties.setEnabled(true);
                tableProperties.setModel(new NodePropertiesTableModel(functionPart.getFunction(), properties));
            } else {
                jLabelProperties.setEnabled(false);
                tableProperties.setModel(new DefaultTableModel());
            }
            // The check looks at the function's inputs, while the rows come from the part's input
            // definitions. The item listener keeps the two the same length.
            if (!functionPart.getFunction().getInputs().isEmpty()) {
                jLabelInputDefinitions.setEnabled(true);
                tableInputDefinitions.setModel(new InputDefinitionsTableModel(functionPart));
            } else {
                jLabelInputDefinitions.setEnabled(false);
                tableInputDefinitions.setModel(new DefaultTableModel());
            }
        } else {
            tableProperties.setModel(new DefaultTableModel());
            tableInputDefinitions.setModel(new DefaultTableModel());
            jLabelProperties.setEnabled(false);
            jLabelInputDefinitions.setEnabled(false);
        }

        // Lays the panel out again after the table models have been replaced.
        validate();
    }

    private void closeDialog() {
        // Stopping the editors pushes any value still being typed into the table models, and
        // through them into the part. Hiding the dialog without this would drop that last edit.
        if (tableProperties.isEditing()) {
            tableProperties.getCellEditor().stopCellEditing();
        }
        if (tableInputDefinitions.isEditing()) {
            tableInputDefinitions.getCellEditor().stopCellEditing();
        }
        // The dialog is only hidden, not disposed, so it can be shown again after another
        // setFunctionPart call.
        setVisible(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelMain = new JPanel();
        jScrollPaneProperties = new JScrollPane();
        jPanelButtons = new JPanel();
        jButtonClose = new JButton();
        jLabelFunction = new JLabel();
        jLabelProperties = new JLabel();
        jComboBoxFunction = new JComboBox<>();
        jLabelInputDefinitions = new JLabel();
        jScrollPaneInputDefinitions = new JScrollPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Função");
        setMinimumSize(new Dimension(500, 400));

        jPanelMain.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanelMain.setLayout(new GridBagLayout());

        jScrollPaneProperties.setOpaque(false);
        jScrollPaneProperties.setPreferredSize(new Dimension(450, 200));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jScrollPaneProperties, gridBagConstraints);

        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jButtonClose.setText("Fechar");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonClose);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelMain.add(jPanelButtons, gridBagConstraints);

        jLabelFunction.setText("Função:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jLabelFunction, gridBagConstraints);

        jLabelProperties.setText("Propriedades:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jLabelProperties, gridBagConstraints);

        jComboBoxFunction.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1" }));
        jComboBoxFunction.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxFunctionItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jComboBoxFunction, gridBagConstraints);

        jLabelInputDefinitions.setText("Entradas:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jLabelInputDefinitions, gridBagConstraints);

        jScrollPaneInputDefinitions.setPreferredSize(new Dimension(450, 200));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelMain.add(jScrollPaneInputDefinitions, gridBagConstraints);

        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        closeDialog();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    private void jComboBoxFunctionItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jComboBoxFunctionItemStateChanged
        try {
            // A selection change fires a DESELECTED event and then a SELECTED one. Handling only
            // SELECTED rebuilds the function once per change.
            if (functionPart != null && !initializing && evt.getStateChange() == ItemEvent.SELECTED) {
                if (jComboBoxFunction.getSelectedItem() instanceof Spec) {
                    Spec spec = (Spec) jComboBoxFunction.getSelectedItem();

                    // Always a fresh default instance, so property values set on the previous
                    // function are not carried over.
                    Function function = (Function) NodeBuilder.createDefaultInstance(spec);
                    functionPart.setFunction(function);
                    // The current operator is kept only if the new function still lists it among
                    // its possible operators; otherwise it falls back to Operator.NONE.
                    if (functionPart.getOperator() != Operator.NONE
                            && !functionPart.getPossibleOperators().contains(functionPart.getOperator())) {
                        functionPart.setOperator(Operator.NONE);
                    }
                    // One blank InputDefinition is created per input of the new function. For
                    // example, a function with two inputs gives two rows with no field chosen.
                    functionPart.getInputDefinitions().clear();
                    for (Input input : functionPart.getFunction().getInputs()) {
                        functionPart.getInputDefinitions().add(new InputDefinition());
                    }
                } else {
                    functionPart.setFunction(null);
                }

                refreshTable();
            }
        } catch (Exception ex) {
            // Any failure is reported in a dialog rather than propagated, and the part keeps
            // whatever changes were made before the exception.
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jComboBoxFunctionItemStateChanged

    /**
     * Table model over the part's input definitions. Column 0 is the bold, read-only name and
     * column 1 is the editable field reference. Edits are written straight into the
     * InputDefinition objects.
     */
    private static class InputDefinitionsTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

        /**
         * Indexed by column number, so both arrays must stay in step with getColumnCount.
         */
        private final PropertyType[] columnTypes = {PropertyType.TEXT, PropertyType.IDENTIFIABLE_REFERENCE};
        private final String[] columnNames = {"Campo", "Valor"};
        private FunctionPart expressionPart;

        public InputDefinitionsTableModel(FunctionPart expressionPart) {
            this.expressionPart = expressionPart;
        }

        @Override
        public PropertyType getCellPropertyType(int row, int column) {
            return columnTypes[column];
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return expressionPart.getInputDefinitions().size();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the field column can be edited, and setValueAt ignores every other column.
            return columnIndex == 1;
        }

        @Override
        public boolean isCellTextBold(int row, int column) {
            return column == 0;
        }

        @Override
        public List getCellPossibleValues(int row, int column) {
            if (column == 1) {
                // The choices for each row come from that row's own definition, so different
                // inputs can offer different fields.
                return expressionPart.getInputDefinitions().get(row).getPossibleFields();
            } else {
                // Column 0 has no list of choices, since it is read-only text.
                return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return expressionPart.getInputDefinitions().get(rowIndex).getName();
            } else {
                return expressionPart.getInputDefinitions().get(rowIndex).getField();
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 1) {
                // The editor supplies items from getCellPossibleValues, so the value is expected
                // to be a Field or null.
                expressionPart.getInputDefinitions().get(rowIndex).setField((Field) aValue);
            }
        }

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonClose;
    private JComboBox jComboBoxFunction;
    private JLabel jLabelFunction;
    private JLabel jLabelInputDefinitions;
    private JLabel jLabelProperties;
    private JPanel jPanelButtons;
    private JPanel jPanelMain;
    private JScrollPane jScrollPaneInputDefinitions;
    private JScrollPane jScrollPaneProperties;
    // End of variables declaration//GEN-END:variables
}
