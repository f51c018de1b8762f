/*
 * Shows the visible properties of one node in an editable table inside a scroll pane that stays
 * hidden while no node is set. setNode moves a listener from the old node to the new one and
 * rebuilds the table model, so property changes made elsewhere repaint the matching row. The
 * rebuild drops properties whose ids are in the ignored set, moves a documented node's notes
 * property to the last row, attaches value configurators where needed, and sizes the scroll pane
 * to the table's full height.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.table.ConfigurableTableCell;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.ValueConfigurator;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NodePropertiesPanel extends JPanel {

    private static final Logger logger = Logger.getLogger(NodePropertiesPanel.class.getName());

    /**
     * Internal class that controls the tooltip shown on the table cells of this panel.
     */
    private class NodePropertiesTable extends PropertyTable {

        public NodePropertiesTable() {
            super();
        }

        /**
         * Rows holding a password property return no tooltip; any other row, another model type,
         * or a failure here falls back to the default tooltip, and a failure is logged.
         */
        @Override
        public String getToolTipText(MouseEvent me) {
            try {
                if (getModel() instanceof NodePropertiesTableModel) {
                    Point p = me.getPoint();
                    int row = rowAtPoint(p);
                    NodePropertiesTableModel tableModel = (NodePropertiesTableModel) getModel();
                    // Guards against rows outside the property list, such as -1 when the pointer
                    // lies below the last row.
                    if (row >= 0 && row < tableModel.getProperties().size()) {
                        Property property = tableModel.getProperties().get(row);
                        if (property.getType() == PropertyType.PASSWORD) {
                            return null;
                        }
                    }
                }
                return super.getToolTipText(me);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error formatting node property tooltip.", ex);
                return super.getToolTipText(me);
            }
        }
    }

    /**
     * Listens for any property changes in the node edited and update the table accordingly.
     */
    private final NodeListener nodeListener;
    /**
     * Read on each table rebuild, so changes take effect the next time a node is set.
     */
    private final Set<String> ignoredPropertyIds;

    private final NodePropertiesTable propertiesTable;
    private Node node = null;
    private NodePropertiesTableModel propertiesTableModel;

    public NodePropertiesPanel() {
        initComponents();
        propertiesTable = new NodePropertiesTable();
        GuiBuilder.configureScrollPane(jScrollPaneProperties);
        jScrollPaneProperties.setViewportView(propertiesTable);
        jScrollPaneProperties.setVisible(false);
        nodeListener = new NodeListener() {

            @Override
            public void changed(NodeEvent e) {
                // Only property changes are handled, and only for rows still listed; a change to
                // an ignored or hidden property finds index -1 and is dropped.
                if (propertiesTableModel != null && e.getType() == NodeEvent.NodeEventType.PROPERTY_CHANGED) {
                    Property prop = e.getPropertyEvent().getProperty();
                    int index = propertiesTableModel.getProperties().indexOf(prop);
                    if (index >= 0) {
                        propertiesTableModel.fireTableRowsUpdated(index, index);
                    }
                }
            }
        };
        ignoredPropertyIds = new HashSet<String>();
    }

    /**
     * Returns the ids of properties that should not be listed on the table.
     *
     * @return the ids of properties that should not be listed on the table.
     */
    public Set<String> getIgnoredPropertyIds() {
        // Returned directly rather than copied, so callers add ids to this set to hide properties.
        return ignoredPropertyIds;
    }

    public void setNode(Node node) {
        // The listener is detached from the previous node first, so that node's later changes no
        // longer refresh this table.
        if (this.node != null) {
            this.node.removeNodeListener(nodeListener);
        }
        this.node = node;
        if (this.node != null) {
            this.node.addNodeListener(nodeListener);
            jScrollPaneProperties.setVisible(true);
            configureTable();
        } else {
            jScrollPaneProperties.setVisible(false);
        }
        revalidate();
    }

    /**
     * Public and overridable, so a subclass can supply its own model for the same node and
     * property list.
     */
    public NodePropertiesTableModel newTableModel(Node node, ListMap<Property> properties) {
        return new NodePropertiesTableModel(node, properties);
    }

    /**
     * Sets up the table for editing the node properties.
     */
    private void configureTable() {
        UiSpec uiSpec = UiSpecRegistry.get(node.getSpec());
        ListMap<Property> properties = uiSpec.getVisibleNodeProperties(node);
        // remove inline edit ignored properties
        for (String propertyId : ignoredPropertyIds) {
            properties.removeById(propertyId);
        }
        // move notes property to end if node is documented
        if (node instanceof DocumentedNode) {
            Property notesProperty = properties.getById("notes");
            if (notesProperty != null) {
                // The notes property is re-added only if its removal succeeded, so it cannot
                // appear twice.
                if (properties.remove(notesProperty)) {
                    properties.add(notesProperty);
                }
            }
        }
        propertiesTableModel = newTableModel(node, properties);
        propertiesTable.setModel(propertiesTableModel);
        for (int i = 0; i < properties.size(); i++) {
            Property property = properties.get(i);
            // setup custom value configurators for each property that needs it
            if (property.getId().equals("notes") && node instanceof DocumentedNode) {
                NotesValueConfigurator configurator = new NotesValueConfigurator();
                ConfigurableTableCell configurableTableCell = new ConfigurableTableCell(propertiesTable, i, 1, configurator);
                propertiesTable.setConfigurableCell(configurableTableCell);
            } else {
                ValueConfigurator configurator = uiSpec.getNewCustomPropertyConfigurator(node, property.getId());
                if (configurator != null) {
                    ConfigurableTableCell configurableTableCell = new ConfigurableTableCell(propertiesTable, i, 1, configurator);
                    propertiesTable.setConfigurableCell(configurableTableCell);
                }
            }
        }
        // adjust table dimension to fit all properties
        validate();
        // The validate() call above lays out the table so its height is current; 3 pixels are
        // added to the body and header heights, and the total is set as both minimum and preferred
        // height.
        int tableHeight = propertiesTable.getHeight() + propertiesTable.getTableHeader().getHeight() + 3;
        jScrollPaneProperties.setMinimumSize(new Dimension(0, tableHeight));
        jScrollPaneProperties.setPreferredSize(new Dimension(0, tableHeight));
    }

    public void stopCellEditing() {
        // Ends an edit in progress so the editor's value is applied to its cell.
        if (propertiesTable.isEditing()) {
            propertiesTable.getCellEditor().stopCellEditing();
        }
    }

    public Node getNode() {
        return node;
    }

    /**
     * Selects the property with the given id.
     */
    public void setSelectedProperty(String propertyId) {
        // Assumes a node has been set so the table model exists; an id not listed in the table
        // leaves the selection unchanged, and null clears it.
        if (propertyId != null) {
            Property property = propertiesTableModel.getProperties().getById(propertyId);
            if (property != null) {
                int index = propertiesTableModel.getProperties().indexOf(property);
                propertiesTable.setRowSelectionInterval(index, index);
            }
        } else {
            propertiesTable.clearSelection();
        }
    }

    private JScrollPane jScrollPaneProperties;

    /**
     * Initializes the components of this panel.
     */
    private void initComponents() {

        jScrollPaneProperties = new JScrollPane();

        setLayout(new BorderLayout());
        setOpaque(false);

        add(jScrollPaneProperties, BorderLayout.CENTER);
    }

}
