/*
 * A Swing panel that edits a picture comparator's comparisons as a table with a toolbar. setNode
 * wraps the given node's parent in a ComparisonsDetailsControl and installs that control's table
 * model. Every later action goes through that control, so setNode must run before any toolbar or
 * popup action. Each handler first commits any cell edit still in progress, so the typed value
 * reaches the model before rows change. It then checks the selection, calls the control, and
 * reselects the affected rows. The Add popup offers three flows (all fields, unused fields, cross
 * pairs), and each one picks fields in a selection dialog.
 */
package com.jalvelio.platform.app.ui.edit.task.deprecated;

import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.NodesSelectionDialog;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.node.task.deprecated.PictureFieldComparison;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The Class ComparisonsDetailsPanel.
 */
public class ComparisonsDetailsPanel extends NodeDetailsPanel
{
	/**
	 * Stays null until setNode runs; getNode checks for this.
	 */
	private ComparisonsDetailsControl control = null;
	private JScrollPane jScrollPane;
	private PropertyTable jTable;
	private JButton jButtonMoveAttributeDown;
	private JButton jButtonMoveAttributeUp;
	private JButton jButtonRemoveAttribute;
	private JPanel jPanelMain;
	private JToolBar.Separator jSeparator1;
	private JToolBar.Separator jSeparator2;
	private JToolBar jToolBarMain;

	/**
	 * Construct the panel.
	 */
	public ComparisonsDetailsPanel()
	{
		// The toolbar and main panel must exist before the table is added. jPanelMain uses
		// BorderLayout, so adding without a constraint puts the scroll pane in CENTER below the
		// toolbar.
		initComponents();

		jTable = new PropertyTable();
		// With auto-resize off, the preferred widths set in setNode hold, and the scroll pane
		// scrolls sideways instead of squeezing columns.
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Multiple intervals are allowed so several rows can be removed at once. The move handlers
		// reject multi-row selections.
		jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jScrollPane = GuiBuilder.createScrollPane(jTable);
		jPanelMain.add(jScrollPane);

		JPopupMenu popMenuAdd = new JPopupMenu();
		popMenuAdd.add(new ActionAddComparisons());
		popMenuAdd.add(new ActionAddComparisonsForUnusedFields());
		popMenuAdd.add(new ActionAddCrossComparisons());
		JPopupButton popButtonAdd = GuiBuilder.createToolBarPopupButton("Adicionar", popMenuAdd, AppUiIcons.ADD);
		// Inserted at position 0 so the Add button comes before the separator and move buttons
		// built in initComponents.
		jToolBarMain.add(popButtonAdd, 0);
		
		GuiBuilder.configureToolBar(jToolBarMain);
		GuiBuilder.configureToolBarButton(jButtonMoveAttributeDown);
		GuiBuilder.configureToolBarButton(jButtonMoveAttributeUp);
		GuiBuilder.configureToolBarButton(jButtonRemoveAttribute);
	}

	/**
	 * Sets the node of this panel.
	 */
	@Override
	public void setNode(Node node)
	{
		// The node given here is a child of the comparator, and its parent is cast to
		// PictureComparator. A parent of any other type throws ClassCastException. A new control,
		// and so a new model, is built on every call.
		control = new ComparisonsDetailsControl((PictureComparator)node.getParent());
		jTable.setModel(control.getTableModel());
		// Column positions match the constants in ComparisonsTableModel, which always reports 6
		// columns.
		jTable.getColumnModel().getColumn(0).setPreferredWidth(16);
		jTable.getColumnModel().getColumn(1).setPreferredWidth(300);
		jTable.getColumnModel().getColumn(2).setPreferredWidth(70);
		jTable.getColumnModel().getColumn(3).setPreferredWidth(300);
		jTable.getColumnModel().getColumn(4).setPreferredWidth(50);
		jTable.getColumnModel().getColumn(5).setPreferredWidth(70);
	}

	@Override
	public Node getNode()
	{
		// Returns the comparisons node of the comparator wrapped in setNode.
		if (control != null)
			return control.getPictureComp().getComparisons();
		else
			return null;
	}

	/**
	 * Popup action that opens the flow for adding comparisons chosen from all fields.
	 */
	private class ActionAddComparisons extends AbstractAction
	{
		public ActionAddComparisons()
		{
			super("Adicionar comparações...");
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			addComparisons();
		}
	}

