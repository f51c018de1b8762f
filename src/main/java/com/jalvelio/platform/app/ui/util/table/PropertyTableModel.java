/*
 * Extends TableModel with per-cell metadata read by the property editor and renderer: the property
 * type that picks the editor and rendering, whether a value is required, the selectable values and
 * their list renderer, and text color, icon and boldness.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.util.PropertyType;

import java.awt.Color;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableModel;

public interface PropertyTableModel extends TableModel {
    public PropertyType getCellPropertyType(int row, int column);
    public boolean isCellPropertyRequired(int row, int column);
    public List getCellPossibleValues(int row, int column);
    public Color getCellTextColor(int row, int column);
    public Icon getCellIcon(int row, int column);
    public boolean isCellTextBold(int row, int column);
    public ListCellRenderer getCellPossibleValuesListRenderer(int row, int column);
}
