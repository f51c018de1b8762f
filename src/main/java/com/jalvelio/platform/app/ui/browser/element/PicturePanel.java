/*
 * Shows one picture's field values in a Swing table, with one or two columns, and a toolbar button
 * that opens the picture's entity as an element site in the browser. The constructors build the
 * toolbar, subtitle, table and scroll pane, but rows appear only after load installs a new model
 * and reattaches the shared renderer. The panel, its model and its renderer all read the same
 * fields list and values array, where row i shows fields.get(i) and values[i]. exploreEntity
 * reuses a browser site whose id is the entity id joined to the key value, or else creates, links
 * and loads one.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.browser.Link;
import com.jalvelio.platform.app.ui.browser.MaximumSitesExceededException;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.SubtitlePanel;
import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class PicturePanel extends javax.swing.JPanel {

	private JTable jTable;
	private PictureTableModel tableModel;
	private ListMap<ElementField> fields;
	/**
	 * Parallel to fields and indexed by table row; the renderer reads it to grey out link rows
	 * that have no value.
	 */
	private Object[] values;
	private SubtitlePanel subtitlePanel;
	private JScrollPane scrollPane;
	private Site site;
	private Picture picture;
	/**
	 * Joined to the entity id to form the site id; while it is null, the explore button only shows
	 * a warning.
	 */
	private Object entityKeyValue;
	private PictureTableCellRenderer pictureTableCellRenderer;

	private static class PictureTableModel extends AbstractPropertyTableModel implements PropertyTableModel {

		private static final String[] columnNames = { "Campo", "Valor" };
		private ListMap<ElementField> fields;
		private Object[] values;
		/**
		 * When false, the field-name column is dropped and column 0 holds the values.
		 */
		boolean showFieldNames;

		public PictureTableModel(ListMap<ElementField> fields, Object[] values, boolean showFieldNames) {
			this.showFieldNames = showFieldNames;
			this.fields = fields;
			this.values = values;
		}

		@Override
		public int getColumnCount() {
			// Gives 2 columns with names shown and 1 without.
			if (showFieldNames)
				return columnNames.length;
			else
				return columnNames.length - 1;
		}

		@Override
		public String getColumnName(int column) {
			// Without names, the single column 0 maps to index 1, so it is titled "Valor".
			if (showFieldNames)
				return columnNames[column];
			else
				return columnNames[column + 1];
		}

		@Override
		public PropertyType getCellPropertyType(int row, int column) {
			return PropertyType.TEXT;
		}

		@Override
		public int getRowCount() {
			return fields.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0 && showFieldNames) {
				return fields.get(rowIndex);
			} else if (columnIndex == 1 || (columnIndex == 0 && !showFieldNames)) {
				// OBJECT fields report null instead of their stored value, so the formatter gets
				// null for them.
				if (fields.get(rowIndex).getFieldType() == FieldType.OBJECT)
					return null;
				else
					return values[rowIndex];
			} else
				return null;
		}
	}

	/**
	 * Not static, so it reads the panel's current fields and values, which load replaces.
	 */
	private class PictureTableCellRenderer extends DefaultTableCellRenderer {

		private Font plainFont = null;
		private Font boldFont = null;

		public PictureTableCellRenderer() {
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// DefaultTableCellRenderer keeps this as its unselected foreground, so resetting it
			// here clears the light gray that an earlier link cell may have set.
			setForeground(Color.BLACK);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Both fonts are derived once, from the first font the renderer receives.
			if (plainFont == null) {
				plainFont = getFont();
				boldFont = plainFont.deriveFont(Font.BOLD);
			}
			// Only the name column in name mode reaches this branch; in value-only mode column 0
			// holds values and goes to the formatter branch.
			if (column == 0 && value instanceof ElementField) {
				ElementField field = (ElementField) value;
				if (field instanceof LinkField) {
					LinkField linkField = (LinkField) field;
					// A link to an element gets that element's icon in bold, and it turns light
					// gray when this row's value is null.
					if (linkField.getLinkedElement() != null) {
						setIcon(linkField.getLinkedElement().getIcon(IconType.SMALL));
						setFont(boldFont);
						Object fieldValue = values[row];
						if (fieldValue == null)
							setForeground(Color.LIGHT_GRAY);
					} else {
						setIcon(field.getIcon(IconType.SMALL));
						setFont(plainFont);
					}
				} else {
					setIcon(field.getIcon(IconType.SMALL));
					setFont(plainFont);
				}
			} else {
				// One renderer instance serves both columns, so the icon set on a name cell has to
				// be cleared for value cells.
				setIcon(null);
				ElementField elementField = fields.get(row);
				// Replaces the plain text that super set from the value; if the row has no field,
				// that text is kept.
				if (elementField != null)
					setText(ElementFieldValueFormatter.getText(elementField, value));
			}
			return this;
		}
	}

	/** Creates new form PicturePanel */
	public PicturePanel(Site site) {
		// Uses an empty subtitle.
		this(site, "");
	}

	/** Creates new form PicturePanel */
	public PicturePanel(Site site, String subtitle) {
		initComponents();
		GuiBuilder.configureToolBar(jToolBar1);
		pictureTableCellRenderer = new PictureTableCellRenderer();
		this.site = site;
		subtitlePanel = new SubtitlePanel(subtitle);
		add(subtitlePanel, BorderLayout.NORTH);
		// tableModel is still null here, so the table has no rows until load sets a model.
		jTable = new JTable(tableModel);
		jTable.setCellSelectionEnabled(true);
		scrollPane = GuiBuilder.createScrollPane(jTable);
		add(scrollPane, BorderLayout.CENTER);
	}

	public PicturePanel(Picture picture, Object entityKeyValue, Site site, String subtitle, ListMap<ElementField> fields, Object[] values)  throws AppException {
		this(site, subtitle);
		load(picture, entityKeyValue, fields, values);
	}

	public void setSubtitle(String subtitle) {
		subtitlePanel.setSubtitle(subtitle);
	}

	public void load(Picture picture, Object entityKeyValue, ListMap<ElementField> fields, Object[] values) throws AppException {
		load(picture, entityKeyValue, fields, values, true);
	}

	/**
	 * Replaces the data completely; a later call discards the previous model.
	 */
	public void load(Picture picture, Object entityKeyValue, ListMap<ElementField> fields, Object[] values, boolean showFieldNames) throws AppException {
		try {
			this.picture = picture;
			this.entityKeyValue = entityKeyValue;
			this.fields = fields;
			this.values = values;			
			tableModel = new PictureTableModel(fields, values, showFieldNames);
			jTable.setModel(tableModel);
			// setModel rebuilds the columns by default, so the renderer must be reattached after
			// every load; column 1 exists only when names are shown.
			jTable.getColumnModel().getColumn(0).setCellRenderer(pictureTableCellRenderer);
			if (showFieldNames)
				jTable.getColumnModel().getColumn(1).setCellRenderer(pictureTableCellRenderer);
		} catch (Exception ex) {
			// Any failure while swapping the model is wrapped in an AppException.
			throw new AppException("Erro na carga dos dados.", ex);
		}
	}

	protected JScrollPane getScrollPane() {
		return scrollPane;
	}

	@SuppressWarnings("exports")
	protected JTable getTable() {
		return jTable;
	}

	@SuppressWarnings("exports")
	protected TableModel getTableModel() {
		return tableModel;
	}

	@SuppressWarnings("exports")
	public ElementSite exploreEntity() throws MaximumSitesExceededException {
		return exploreEntity(site, 1);
	}

	@SuppressWarnings("exports")
	public ElementSite exploreEntity(Site nextToSite, int gap) throws MaximumSitesExceededException {
		// Needs picture and entityKeyValue from load; for example, entity id "Cliente" with key 42
		// gives the id "Cliente42".
		String siteId = picture.getEntity().getId() + entityKeyValue.toString();
		// A site already registered under this id is assumed to be an ElementSite.
		ElementSite elementSite = (ElementSite) site.getBrowser().getSite(siteId);
		if (elementSite == null) {
			elementSite = new ElementSite(picture.getEntity(), entityKeyValue);
			// The order here is to register the site, link it from this panel's site, and then
			// load it by id; an existing site skips all three steps.
			site.getBrowser().addSite(elementSite, nextToSite, gap);
			site.getBrowser().addLink(new Link(site, elementSite));
			site.getBrowser().loadSite(elementSite.getId());
		}
		return elementSite;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jToolBar1 = new javax.swing.JToolBar();
		jButtonBrowseEntity = new javax.swing.JButton();

		setLayout(new java.awt.BorderLayout());

		jToolBar1.setRollover(true);

		jButtonBrowseEntity.setIcon(AppUiIcons.EXPLORE);
		jButtonBrowseEntity.setText("Explorar Entidade da Fotografia");
		jButtonBrowseEntity.setFocusable(false);
		jButtonBrowseEntity.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		jButtonBrowseEntity.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButtonBrowseEntity.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBrowseEntityActionPerformed(evt);
			}
		});

		jToolBar1.add(jButtonBrowseEntity);

		add(jToolBar1, java.awt.BorderLayout.PAGE_START);
	}// </editor-fold>//GEN-END:initComponents

	private void jButtonBrowseEntityActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonBrowseEntityActionPerformed
		// A null key means no picture is loaded, so the panel only warns.
		if (entityKeyValue != null) {
			try {
				// The wait cursor is restored in finally even when exploring or navigation fails.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ElementSite elementSite = exploreEntity();
				elementSite.getBrowser().goTo(elementSite);
			} catch (Exception ex) {
				GuiHelper.showError(this, ex);
			} finally {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		} else {
			GuiHelper.showWarning(this, "Nenhuma fotografia selecionada.");

		}
	}// GEN-LAST:event_jButtonBrowseEntityActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonBrowseEntity;
	private javax.swing.JToolBar jToolBar1;
	// End of variables declaration//GEN-END:variables

}
