/*
 * Table model behind the model-paths dialog, with one row per NodePropertyEntry and four columns:
 * node, property, path and a chooser button. The path column is the only editable one; edits are
 * stored as the entry's new value and checked at once through EngineService.repositoryFileExists,
 * which sets the entry's valid flag that the renderer reads. The validation methods pass
 * EngineException on to the caller; validatePaths fires a table refresh itself, while
 * validatePathProperty leaves that to its caller.
 */
package com.jalvelio.platform.app.model.edit;

import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ModelPathsTableModel extends AbstractPropertyTableModel {

	public static int NODE_COLUMN = 0;
	public static int PROPERTY_COLUMN = 1;
	public static int PATH_COLUMN = 2;
	public static int SELECT_PATH_COLUMN = 3;

	private List<NodePropertyEntry> pathProperties;
	private EngineService engine;

	public ModelPathsTableModel(List<NodePropertyEntry> pathProperties, EngineService engine) {

		this.pathProperties = pathProperties;
		this.engine = engine;
	}

	@Override
	public int getRowCount() {
		return pathProperties.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Object getValueAt(final int rowIndex, int columnIndex) {
		Property property = pathProperties.get(rowIndex).getPathProperty();
		Node node = pathProperties.get(rowIndex).getNode();

		switch (columnIndex) {
		case 0:
			return node.getName();
		case 1:
			return property.getName();
		case 2:
			// A null or empty new value falls back to the property's stored value, so clearing the
			// cell shows the original path again.
			String newValue = pathProperties.get(rowIndex).getNewPropertyValue();
			if (newValue != null && !newValue.isEmpty()) {
				return newValue;
			} else {
				return property.getValue();
			}
		case 3:
			final JButton button = new JButton();
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(button),
							"Button clicked for row " + rowIndex);
				}
			});
			return button;
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 2) {
			// The value is kept as a pending new value, not written to the property, and is
			// validated straight away.
			pathProperties.get(rowIndex).setNewPropertyValue((String) aValue);
			try {
				validatePathProperty(rowIndex);
			} catch (EngineException ex) {
				throw new RuntimeException("Erro ao validar caminho no servidor", ex);
			}

		} else {
			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return "Componente";
		case 1:
			return "Propriedade";
		case 2:
			return "Caminho Definido";
		case 3:
			return "";
		default:
			return super.getColumnName(column);
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 2) {
			return true;
		}
		return false;
	}

	public List<NodePropertyEntry> getPathProperties() {
		return pathProperties;
	}

	public void validatePath(NodePropertyEntry propEntry) throws EngineException {

		try {
			String path;
			// Checks the pending value when the entry has one, otherwise the property's current
			// value.
			if (propEntry.hasNewValue()) {
				path = propEntry.getNewPropertyValue();
			} else {
				path = (String) propEntry.getPathProperty().getValue();
			}

			if (propEntry.getPathProperty().getType() == PropertyType.FILE_PATH) {
				File file = new File(path);
				if (file.getName().contains("*")) {
					path = file.getParent();
				}
			}

			// The result replaces the entry's previous valid flag; an EngineException from the
			// engine leaves the flag unchanged and propagates.
			if (engine.repositoryFileExists(path)) {
				propEntry.setValid(true);
			} else {
				propEntry.setValid(false);
			}

		} catch (EngineException ex) {
			throw ex;
		}
	}

	public void validatePaths() throws EngineException {

		// The first failure stops the loop, leaving later entries with their earlier flags and no
		// refresh fired.
		for (NodePropertyEntry propEntry : pathProperties) {
			try {
				validatePath(propEntry);

			} catch (EngineException ex) {
				throw ex;
			}
		}
		// One refresh after all rows rather than one per row.
		fireTableDataChanged();
	}

	public void validatePathProperty(int index) throws EngineException {
		try {
			NodePropertyEntry propEntry = pathProperties.get(index);
			validatePath(propEntry);

		} catch (EngineException ex) {
			throw ex;
		}
	}

	@Override
	public PropertyType getCellPropertyType(int row, int column) {
		// Every cell is reported as plain text to the base property table.
		return PropertyType.TEXT;
	}

	@Override
	public Icon getCellIcon(int row, int column) {
		// Only the node column shows an icon, the node's small one.
		if (column == NODE_COLUMN) {
			return pathProperties.get(row).getNode().getIcon(IconType.SMALL);
		} else {
			return null;
		}
	}

}
