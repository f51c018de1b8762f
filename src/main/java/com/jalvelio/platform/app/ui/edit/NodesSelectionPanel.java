/*
 * A panel with a toolbar above a checkbox table of nodes, which the selection dialog and other
 * callers can embed. The constructor builds the table and adds a mark/unmark popup button that
 * acts on the checkbox column. setup installs a new NodesSelectionTableModel and sizes its
 * columns; getSelectedNodes and isSelectionEmpty need setup to have run first. The panel's enabled
 * state is pushed into the model, which controls editing and text colour, and into the mark
 * button.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.TableMarkUnmarkHelper;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

public class NodesSelectionPanel<T extends Node> extends JPanel {

	private PropertyTable table;
	private NodesSelectionTableModel tableModel;
	private TableMarkUnmarkHelper markUnmarkHelper;

	public NodesSelectionPanel() {
		initComponents();

		// Must follow initComponents, which creates jToolBar.
		GuiBuilder.configureToolBar(jToolBar);

		table = new PropertyTable();
		// With auto-resize off, the preferred widths set in setup are kept as given rather than
		// stretched to fill the view.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scrollPane = GuiBuilder.createScrollPane(table);
		jPanelTable.add(scrollPane, BorderLayout.CENTER);

		// Column 0 is the checkbox column of NodesSelectionTableModel.
		markUnmarkHelper = new TableMarkUnmarkHelper(table, 0);
		markPopupButton = GuiBuilder.createTableMarkToolBarPopupButton(markUnmarkHelper);
		jToolBar.add(markPopupButton);
	}

	/**
	 * Firing a data change makes the table repaint every cell, so the grey text and the loss of
	 * editability show at once.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateEnabledState();
		if (tableModel != null) {
			tableModel.fireTableDataChanged();
		}
	}

	/**
	 * The model is null until setup has run, so only the mark button is updated before then.
	 */
	public void updateEnabledState() {
		if (tableModel != null) {
			tableModel.setEnabled(isEnabled());
		}
		markPopupButton.setEnabled(isEnabled());
	}

	public void setup(ListMap<? extends T> nodes, ListMap<? extends T> selectedNodes, String nodeColumnName) {
		setup(nodes, selectedNodes, nodeColumnName, null);
	}

	/**
	 * Each call replaces the model, so ticks made against the previous model are discarded. Widths
	 * are set after the model is installed so they apply to its columns. Column 2 exists only when
	 * additionalColumn is non-null.
	 */
	public void setup(ListMap<? extends T> nodes, ListMap<? extends T> selectedNodes, String nodeColumnName, NodesSelectionTableModel.AdditionalColumn additionalColumn) {
		try {
			this.tableModel = new NodesSelectionTableModel<T>(nodes, selectedNodes, nodeColumnName, additionalColumn);
			table.setModel(this.tableModel);

			table.getColumnModel().getColumn(0).setPreferredWidth(50);
			if (additionalColumn == null) {
				table.getColumnModel().getColumn(1).setPreferredWidth(320);
			} else {
				table.getColumnModel().getColumn(1).setPreferredWidth(320);
				table.getColumnModel().getColumn(2).setPreferredWidth(160);
			}

			// A new model starts enabled, so the panel's current enabled state is copied into it.
			updateEnabledState();

		} catch (Exception ex) {
			throw new RuntimeException("Erro ao abrir tela de seleção de itens.", ex);
		}
	}

	/**
	 * Requires setup to have run, because tableModel is null before that.
	 */
	public ListMap<T> getSelectedNodes() {
		return tableModel.getSelectedNodes();
	}

	public boolean isSelectionEmpty() {
		return tableModel.isSelectionEmpty();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		jPanelTable = new JPanel();
		jToolBar = new JToolBar();

		setLayout(new GridBagLayout());

		jPanelTable.setMinimumSize(new Dimension(300, 150));
		jPanelTable.setPreferredSize(new Dimension(400, 300));
		jPanelTable.setLayout(new BorderLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jPanelTable, gridBagConstraints);

		jToolBar.setRollover(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(jToolBar, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JPopupButton markPopupButton;
	private JPanel jPanelTable;
	private JToolBar jToolBar;
	// End of variables declaration//GEN-END:variables
}