	/**
	 * Popup action that opens the same flow limited to fields no comparison uses yet.
	 */
	private class ActionAddComparisonsForUnusedFields extends AbstractAction
	{
		public ActionAddComparisonsForUnusedFields()
		{
			super("Adicionar comparações para campos não usados...");
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			addComparisonsForUnusedFields();
		}
	}

	/**
	 * Popup action that opens the cross-comparison flow.
	 */
	private class ActionAddCrossComparisons extends AbstractAction
	{
		public ActionAddCrossComparisons()
		{
			super("Adicionar comparações cruzadas...");
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			addCrossComparisons();
		}
	}
	
	/**
	 * Adds comparisons for fields selected among all possible compared fields.
	 */
	private void addComparisons()
	{
		// Stop any editing in progress
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();

		// Offers every field of the compared album, including ones already compared, so duplicate
		// comparisons can be made.
		ListMap<ElementField> possibleComparedFields = control.getPossibleComparedFields();
		addComparisonsForFields(possibleComparedFields);
	}

	private void addComparisonsForUnusedFields()
	{
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();

		ListMap<ElementField> unusedComparedFields = control.getUnusedComparedFields();
		// An empty list shows a warning instead of opening an empty dialog.
		if (unusedComparedFields.size() > 0)
			addComparisonsForFields(unusedComparedFields);
		else
			GuiHelper.showWarning(this, "Já existem comparações para todos os campos.");
	}
	
	private void addComparisonsForFields(ListMap<ElementField> fields)
	{
		// Open a dialog where they will be able to select the field to be added...
		NodesSelectionDialog<ElementField> dlg = new NodesSelectionDialog<ElementField>(SwingUtilities.getWindowAncestor(this));
		// Nothing is added unless the dialog returns true.
		if (dlg.showOkDialog(fields, null, "Adição de comparações", "Selecione os campos:", "Campo", true))
		{
			ListMap<ElementField> selectedFields = dlg.getSelectedNodes();
			int count = control.addComparisonsForFields(selectedFields);
			if (count > 0)
			{
				// New rows are appended at the end, and the control has already refreshed the
				// model, so the last count rows are the new ones. With 5 rows and 2 added,
				// rowCount is 7 and rows 5 to 6 are selected.
				jTable.setRowSelectionInterval(jTable.getRowCount() - count, jTable.getRowCount() - 1);
				jTable.scrollCellToVisible(jTable.getRowCount() - 1, 0);
			}
		}
	}

	/**
	 * Adds cross comparisons between the selected fields.
	 */
	private void addCrossComparisons()
	{
		// Stop any editing in progress
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();

		// The cross flow always offers every field, used or not.
		ListMap<ElementField> possibleComparedFields = control.getPossibleComparedFields();
		
		// Open a dialog where they will be able to select the field to be added...
		NodesSelectionDialog<ElementField> dlg = new NodesSelectionDialog<ElementField>(SwingUtilities.getWindowAncestor(this));
		if (dlg.showOkDialog(possibleComparedFields, null, "Adição de comparações cruzadas", "Selecione os campos:", "Campo", true))
		{
			ListMap<ElementField> selectedFields = dlg.getSelectedNodes();
			// Selecting n fields adds n×n rows, which are then selected with the same end-of-table
			// arithmetic.
			int count = control.addCrossAttributesForFields(selectedFields);
			if (count > 0)
			{
				jTable.setRowSelectionInterval(jTable.getRowCount() - count, jTable.getRowCount() - 1);
				jTable.scrollCellToVisible(jTable.getRowCount() - 1, 0);
			}
		}
	}

