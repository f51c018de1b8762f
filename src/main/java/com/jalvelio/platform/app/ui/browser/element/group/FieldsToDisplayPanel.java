/*
 * Shows a table of an element's fields in which the user ticks the fields to display, with a
 * toolbar button that marks or unmarks many rows at once. setElement builds the table model from
 * the element's fields, and every selection setter and getter works through that model, so
 * setElement must be called before any of them. updateModel moves the panel to the matching
 * element of a newly loaded model and carries the current selection over by field id.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.edit.element.ElementFieldsSelectionTableModel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.TableMarkUnmarkHelper;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

///
/// Fields to Display Panel
///
class FieldsToDisplayPanel extends JPanel {

	/**
	 * Created once in the constructor; only its model is replaced when the element changes.
	 */
	private final PropertyTable fieldsSelectionTable;
	/**
	 * Null until setElement runs; each load replaces it, so the selection lives in this model and
	 * is lost unless copied out first, as updateModel does.
	 */
	private ElementFieldsSelectionTableModel fieldsSelectionTableModel;
	private final TableMarkUnmarkHelper markUnmarkHelper;

	private Element element;

	public FieldsToDisplayPanel() {
		initComponents();

		GuiBuilder.configureToolBar(jToolBar);
		GuiBuilder.configureScrollPane(jScrollPaneFieldsToShow);

		// Columns keep fixed widths and multiple cells can be selected, so the mark helper can act
		// on a selected range.
		fieldsSelectionTable = new PropertyTable();
		fieldsSelectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fieldsSelectionTable.setColumnSelectionAllowed(true);
		fieldsSelectionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		jScrollPaneFieldsToShow.setViewportView(fieldsSelectionTable);

		// The helper is given column 0, the narrow first column that loadFieldsSelectionTable
		// sizes to 25 pixels.
		markUnmarkHelper = new TableMarkUnmarkHelper(fieldsSelectionTable, 0);
		jToolBar.add(GuiBuilder.createTableMarkToolBarPopupButton(markUnmarkHelper));
	}

	/**
	 * Replaces the whole table model, so any earlier selection is discarded.
	 */
	public void setElement(Element element) {
		this.element = element;
		loadFieldsSelectionTable();
	}

	/**
	 * Copies the array into a set and delegates; a repeated id just collapses into one entry.
	 */
	public void setSelectedFieldIds(String[] selectedFieldIds) {
		HashSet<String> selectedFieldIdsSet = new HashSet<>();
		for (String id : selectedFieldIds)
			selectedFieldIdsSet.add(id);

		fieldsSelectionTableModel.setSelectedFieldIds(selectedFieldIdsSet);
	}

	/**
	 * Hands the set straight to the model without copying it.
	 */
	public void setSelectedFieldIds(Set<String> selectedFieldIds) {
		fieldsSelectionTableModel.setSelectedFieldIds(selectedFieldIds);
	}

	public void setSelectedFields(ListMap<? extends ElementField> selectedFields) {
		fieldsSelectionTableModel.setSelectedFields(selectedFields);
	}

	/**
	 * Preferred widths are set again after each setModel, because installing a new model rebuilds
	 * the column model.
	 */
	private void loadFieldsSelectionTable() {
		fieldsSelectionTableModel = new ElementFieldsSelectionTableModel(element.getFields());
		fieldsSelectionTable.setModel(fieldsSelectionTableModel);
		fieldsSelectionTable.getColumnModel().getColumn(0).setPreferredWidth(25);
		fieldsSelectionTable.getColumnModel().getColumn(1).setPreferredWidth(250);
	}

	/**
	 * Requires setElement first; throws if the element's id is not found in the new model's node
	 * registry.
	 */
	public void updateModel(Model model) {
		if (element == null) {
			throw new IllegalStateException("The element was not set.");
		}

		Element newElement = (Element) model.getNodeRegistry().getNode(element.getId());
		if (newElement == null) {
			throw new RuntimeException("Element does not exists in new model.");
		}
		element = newElement;

		// The selected ids are read before the reload, because loadFieldsSelectionTable replaces
		// the model that holds them.
		Set<String> selectedFieldIds = fieldsSelectionTableModel.getSelectedFields().getIdsSet();

		loadFieldsSelectionTable();

		// Restores the selection by id, so fields absent from the new element simply cannot be
		// matched.
		setSelectedFieldIds(selectedFieldIds);
	}

	public ListMap<ElementField> getSelectedFields() {
		return fieldsSelectionTableModel.getSelectedFields();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jToolBar = new JToolBar();
		jScrollPaneFieldsToShow = new JScrollPane();

		// The toolbar sits at the top and the scrolling table fills the remaining space.
		setLayout(new BorderLayout());

		jToolBar.setFloatable(false);
		jToolBar.setRollover(true);
		add(jToolBar, BorderLayout.PAGE_START);

		add(jScrollPaneFieldsToShow, BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JScrollPane jScrollPaneFieldsToShow;
	private JToolBar jToolBar;
	// End of variables declaration//GEN-END:variables
}
