/*
 * Edits which function a FieldsManipulator applies and shows that function's settings. A combo box
 * lists an empty entry plus the specs returned by the manipulator's spec for the "Funções"
 * category. Choosing a spec builds a default Function from it and stores it on the manipulator.
 * The table below then shows the function's properties, leaving out id, name and tag.
 * setFieldManipulator fills the combo and the table; the initializing flag stops the combo's
 * listener from replacing the function while the combo is being refilled. setSelectedProperty lets
 * the enclosing details panel highlight one property row.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import com.jalvelio.platform.app.ui.edit.NodePropertiesTableModel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.lang.Function;
import com.jalvelio.platform.core.node.task.dataflow.transform.FieldsManipulator;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("unchecked")
public class FieldManipulatorFunctionEditPanel extends JPanel {

    private JComboBox jComboBoxFunction;
    private JLabel jLabelFunction;
    private JLabel jLabelProperties;
    private JScrollPane jScrollPaneProperties;

    /**
     * The node being edited, or null until setFieldManipulator is given one; the combo listener
     * does nothing while it is null.
     */
    private FieldsManipulator fieldManipulator;

    private final PropertyTable table;

    /**
     * True only while setFieldManipulator refills the combo. removeAllItems, addItem and
     * setSelectedItem all fire item events, and without this flag each event would call
     * setFunction. That would replace the stored function with a fresh default instance, or with
     * null.
     */
    private boolean initializing;

    /**
     * initComponents must run first, because the scroll pane and the combo configured below are
     * created there.
     */
    public FieldManipulatorFunctionEditPanel() {
        initComponents();

        this.fieldManipulator = null;

        this.initializing = false;

        this.table = new PropertyTable();

        GuiBuilder.configureScrollPane(jScrollPaneProperties);

        jScrollPaneProperties.setViewportView(table);

        jComboBoxFunction.setRenderer(new IconifiableListRenderer());
    }

    /**
     * A null argument is stored but leaves the combo and table showing the previous node. A
     * non-null one rebuilds both, so the combo reflects the manipulator's current function.
     */
    public void setFieldManipulator(FieldsManipulator fieldManipulator) {
        this.fieldManipulator = fieldManipulator;

        if (fieldManipulator != null) {
            initializing = true;
            try {
                jComboBoxFunction.removeAllItems();
                // The empty string stands for no function: it is not a Spec, so selecting it makes
                // the listener clear the function.
                jComboBoxFunction.addItem("");
                GuiHelper.fillComboBox(jComboBoxFunction, fieldManipulator.getSpec().getEditableChildSpecs("Funções"));

                if (fieldManipulator.getFunction() != null) {
                    // The existing function's spec is selected among the specs just added, without
                    // building a new instance, because initializing is set.
                    jComboBoxFunction.setSelectedItem(fieldManipulator.getFunction().getSpec());
                }

                // Runs inside the guarded block so the table reflects the function stored on the
                // node, not one created by a selection event.
                refreshTable();
            } finally {
                initializing = false;
            }
        }
    }

    /**
     * Rebuilds the table model from the manipulator's current function; it needs fieldManipulator
     * to be non-null. With no function, or with a function whose only properties are id, name and
     * tag, the label is disabled and an empty model is set. For example, a function with
     * properties id, name, tag and separator yields a one-row table showing separator.
     */
    private void refreshTable() {

        if (fieldManipulator.getFunction() != null) {

            ListMap<Property> properties = new ArrayListMap<Property>();

            for (Property property : fieldManipulator.getFunction().getProperties()) {
                // These three property ids are never listed, so they cannot be edited from this
                // table.
                if (!property.getId().equals("id") && !property.getId().equals("name") && !property.getId().equals("tag")) {
                    properties.add(property);
                }
            }

            if (!properties.isEmpty()) {
                jLabelProperties.setEnabled(true);
                // The model keeps the filtered list; setSelectedProperty reads it back to turn a
                // property id into a row index.
                table.setModel(new NodePropertiesTableModel(fieldManipulator.getFunction(), properties));
            } else {
                jLabelProperties.setEnabled(false);
                table.setModel(new DefaultTableModel());
            }
        } else {
            jLabelProperties.setEnabled(false);
            table.setModel(new DefaultTableModel());
        }
    }

    /**
     * Takes the row index from the property's position in the model's filtered list. For example,
     * with the list [separator, limit] and the id "limit", row 1 is selected. A null id, an
     * unknown id or a table without a NodePropertiesTableModel clears the selection instead.
     */
    public void setSelectedProperty(String propertyId) {
        if (table.getModel() instanceof NodePropertiesTableModel && propertyId != null) {
            NodePropertiesTableModel nodePropertiesTableModel = (NodePropertiesTableModel) table.getModel();

            Property property = nodePropertiesTableModel.getProperties().getById(propertyId);

            if (property != null) {
                int index = nodePropertiesTableModel.getProperties().indexOf(property);
                table.getSelectionModel().setSelectionInterval(index, index);
            } else {
                table.clearSelection();
            }
        } else {
            table.clearSelection();
        }
    }

    /**
     * Two-column grid: the function label and the combo on row 0, the properties label spanning
     * row 1, and the scroll pane spanning row 2 with weight 1 so it takes all the extra space.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jComboBoxFunction = new JComboBox();
        jScrollPaneProperties = new JScrollPane();
        jLabelFunction = new JLabel();
        jLabelProperties = new JLabel();

        setLayout(new GridBagLayout());

        // Placeholder content; setFieldManipulator removes it before adding the real entries.
        jComboBoxFunction.setModel(new DefaultComboBoxModel(new String[] { "Item 1" }));
        jComboBoxFunction.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxFunctionItemStateChanged(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(8, 8, 8, 8);
        add(jComboBoxFunction, gridBagConstraints);

        jScrollPaneProperties.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPaneProperties, gridBagConstraints);

        jLabelFunction.setText("Função:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        add(jLabelFunction, gridBagConstraints);

        jLabelProperties.setText("Propriedades:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 8, 4);
        add(jLabelProperties, gridBagConstraints);
    }//GEN-END:initComponents

    /**
     * Only SELECTED events act, because changing the selection also fires DESELECTED for the old
     * item, and handling both would update the node twice. Any exception raised while building or
     * setting the function is shown in an error dialog and not passed on to the event thread.
     */
    private void jComboBoxFunctionItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jComboBoxFunctionItemStateChanged
        try {
            if (fieldManipulator != null && !initializing) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    if (jComboBoxFunction.getSelectedItem() instanceof Spec) {
                        Spec spec = (Spec) jComboBoxFunction.getSelectedItem();
                        // Each selection creates a new default instance, so switching to another
                        // function and back discards the property values edited before.
                        Function function = (Function) NodeBuilder.createDefaultInstance(spec);
                        fieldManipulator.setFunction(function);
                    } else {
                        fieldManipulator.setFunction(null);
                    }

                    refreshTable();
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jComboBoxFunctionItemStateChanged

}
