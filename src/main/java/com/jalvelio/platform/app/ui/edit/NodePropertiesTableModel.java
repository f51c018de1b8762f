/*
 * Adapts a node's list of Property objects into a two-column Swing table, with names in column 0
 * and editable values in column 1. Reads format each value by its PropertyType: reference ids are
 * resolved to objects and passwords are masked. setValueAt converts edited input back, parsing
 * numbers, and writes it into the Property itself. Styling hooks from PropertyTableModel show
 * required names in bold and grey out disabled rows. Any failure during an edit is reported
 * through showError instead of reaching the table.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.List;

public class NodePropertiesTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

    /**
     * Node that is asked for the allowed values of each property's value cell.
     */
    private Node node;
    /**
     * Rows of the table, in list order; edits are written straight into these Property objects, so
     * the holder of this list sees changes without a separate save step.
     */
    private ListMap<Property> properties;

    public NodePropertiesTableModel(final Node node) {
        // Only the properties that the spec's UI registry marks visible for this node become rows.
        this(node, UiSpecRegistry.get(node.getSpec()).getVisibleNodeProperties(node));
    }

    public NodePropertiesTableModel(final Node node, final ListMap<Property> properties) {
        this.node = node;
        this.properties = properties;
    }

    @Override
    public List getCellPossibleValues(int row, int column) {
        if (column == 0) {
            // Name cells have no choice list; value cells ask the node for the allowed values of
            // that property id.
            return null;
        } else {
            return node.getPossiblePropertyValues(properties.get(row).getId());
        }
    }

    @Override
    public PropertyType getCellPropertyType(int row, int column) {
        if (column == 0) {
            return PropertyType.TEXT;
        } else {
            return properties.get(row).getType();
        }
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return properties.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (col == 0) {
            return properties.get(row).getName();
        } else if (col == 1) {
            Property property = properties.get(row);

            // Reference properties store an id string. A null or empty id shows as blank, an id
            // that resolves shows the Identifiable, and one that does not resolve shows
            // placeholder text.
            if (property.getType() == PropertyType.IDENTIFIABLE_REFERENCE) {
                String id = (String) property.getValue();

                if ((id == null) || id.isEmpty()) {
                    return "";
                } else {
                    Identifiable identifiable = property.getIdentifiableValue();

                    if (identifiable != null) {
                        return identifiable;
                    } else {
                        return "<inválido>";
                    }
                }
            } else if (property.getType() == PropertyType.PASSWORD) {
                // The stored password never reaches the renderer; a fixed mask is shown instead.
                return "**************";
            } else {
                return property.getValue();
            }
        } else {
            return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "Propriedade";
        } else if (column == 1) {
            return "Valor";
        } else {
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return false;
        } else if (columnIndex == 1) {
            return properties.get(rowIndex).isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            try {
                Property property = properties.get(rowIndex);

                if (property.getType() == PropertyType.IDENTIFIABLE_REFERENCE) {
                    if (aValue != null) {
                        Identifiable item = (Identifiable) aValue;
                        property.setValue(item.getId());
                    } else {
                        property.setValue("");
                    }
                } else if (property.getType() == PropertyType.PASSWORD) {
                    // An editor committing the unchanged mask would otherwise overwrite the stored
                    // password with asterisks, so that exact text is ignored.
                    if (!aValue.equals("**************")) {
                        property.setValue(aValue);
                    }
                } else if (property.getType() == PropertyType.NUMBER) {
                    // Numbers arrive as text and are stored as Integer: "42" becomes 42, while
                    // "4.2" or "abc" raise InvalidPropertyValueException. An empty or null string
                    // clears the value unless the property is required.
                    String stringValue = (String) aValue;

                    if ((stringValue != null) && (!stringValue.isEmpty())) {
                        try {
                            Integer integerValue = Integer.parseInt(stringValue);
                            property.setValue(integerValue);
                        } catch (NumberFormatException ex) {
                            throw new InvalidPropertyValueException(property, stringValue);
                        }
                    } else {
                        if (property.isRequired()) {
                            throw new InvalidPropertyValueException(property, stringValue);
                        } else {
                            property.setValue(null);
                        }
                    }
                } else {
                    property.setValue(aValue);
                }

                // Skipped when a conversion throws, so a rejected edit does not refresh the table.
                fireTableDataChanged();
            } catch (Exception ex) {
                showError(ex);
            }
        }
    }

    @Override
    public boolean isCellPropertyRequired(int row, int column) {
        if (column == 0) {
            return true;  // Property Name
        } else if (column == 1) {
            return properties.get(row).isRequired();
        } else {
            return true;
        }
    }

    @Override
    public Color getCellTextColor(int row, int column) {
        // Disabled rows are grey in both columns, matching isCellEditable refusing their value
        // cell.
        if (properties.get(row).isEnabled()) {
            return Color.BLACK;
        } else {
            return Color.LIGHT_GRAY;
        }
    }

    @Override
    public boolean isCellTextBold(int row, int column) {
        if (column == 0) {
            return properties.get(row).isRequired();  // Property Name
        } else {
            return false;
        }
    }

    public Node getNode() {
        return node;
    }

    public ListMap<Property> getProperties() {
        return properties;
    }
}
