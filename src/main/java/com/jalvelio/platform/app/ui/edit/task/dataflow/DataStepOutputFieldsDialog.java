/*
 * Shows a set of fields in a table inside an OkDialog that has a single Ok button. The constructor
 * builds the layout once and centres the dialog on its owner. showOkDialog puts a new
 * DataStepOutputFieldsTableModel over the given fields into the table, resets the title, label and
 * size, repacks, and returns whatever OkDialog.showOkDialog returns. The Ok button closes the
 * dialog through closeOkDialog(true).
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow;

import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.util.ListMap;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Exibe os campos de saída conhecidos de um nó DataStep
 */
public class DataStepOutputFieldsDialog extends OkDialog {

	private JButton jButtonOk;
	private JLabel jLabelText;
	private JPanel jPanelButtons;
	private JPanel jPanelCenter;
	private JScrollPane jScrollPane1;
	private JTable jTable1;

	/**
	 * Creates new form DataStepOutputFieldsDialog
	 */
	public DataStepOutputFieldsDialog(Window owner) {
		super(owner);
		initComponents();
		// Centring happens after initComponents has packed the dialog, so its size is already
		// known.
		this.setLocationRelativeTo(owner);
	}

	public boolean showOkDialog(ListMap<Field> fields) {
		// A new model on each call lets the same dialog be shown again with different fields.
		TableModel tableModel = new DataStepOutputFieldsTableModel(fields);
		jTable1.setModel(tableModel);
		this.setTitle("Campos de Saída");
		this.jLabelText.setText("Campos:");
		// Resetting the preferred size before pack gives the same 400x300 content area on every
		// showing.
		jPanelCenter.setPreferredSize(new Dimension(400, 300));
		pack();
		return super.showOkDialog();
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		jLabelText = new JLabel();
		jPanelCenter = new JPanel();
		jPanelButtons = new JPanel();
		jButtonOk = new JButton();
		jScrollPane1 = new JScrollPane();
		jTable1 = new JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		getContentPane().setLayout(new java.awt.GridBagLayout());

		jLabelText.setFont(jLabelText.getFont());
		jLabelText.setText("Campos:");
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(8, 8, 2, 8);
		getContentPane().add(jLabelText, gridBagConstraints);

		// Shrinking stops at 300x150.
		jPanelCenter.setMinimumSize(new java.awt.Dimension(300, 150));
		jPanelCenter.setPreferredSize(new java.awt.Dimension(400, 300));
		jPanelCenter.setLayout(new java.awt.BorderLayout());

		jButtonOk.setText("Ok");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonOk);

		// The Ok button sits at the bottom of the centre panel rather than in a grid cell of its
		// own.
		jPanelCenter.add(jPanelButtons, java.awt.BorderLayout.PAGE_END);

		// Empty placeholder model, replaced by showOkDialog.
		jTable1.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]{},
				new String[]{
				}
		));
		jScrollPane1.setViewportView(jTable1);

		jPanelCenter.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		// Fill BOTH with both weights at 1.0 gives all extra space to the centre panel when the
		// dialog is resized.
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(jPanelCenter, gridBagConstraints);

		pack();
	}

	private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
		// Closes the dialog, passing true to OkDialog.
		closeOkDialog(true);
	}
}
