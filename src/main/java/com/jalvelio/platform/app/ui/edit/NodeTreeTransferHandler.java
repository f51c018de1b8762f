/*
 * Lets the user drag a NodeTreeItem inside a JTree and drop it onto another item to move it there.
 * createTransferable does not carry the item itself; it carries a fixed tag string. canImport and
 * importData check for that tag, then take the source item from the tree's current selection and
 * the target item from the row under the drop point, so the selection must still be the dragged
 * item when the drop happens. The target item decides whether the move is allowed and performs it.
 * On success, NodeEditTreeModel is told the old parent and index.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.util.tree.TreeItem;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

class NodeTreeTransferHandler extends TransferHandler {

	private static String TAG_MOVE_SELECTED_ITEM = "__TAG_MOVE_SELECTED_ITEM__";

	public NodeTreeTransferHandler() {
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// Obtém o item selecionado.
		JTree tree = (JTree) c;
		TreePath path = tree.getSelectionPath();
		// A path with a single component is the root, so the root can never be dragged.
		if (path != null && path.getPathCount() > 1) {
			TreeItem treeItem = (TreeItem) path.getLastPathComponent();
			if (treeItem instanceof NodeTreeItem) {
				// Devolve o elemento de "movimento".
				return new StringSelection(TAG_MOVE_SELECTED_ITEM);
			} else {
				// Não é possível mover, encerra sem realizar a "movimentação".
				return null;
			}
		} else {
			// Não é possível mover, encerra sem realizar a "movimentação".
			return null;
		}
	}

	@Override
	public boolean canImport(TransferSupport support) {
		try {
			if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				// A failed cast, missing transfer data or a row that is not a TreeItem throws here
				// and ends in the empty catch, which makes the method return false.
				String moveTag = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				if (TAG_MOVE_SELECTED_ITEM.equals(moveTag)) {
					// Obtém o item pai alvo.
					JTree tree = (JTree) support.getComponent();
					TreePath sourcePath = tree.getSelectionPath();
					DropLocation location = support.getDropLocation();
					Point dropPoint = location.getDropPoint();
					// getPathForLocation returns null when the drop point is below the last row,
					// so that drop is rejected.
					TreePath dropPath = tree.getPathForLocation(dropPoint.x, dropPoint.y);
					if (sourcePath != null && dropPath != null) {
						// Obtém o item de origem e o de destino, e verifica se é possível transferir.
						TreeItem sourceTreeItem = (TreeItem) sourcePath.getLastPathComponent();
						TreeItem dropTreeItem = (TreeItem) dropPath.getLastPathComponent();
						return dropTreeItem.canReceiveAsChild(sourceTreeItem);
					}
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	@Override
	public boolean importData(TransferSupport support) {
		try {
			if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String moveTag = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				if (TAG_MOVE_SELECTED_ITEM.equals(moveTag)) {
					JTree tree = (JTree) support.getComponent();
					TreePath sourcePath = tree.getSelectionPath();
					DropLocation location = support.getDropLocation();
					Point dropPoint = location.getDropPoint();
					TreePath dropPath = tree.getPathForLocation(dropPoint.x, dropPoint.y);
					if (sourcePath != null && dropPath != null) {
						// Obtém o modelo e os itens da árvore.
						NodeEditTreeModel treeModel = (NodeEditTreeModel) tree.getModel();
						TreeItem sourceTreeItem = (TreeItem) sourcePath.getLastPathComponent();
						TreeItem dropTreeItem = (TreeItem) dropPath.getLastPathComponent();
						// Old parent and index are read before receiveAsChild runs, because the
						// move changes the item's parent.
						TreeItem oldParentTreeItem = sourceTreeItem.getParent();
						int oldIndex = oldParentTreeItem.getIndexOfChild(sourceTreeItem);
						// Verifica se foi possível realizar a transferência.
						if (dropTreeItem.receiveAsChild(sourceTreeItem)) {
							treeModel.treeItemMoved(sourceTreeItem, oldParentTreeItem, oldIndex);
							tree.setSelectionPath(sourceTreeItem.getTreePath());
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Only MOVE is offered, so a drag is never a copy.
		return MOVE;
	}

}
