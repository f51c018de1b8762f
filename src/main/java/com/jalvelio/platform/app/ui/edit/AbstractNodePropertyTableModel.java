/*
 * Adds icons to a property table model. Cells whose property type is an identifiable reference or
 * an enumeration show the small icon of an Iconifiable value. Every cell's list of possible values
 * is drawn by one shared IconifiableListRenderer. Subclasses still supply the values and the
 * property types.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.icon.Iconifiable;
import com.jalvelio.platform.util.PropertyType;

import javax.swing.Icon;
import javax.swing.ListCellRenderer;

public abstract class AbstractNodePropertyTableModel extends AbstractPropertyTableModel implements PropertyTableModel {

    /**
     * One renderer is created per model and returned for every row and column.
     */
    private IconifiableListRenderer iconifiableListRenderer = new IconifiableListRenderer();

    @Override
    public Icon getCellIcon(int row, int column) {
        PropertyType propertyType = getCellPropertyType(row, column);
        // Any other property type gets no icon, even when its value is Iconifiable.
        if (propertyType == PropertyType.IDENTIFIABLE_REFERENCE || propertyType == PropertyType.ENUMERATION) {
            Object value = getValueAt(row, column);
            if (value instanceof Iconifiable) {
                return ((Iconifiable)value).getIcon(IconType.SMALL);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    @Override
    public ListCellRenderer getCellPossibleValuesListRenderer(int row, int column) {
        return iconifiableListRenderer;
    }


}