	/**
	 * Selects the table row of the given comparison.
	 * @param childNode
	 * @param propertyId
	 */
	@Override
	public void selectChildNode(Node childNode, String propertyId)
	{
		// Nodes that are not comparisons are ignored. A comparison that is not in this comparator
		// clears the selection and throws.
		if (childNode instanceof PictureFieldComparison)
		{
			int index = control.getPictureComp().getComparisons().indexOf(childNode);
			if (index < 0)
			{
				jTable.clearSelection();
				throw new RuntimeException("Invalid child.");
			}
			else
			{
				// Scrolls first so the selected row is visible.
				jTable.scrollCellToVisible(index, 0);
				jTable.setRowSelectionInterval(index, index);
			}
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		jPanelMain = new JPanel();
		jToolBarMain = new JToolBar();
		jSeparator2 = new JToolBar.Separator();
		jButtonMoveAttributeUp = new JButton();
		jButtonMoveAttributeDown = new JButton();
		jSeparator1 = new JToolBar.Separator();
		jButtonRemoveAttribute = new JButton();

		// Not opaque, so the parent's background shows through.
		setOpaque(false);
		setLayout(new BorderLayout());

		jPanelMain.setOpaque(false);
		jPanelMain.setLayout(new BorderLayout());

		// The Add button later goes in front of this separator.
		jToolBarMain.add(jSeparator2);

		jButtonMoveAttributeUp.setIcon(AppUiIcons.ARROW_1_UP); // NOI18N
		jButtonMoveAttributeUp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonMoveAttributeUpActionPerformed(evt);
			}
		});
		jToolBarMain.add(jButtonMoveAttributeUp);

		jButtonMoveAttributeDown.setIcon(AppUiIcons.ARROW_1_DOWN); // NOI18N
		jButtonMoveAttributeDown.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonMoveAttributeDownActionPerformed(evt);
			}
		});
		jToolBarMain.add(jButtonMoveAttributeDown);

		jToolBarMain.add(jSeparator1);

		jButtonRemoveAttribute.setIcon(AppUiIcons.REMOVE); // NOI18N
		jButtonRemoveAttribute.setText("Remover");
		jButtonRemoveAttribute.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				jButtonRemoveAttributeActionPerformed(evt);
			}
		});
		jToolBarMain.add(jButtonRemoveAttribute);

		jPanelMain.add(jToolBarMain,  BorderLayout.PAGE_START);

		add(jPanelMain,  BorderLayout.CENTER);
	}

	private void jButtonMoveAttributeDownActionPerformed(ActionEvent evt)
	{
		try
		{
			if (jTable.isEditing())
				jTable.getCellEditor().stopCellEditing();
			// A multi-row selection is rejected before the empty check; getSelectedRow returns the
			// first selected row or -1.
			if (jTable.getSelectedRows().length > 1)
				GuiHelper.showWarning(this, "Selecione apenas uma comparação.");
			else if (jTable.getSelectedRow() == -1)
				GuiHelper.showWarning(this, "Selecione uma comparação.");
			else
			{
				// -1 means the row did not move, and the selection is left as it was.
				int newIndex = control.moveAttributeDown(jTable.getSelectedRow());
				if (newIndex > -1)
					jTable.setRowSelectionInterval(newIndex, newIndex);
			}
		}
		catch (Exception ex)
		{
			GuiHelper.showError(this, ex);
		}
	}

	private void jButtonMoveAttributeUpActionPerformed(ActionEvent evt)
	{
		try
		{
			if (jTable.isEditing())
				jTable.getCellEditor().stopCellEditing();
			if (jTable.getSelectedRows().length > 1)
				GuiHelper.showWarning(this, "Selecione apenas uma comparação.");
			else if (jTable.getSelectedRow() == -1)
				GuiHelper.showWarning(this, "Selecione uma comparação.");
			else
			{
				// Same flow as moving down: the selection follows the row to its new index.
				int newIndex = control.moveAttributeUp(jTable.getSelectedRow());
				if (newIndex > -1)
					jTable.setRowSelectionInterval(newIndex, newIndex);
			}
		}
		catch (Exception ex)
		{
			GuiHelper.showError(this, ex);
		}
	}

	private void jButtonRemoveAttributeActionPerformed(ActionEvent evt)
	{
		try
		{
			if (jTable.isEditing())
				jTable.getCellEditor().stopCellEditing();
			if (jTable.getSelectedRow() == -1)
				GuiHelper.showWarning(this, "Selecione uma comparação.");
			else if (jTable.getSelectedRow() >= 0 && GuiHelper.showConfirmation(this, "Confirma remoção da(s) comparações selecionada(s)?"))
			{
				// The selected rows (ascending) go to the control, which deletes from the end. The
				// selection is then cleared because those indices no longer point at the same
				// rows.
				control.removeAttributes(jTable.getSelectedRows());
				jTable.clearSelection();
			}
		}
		catch (Exception ex)
		{
			GuiHelper.showError(this, ex);
		}
	}
	
}
