/*
 * A dialog in which the user ticks one or more nodes from a list, built on OkDialog with a
 * NodesSelectionPanel in its centre. The caller calls showOkDialog, which loads the nodes and any
 * preselection into the panel, sets the title, instruction text and centre size, and returns
 * OkDialog's result. OK closes with true only when at least one row is ticked; otherwise a warning
 * is shown and the dialog stays open. Cancel closes with false. Afterwards getSelectedNodes reads
 * the ticked nodes back from the panel.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class NodesSelectionDialog<T extends Node> extends OkDialog {

	/**
	 * Created in the constructor after initComponents, because jPanelCenter does not exist until
	 * then.
	 */
	private final NodesSelectionPanel<T> selectionPanel;
	private JButton jButtonCancel;
	private JButton jButtonOk;
	private JLabel jLabelText;
	private JPanel jPanelButtons;
	private JPanel jPanelCenter;
	private JToolBar jToolBar;

	public NodesSelectionDialog(Window owner) {
		super(owner);
		initComponents();
		selectionPanel = new NodesSelectionPanel<T>();
		jPanelCenter.add(selectionPanel, BorderLayout.CENTER);
		// Packs again so the size includes the selection panel, then centres the dialog on the
		// owner window.
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Same as the full overload, but with no third column in the table.
	 */
	public boolean showOkDialog(ListMap<? extends T> nodes, ListMap<? extends T> selectedNodes, String title, String text, String nodeColumnName, boolean showCancel) {
		return showOkDialog(nodes, selectedNodes, title, text, nodeColumnName, null, showCancel);
	}

	/**
	 * An empty nodes list is rejected before any UI state changes. selectedNodes may be null, in
	 * which case no rows start ticked. The panel is set up outside the try block, so its own
	 * exceptions are not wrapped a second time.
	 */
	public boolean showOkDialog(ListMap<? extends T> nodes, ListMap<? extends T> selectedNodes, String title, String text, String nodeColumnName, NodesSelectionTableModel.AdditionalColumn additionalColumn, boolean showCancel) {
		if (nodes.isEmpty()) {
			throw new IllegalArgumentException("Pelo menos um item deve estar disponível para seleção.");
		}

		this.selectionPanel.setup(nodes, selectedNodes, nodeColumnName, additionalColumn);
		try {
			setTitle(title);
			jLabelText.setText(text);
			jButtonCancel.setVisible(showCancel);
			// The wider size makes room for the extra column: the widths set in the panel are
			// 50+320 = 370 for two columns, which fits in 400, and 50+320+160 = 530 for three,
			// which fits in 560.
			if (additionalColumn != null) {
				jPanelCenter.setPreferredSize(new Dimension(560, 300));
			} else {
				jPanelCenter.setPreferredSize(new Dimension(400, 300));
			}
			// Packs again so the new preferred size of the centre panel takes effect before the
			// dialog is shown.
			pack();
			return super.showOkDialog();
		} catch (Exception ex) {
			throw new RuntimeException("Erro ao abrir tela de seleção de itens.", ex);
		}
	}

	/**
	 * Returns a new list of the rows that are currently ticked, in list order.
	 */
	public ListMap<T> getSelectedNodes() {
		return selectionPanel.getSelectedNodes();
	}

	/**
	 * Used by the OK handler to keep the dialog open when no row is ticked.
	 */
	private boolean validateData() {
		if (selectionPanel.isSelectionEmpty()) {
			GuiHelper.showWarning(this, "Pelo menos 1 item deve ser selecionado.");
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		jLabelText = new JLabel();
		jPanelCenter = new JPanel();
		jPanelButtons = new JPanel();
		jButtonOk = new JButton();
		jButtonCancel = new JButton();
		jToolBar = new JToolBar();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());

		jLabelText.setFont(jLabelText.getFont());
		jLabelText.setText("Instruções:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(8, 8, 2, 8);
		getContentPane().add(jLabelText, gridBagConstraints);

		jPanelCenter.setMinimumSize(new Dimension(300, 150));
		jPanelCenter.setPreferredSize(new Dimension(400, 300));
		jPanelCenter.setLayout(new BorderLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(jPanelCenter, gridBagConstraints);

		jButtonOk.setText("Ok");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonOkActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonOk);

		jButtonCancel.setText("Cancelar");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});
		jPanelButtons.add(jButtonCancel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		getContentPane().add(jPanelButtons, gridBagConstraints);

		jToolBar.setRollover(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(jToolBar, gridBagConstraints);

		pack();
	}//GEN-END:initComponents

    /**
     * A failed validation leaves the dialog open, so the user can tick a row and press OK again.
     */
    private void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
		if (validateData()) {
			closeOkDialog(true);
		}
    }//GEN-LAST:event_jButtonOkActionPerformed

    /**
     * Closes with false. The Cancel button may be hidden through the showCancel argument.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		closeOkDialog(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

}
