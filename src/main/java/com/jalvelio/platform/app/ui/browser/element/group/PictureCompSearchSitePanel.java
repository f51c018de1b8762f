/*
 * Swing panel for a picture comparison search. Its "Pesquisa" tab holds a table where the user
 * types filter values for the key child fields of the comparator's compared picture, and its
 * "Resultado" tab shows the list loaded from them. The constructor builds the widgets, and init
 * then either builds that key table or hides it when the site carries a fixed reference picture
 * key value. startLoad assembles the fields to fetch and the filter map, then hands a
 * ListElementSessionConfig to the ListResultPanel. updateModel rebuilds the key table and carries
 * over values already typed, matching them by field id.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparatorPictureField;
import com.jalvelio.platform.core.node.task.deprecated.UsedPictureField;
import com.jalvelio.platform.core.runtime.element.ListElementSessionConfig;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.util.LinkedHashMap;
import java.util.List;

@Deprecated
class PictureCompSearchSitePanel extends ElementGroupSitePanel {

	/**
	 * Two-column table model: column 0 shows a key field and column 1 shows the filter value typed
	 * for it; row i pairs fields.get(i) with values[i].
	 */
	private static class FilterFieldsValuesTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

		public FilterFieldsValuesTableModel(ListMap<ElementField> fields) {
			this.fields = fields;
			// The values array is sized once from the field list and starts all null, meaning no
			// filter is set for any row.
			this.values = new Object[this.fields.size()];
		}

		private ListMap<ElementField> fields;
		private Object[] values;

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) return "Campo";
			if (column == 1) return "Valor";
			return null;
		}

		@Override
		public PropertyType getCellPropertyType(int row, int column) {
			// Field cells render as references to the field, and value cells render as plain text.
			if (column == 0) 
				return PropertyType.IDENTIFIABLE_REFERENCE;
			else
				return PropertyType.TEXT;
		}

		@Override
		public int getRowCount() {
			return this.fields.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) return this.fields.get(rowIndex);
			if (columnIndex == 1) return this.values[rowIndex];
			return null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the value column can be edited; the field column is fixed by the model's key
			// fields.
			return (columnIndex == 1);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			try {
				if (columnIndex == 1) {
					// An empty string clears the row to null, which drops it from
					// getDefinedFieldValues; any other text is parsed for that field's type. A
					// parse failure, or a value that is not a String, is reported through
					// showError and leaves the previous value in place.
					if (((String) aValue).isEmpty())
						this.values[rowIndex] = null;
					else
						this.values[rowIndex] = ElementFieldUtil.parseFieldValue(this.fields.get(rowIndex), aValue);
				}
			} catch (Exception ex) {
				this.showError(ex);
			}
		}

		public List<ElementField> getFields() {
			return this.fields;
		}

		public void setFieldValue(ElementField field, Object value) {
			// Looks the row up by field id rather than by the object passed in, so a value
			// captured from an older field list lands on the matching row of a rebuilt one; a
			// negative index means the field is gone and the value is dropped.
			int index = this.fields.indexOf(this.fields.getById(field.getId()));
			if (index >= 0) 
				this.values[index] = value;
		}

		public LinkedHashMap<ElementField, Object> getDefinedFieldValues() {
			LinkedHashMap<ElementField, Object> map = new LinkedHashMap<>();
			// Only rows with a non-null value go into the map, in row order. For example, values
			// [null, "7", null] yield a single entry for the second field.
			for (int i = 0; i < this.fields.size(); i++)
				if (this.values[i] != null)
					map.put(this.fields.get(i), this.values[i]);
			return map;
		}

	}

	/**
	 * Creates new form PictureCompSearchSitePanel
	 */
	public PictureCompSearchSitePanel(PictureCompSearchSite searchSite, PictureComparator pictureComp) {
		super(searchSite);
		this.initComponents();
		// init reads searchSite and the result panel, so both have to be set before it.
		this.searchSite = searchSite;
		this.setResultPanel(new ListResultPanel(searchSite));
		this.init();
	}

	////////////////////////////////////////////////////////////////////////////

	private final PictureCompSearchSite searchSite;
	private FilterFieldsValuesTableModel tableModel;

	public PictureComparator getPictureComparator() {
		// Reads the comparator back from the result panel's element, so this works only after the
		// constructor has called setResultPanel.
		return (PictureComparator) ((ListResultPanel) this.getResultPanel()).getElement();
	}

	private void init() {
		// With no fixed reference key, the user must supply filter values, so the key table is
		// built; otherwise the label and scroll pane are hidden and startLoad uses the fixed value
		// instead.
		if (this.searchSite.getFixedReferencePictureKeyValue() == null) {
			GuiBuilder.configureScrollPane(this.jScrollPaneKeys);
			this.jTableKeys = new PropertyTable();
			this.jScrollPaneKeys.setViewportView(this.jTableKeys);

			// Auto-resize is off so the preferred widths set in loadFilterFieldsValuesTable (250
			// and 200) are kept rather than stretched to fit the pane.
			this.jTableKeys.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
			this.loadFilterFieldsValuesTable();
		} else {
			this.jLabelKeys.setVisible(false);
			this.jScrollPaneKeys.setVisible(false);
		}
		// The result tab is added after the "Pesquisa" tab built in initComponents, so it becomes
		// the second tab.
		this.jTabbedPaneMain.addTab("Resultado", this.getResultPanel());
	}

	private void loadFilterFieldsValuesTable() {
		// Only the compared picture's key fields are offered as filters. A new model starts with
		// every value null, and updateModel puts earlier values back.
		ListMap<ElementField> filterFields = this.getUsedPictureChildOriginalKeyFields(this.getPictureComparator().getComparedPictureField());
		this.tableModel = new FilterFieldsValuesTableModel(filterFields);
		this.jTableKeys.setModel(this.tableModel);
		this.jTableKeys.getColumnModel().getColumn(0).setPreferredWidth(250);
		this.jTableKeys.getColumnModel().getColumn(1).setPreferredWidth(200);
	}

	/**
	 * Returns the children of the given picture field whose underlying picture field is a key, in
	 * child order. For example, children A (key), B (not key) and C (key) give [A, C], and no key
	 * children give an empty list.
	 */
	public ListMap<ElementField> getUsedPictureChildOriginalKeyFields(UsedPictureField usedPictureField) {
		// first level

		ListMap<ElementField> resultFields = new ArrayListMap<>();
		for (ElementField field : usedPictureField.getChildFields()) {
			// Each child is cast to PictureComparatorPictureField; a child of any other type
			// throws ClassCastException here.
			PictureComparatorPictureField compPictureField = (PictureComparatorPictureField) field;
			if (compPictureField.getPictureField().isKey()) resultFields.add(field);
		}
		return resultFields;
	}

	@Override
	public void updateModel(Model model) {
		super.updateModel(model);

		// no key table exists when the reference picture key is fixed
		if (this.tableModel == null) return;

		// Values are captured before the table is rebuilt, because loadFilterFieldsValuesTable
		// replaces the model and its values array.
		LinkedHashMap<ElementField, Object> fieldValues = this.tableModel.getDefinedFieldValues();
		this.loadFilterFieldsValuesTable();
		for (ElementField field : fieldValues.keySet())
			this.tableModel.setFieldValue(field, fieldValues.get(field));
	}

	@Override
	public void startLoad() {
		try {
			// Stopping an active cell edit commits the typed text through setValueAt, so a value
			// still in the editor is included in the filter.
			if (this.jTableKeys != null && this.jTableKeys.isEditing()) this.jTableKeys.getCellEditor().stopCellEditing();

			ListMap<ElementField> fieldsToLoad = new ArrayListMap<>();

			// Fetched columns, in order: the score, then the compared picture and its key fields,
			// then the reference picture and its key fields.
			fieldsToLoad.add(this.getPictureComparator().getScoreField());

			fieldsToLoad.add(this.getPictureComparator().getComparedPictureField());
			fieldsToLoad.addAll(this.getUsedPictureChildOriginalKeyFields(this.getPictureComparator().getComparedPictureField()));

			fieldsToLoad.add(this.getPictureComparator().getReferencePictureField());
			fieldsToLoad.addAll(this.getUsedPictureChildOriginalKeyFields(this.getPictureComparator().getReferencePictureField()));

			LinkedHashMap<ElementField, Object> fieldsToFilterValues = null;
			// Filters come either from the values typed in the key table or, when the site fixes a
			// reference key, from a single entry mapping the reference picture field to that
			// value.
			if (this.searchSite.getFixedReferencePictureKeyValue() == null) {
				fieldsToFilterValues = this.tableModel.getDefinedFieldValues();
			} else {
				fieldsToFilterValues = new LinkedHashMap<>();
				fieldsToFilterValues.put(this.getPictureComparator().getReferencePictureField(), this.searchSite.getFixedReferencePictureKeyValue());
			}

			// No extra Filter object is passed; the search is narrowed only by the field-to-value
			// map.
			ListElementSessionConfig loadElementConfig = new ListElementSessionConfig(this.searchSite.getBrowser().getContext().getModel().getId(), this.getPictureComparator(), fieldsToLoad, AppUiConstants.DATA_FETCH_SIZE, fieldsToFilterValues, (Filter) null);

			((ListResultPanel) this.getResultPanel()).startSessionLoad(loadElementConfig, this.getDataLoadCallback());
			// Switches to the result tab so the user sees rows as the session loads them.
			this.jTabbedPaneMain.setSelectedComponent(this.getResultPanel());

		} catch (Exception ex) {
			// Any failure while building or starting the load is shown in a dialog instead of
			// propagating.
			GuiHelper.showError(this, ex);
		}
	}

	public void cancelSearch() {
		// Delegates to the result panel, which owns the running load.
		this.getResultPanel().cancelLoad();
	}

	private javax.swing.JLabel jLabelKeys;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanelFiedsToFilter;
	private javax.swing.JPanel jPanelSearch;
	private javax.swing.JScrollPane jScrollPaneKeys;
	private com.jalvelio.platform.app.ui.util.table.PropertyTable jTableKeys;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JTabbedPane jTabbedPaneMain;

	/**
	 * Layout: a tabbed pane whose "Pesquisa" tab holds a split pane, with the filter label and key
	 * scroll pane on the left and jPanel1 on the right.
	 */
	private void initComponents() {
		jTabbedPaneMain = new javax.swing.JTabbedPane();
		jPanelSearch = new javax.swing.JPanel();
		jSplitPane1 = new javax.swing.JSplitPane();
		jPanelFiedsToFilter = new javax.swing.JPanel();
		jPanel2 = new javax.swing.JPanel();
		jLabelKeys = new javax.swing.JLabel();
		jScrollPaneKeys = new javax.swing.JScrollPane();
		jPanel1 = new javax.swing.JPanel();

		setLayout(new java.awt.BorderLayout());

		jPanelSearch.setLayout(new java.awt.BorderLayout());

		jSplitPane1.setBorder(null);

		jPanelFiedsToFilter.setLayout(new java.awt.GridBagLayout());

		jPanel2.setLayout(new java.awt.GridBagLayout());

		// Keeps the label's current font style and adds bold to it.
		jLabelKeys.setFont(jLabelKeys.getFont().deriveFont(jLabelKeys.getFont().getStyle() | java.awt.Font.BOLD));
		jLabelKeys.setText("Campos da Pesquisa:");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
		jPanel2.add(jLabelKeys, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// The scroll pane takes all extra space in both directions below the label.
		jPanel2.add(jScrollPaneKeys, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanelFiedsToFilter.add(jPanel2, gridBagConstraints);

		jSplitPane1.setLeftComponent(jPanelFiedsToFilter);
		jSplitPane1.setRightComponent(jPanel1);

		jPanelSearch.add(jSplitPane1, java.awt.BorderLayout.CENTER);

		jTabbedPaneMain.addTab("Pesquisa", jPanelSearch);

		add(jTabbedPaneMain, java.awt.BorderLayout.CENTER);
	}
}
