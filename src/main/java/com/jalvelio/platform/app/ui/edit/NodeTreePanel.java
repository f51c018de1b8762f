/*
 * Puts an editable tree of nodes in a Swing panel: a JTree shows a NodeEditTreeModel built from
 * the root NodeTreeItem given to the constructor, and only one item can be selected at a time.
 * Every edit action (add child, remove, move up or down, rename, copy) works on the selected item.
 * Each one changes the node structure first, then tells the tree model, then restores the
 * selection. Selection changes go through jTreeValueChanged, which moves a node listener to the
 * new node, updates which actions are enabled and calls the two abstract hooks around the change.
 * Right-clicks open one shared pop-up menu whose "add" submenu is rebuilt for the clicked node.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.NameInputDialog;
import com.jalvelio.platform.app.ui.util.OnlineHelp;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.app.ui.util.tree.TreeUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.PersistableNode;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.element.Attribute;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataLink;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementFieldMapping;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Base class to implement a panel that holds a tree of nodes that can be
 * edited. A node tree panel automatically builds an actions model, which can be
 * used to create menus and other similar structures. The node tree panel also
 * build a pop-up menu for each tree item with actions.
 */
public abstract class NodeTreePanel extends JPanel {

	private static Logger logger = Logger.getLogger(NodeTreePanel.class.getName());

	/**
	 * Keys for getAction, so toolbars or menus built outside the panel can share the same Action
	 * instances and the enabled state that configureEditActionsStates sets on them.
	 */
	public enum ActionType {
		REMOVE_ITEM,
		MOVE_ITEM_UP,
		MOVE_ITEM_DOWN,
		RENAME_ITEM,
		COPY_ITEM
	}

    /**
     * Mirrors the JTree's last selected path component and is assigned only in jTreeValueChanged;
     * null when nothing is selected. Every edit operation acts on this item.
     */
    private NodeTreeItem selectedTreeItem;
    /**
     * Attached only to the node of the currently selected item; jTreeValueChanged detaches it from
     * the old node before attaching it to the new one.
     */
    private NodeListener selectedNodeListener;
    private NodeEditTreeModel treeModel;

    // Editing
    private HashMap<Class, List<JMenuItem>> menuItemsListForAddingItemsPopup;
    /**
     * One pop-up shared by every tree item; only its add submenu is refilled each time it opens.
     */
    private JPopupMenu jPopupMenuEditNode;
    private JMenu jMenuEditAddNodePopup;
    private NameInputDialog jNameInputDialog;
    private ActionEditRemoveItem actionEditRemoveItem;
    private ActionEditMoveItemUp actionEditMoveItemUp;
    private ActionEditMoveItemDown actionEditMoveItemDown;
    private ActionEditRenameItem actionEditRenameItem;
    private ActionEditCopyItem actionEditCopyItem;


    // Helper Actions
    private class ActionEditRemoveItem extends AbstractAction {

		public ActionEditRemoveItem() {
			super(AppUiBundle.ACTION_REMOVE);
			String description = AppUiBundle.ACTION_REMOVE;
			putValue(Action.SHORT_DESCRIPTION, description);
			putValue(Action.SMALL_ICON, AppUiIcons.REMOVE);
		}

		public void actionPerformed(ActionEvent e) {
			removeSelectedTreeItem();
		}

	}

    private class ActionEditMoveItemUp extends AbstractAction {

		public ActionEditMoveItemUp() {
			super(AppUiBundle.ACTION_MOVE_UP);
			String description = AppUiBundle.ACTION_MOVE_UP;
			putValue(Action.SHORT_DESCRIPTION, description);
			putValue(Action.SMALL_ICON, AppUiIcons.ARROW_1_UP);
		}

		public void actionPerformed(ActionEvent e) {
			moveSelectedTreeItemUp();
		}

	}

    private class ActionEditMoveItemDown extends AbstractAction {

		public ActionEditMoveItemDown() {
			super(AppUiBundle.ACTION_MOVE_DOWN);
			String description = AppUiBundle.ACTION_MOVE_DOWN;
			putValue(Action.SHORT_DESCRIPTION, description);
			putValue(Action.SMALL_ICON, AppUiIcons.ARROW_1_DOWN);
		}

		public void actionPerformed(ActionEvent e) {
			moveSelectedTreeItemDown();
		}

	}

    /**
     * One instance per child spec, made through AddNodeActionFactory; clicking it adds a child of
     * that spec to whatever item is selected at that moment.
     */
    private class ActionEditAddNode extends AbstractAction {

        private Spec spec;

        public ActionEditAddNode(Spec spec) {
			this.spec = spec;
            putValue(Action.NAME, buildName());
			Icon icon = spec.getDefaultSmallIcon();
            putValue(Action.SMALL_ICON, icon);
        }

        /**
         * Appends "..." when the spec's UiSpec asks for a name, signalling that a dialog follows;
         * a spec named Entity is labelled "Entity..." in that case and "Entity" otherwise.
         */
        private String buildName() {
            UiSpec uiSpec = UiSpecRegistry.get(spec);
            if (uiSpec.getAskForName()) {
                return spec.getName() + "...";
            } else {
                return spec.getName();
            }
        }

        public void actionPerformed(ActionEvent e) {
			addChildToSelectedNodeTreeItem(spec);
        }

    }

    private class ActionEditRenameItem extends AbstractAction {

		public ActionEditRenameItem() {
            super(AppUiBundle.ACTION_RENAME);
        }

		public void actionPerformed(ActionEvent e) {
			renameSelectedItem();
        }

    }

    private class ActionEditCopyItem extends AbstractAction {

		public ActionEditCopyItem() {
            super("Criar cópia...");
            putValue(Action.SHORT_DESCRIPTION, "Criar cópia...");
        }

		public void actionPerformed(ActionEvent e) {
			copySelectedItem();
        }

    }

    /**
     * Lets AddNodeChildrenHelper build add-menu items without depending on this panel's private
     * action class.
     */
    private class AddNodeActionFactory implements AddNodeChildrenHelper.ActionFactory {

        @Override
        public Action newAction(Spec childSpec) {
            return new NodeTreePanel.ActionEditAddNode(childSpec);
        }

    }

    /**
     * A single factory instance is reused for every add-menu built by getPopupMenuForTreeItem.
     */
    private AddNodeActionFactory addNodeActionFactory = new AddNodeActionFactory();

    /**
     * Created lazily by getIgnoredChildSpecIds and passed to AddNodeChildrenHelper when an
     * add-menu is built; stays null until that getter is first called.
     */
    private Set<String> ignoredChildSpecIds;

    /**
     * Set true while a move updates the model and reselects the moved item, so the
     * configureEditActionsStates call triggered by that selection does nothing; the move method
     * then recomputes the states once the item is in its new position.
     */
    boolean supressEditActionsEnabledChange;

    /**
     * initComponents must run first because it creates jTree and jScrollPane, which every
     * following step uses.
     */
    public NodeTreePanel(NodeTreeItem rootTreeItem) {
        initComponents();
        GuiBuilder.configureScrollPane(jScrollPane);
        selectedNodeListener = new NodeListener() {

            @Override
            public void changed(NodeEvent e) {
				// The instanceof check also filters out a null selection. Only PROPERTY_CHANGED
				// events from the exact selected node count, so a rename of that node redraws its
				// row and other nodes' events are ignored.
				if (selectedTreeItem instanceof NodeTreeItem) {
					Node selectedNode = selectedTreeItem.getNode();
					if (selectedNode.equals(e.getNode()) && (e.getType() == NodeEvent.NodeEventType.PROPERTY_CHANGED)) {
						treeModel.treeItemChanged(selectedTreeItem);
						jTree.repaint();
					}
				}
            }

        };
        // Single selection keeps getLastSelectedPathComponent equal to the only selected item,
        // which jTreeValueChanged relies on.
        jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        jTree.setModel(null);
        jTree.setCellRenderer(new NodeTreeItemRenderer());
        ToolTipManager.sharedInstance().registerComponent(jTree);
        // With DropMode.ON, drops land on an existing item rather than between rows; what a drop
        // does is up to NodeTreeTransferHandler.
        jTree.setTransferHandler(new NodeTreeTransferHandler());
        jTree.setDragEnabled(true);
        jTree.setDropMode(DropMode.ON);
        treeModel = new NodeEditTreeModel(rootTreeItem);
        jTree.setModel(treeModel);

        // Edit
        jNameInputDialog = new NameInputDialog(SwingUtilities.getWindowAncestor(this));
        menuItemsListForAddingItemsPopup = new HashMap<Class, List<JMenuItem>>();
        initActions();
    }

	public JTree getTree() {
		return jTree;
	}

	public NodeEditTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Builds the pop-up in this order: the add submenu, move up, move down, rename, copy, a
     * separator, then remove, so the destructive action sits apart at the bottom.
     */
    private void initActions() {
        // Pop-up menu
        jPopupMenuEditNode = new JPopupMenu();
        jMenuEditAddNodePopup = new JMenu("Adicionar");
        jPopupMenuEditNode.add(jMenuEditAddNodePopup);

		actionEditMoveItemUp = new ActionEditMoveItemUp();
        jPopupMenuEditNode.add(actionEditMoveItemUp);

		actionEditMoveItemDown = new ActionEditMoveItemDown();
        jPopupMenuEditNode.add(actionEditMoveItemDown);

		actionEditRenameItem = new ActionEditRenameItem();
		jPopupMenuEditNode.add(actionEditRenameItem);

		actionEditCopyItem = new ActionEditCopyItem();
		jPopupMenuEditNode.add(actionEditCopyItem);

		jPopupMenuEditNode.addSeparator();
		actionEditRemoveItem = new ActionEditRemoveItem();
        jPopupMenuEditNode.add(actionEditRemoveItem);
    }

	/**
	 * Returns the same instances the pop-up uses. The throw is reached only by a constant the
	 * switch does not list.
	 */
	public Action getAction(ActionType actionType) {
		switch(actionType) {
			case MOVE_ITEM_DOWN:
				return actionEditMoveItemDown;
			case MOVE_ITEM_UP:
				return actionEditMoveItemUp;
			case REMOVE_ITEM:
				return actionEditRemoveItem;
			case RENAME_ITEM:
				return actionEditRenameItem;
			case COPY_ITEM:
				return actionEditCopyItem;
		}
		throw new RuntimeException("Unsupported action type: " + actionType);
	}

	// ========
    // Business
    // ========
    public void selectNode(Node node) {
		selectNode(node,null);
    }

    /**
     * When the node has no tree item of its own, getClosestPathForNode yields the nearest shown
     * ancestor. Setting the selection synchronously fires jTreeValueChanged, so selectedTreeItem
     * is already that item when its details panel is asked to focus the exact node and property.
     * Any failure is rethrown wrapped in a RuntimeException.
     */
    public void selectNode(Node node, String propertyId) {
        TreePath treePath = treeModel.getClosestPathForNode(node);
        jTree.setSelectionPath(treePath);
        jTree.expandPath(treePath);
        jTree.scrollPathToVisible(treePath);
		try {
			NodeDetailsPanel detailsPanel = selectedTreeItem.getPanel();
			if (detailsPanel != null) {
				detailsPanel.selectChildNode(node,propertyId);
				detailsPanel.validate();
				detailsPanel.repaint();
			}
		} catch(Exception ex) {
			throw new RuntimeException("Erro ao exibir painel.",ex);
		}
    }

    /**
     * Notifies a newly added node to the node edit panel so its parent can be
     * refreshed and expanded.
     */
    public void nodeAdded(Node addedNode) {
        // The path's parent item gets a full structure refresh and is expanded, so the new child
        // appears even if the parent was collapsed. The added node must have a path with a parent
        // component.
        TreePath addedPath = treeModel.getClosestPathForNode(addedNode);
        TreeItem parentItem = (TreeItem)addedPath.getParentPath().getLastPathComponent();
        treeModel.treeItemStructureChanged(parentItem);
        jTree.expandPath(parentItem.getTreePath());
    }

    /**
     * Removes only when the parent allows it and the user confirms. Failures from the removal or
     * the model update are shown in an error dialog, not rethrown.
     */
    private void removeSelectedTreeItem() {
        if (selectedTreeItem != null) {
            TreeItem parentTreeItem = selectedTreeItem.getParent();
            if (parentTreeItem != null) {
                if (parentTreeItem.canRemoveChild(selectedTreeItem)) {
                    try {
                        if (GuiHelper.showConfirmation(this, "Confirma remoção de '" + selectedTreeItem.toString() + "' ?")) {
                            // The index is read before removeChild because the model's removal
                            // event needs the child's old position, which is gone once it is
                            // detached.
                            int index = parentTreeItem.getIndexOfChild(selectedTreeItem);
                            parentTreeItem.removeChild(selectedTreeItem);
                            treeModel.treeItemRemoved(parentTreeItem, index,selectedTreeItem);

                            // Selects the parent so the selection never points at the detached
                            // item.
                            jTree.setSelectionPath(parentTreeItem.getTreePath());
                        }
                    } catch (Exception ex) {
                        GuiHelper.showError(this, ex);
                    }
                }
            }
        }
    }

    private void addChildToSelectedNodeTreeItem(Spec childSpec) {
        addChildToNodeTreeItem(selectedTreeItem, childSpec);
    }

    /**
     * Does nothing for items that are not NodeTreeItem. When the child's UiSpec asks for a name,
     * the user is prompted first, with the default name from NodeUtil.getNextChildDefaultName.
     * Cancelling or entering an empty name returns before any child is created. Otherwise the
     * child is added through the tree item, which returns its index for the model's insert event.
     * The new item is then selected and scrolled into view. Exceptions are shown in an error
     * dialog.
     */
    public void addChildToNodeTreeItem(TreeItem treeItem, Spec childSpec) {
        if (treeItem instanceof NodeTreeItem) {
            try {
                UiSpec newUiSpec = UiSpecRegistry.get(childSpec);
                NodeTreeItem nodeTreeItem = (NodeTreeItem)treeItem;
                Node node = nodeTreeItem.getNode();
                NodeTreeItem newNodeTreeItem = null;
                int newChildIndex = -1;
                if (newUiSpec.getAskForName()) {
                    String defaultName = NodeUtil.getNextChildDefaultName(node, childSpec);
                    String name = jNameInputDialog.showDialog("Adição de " + childSpec.getName(), "Nome:", defaultName);
                    if ((name != null) && !name.isEmpty()) {
						newChildIndex = nodeTreeItem.addChild(childSpec);
                        newNodeTreeItem = nodeTreeItem.getChild(newChildIndex);
						// The typed name is applied only when the child's "name" property is
						// writable; otherwise the child keeps the name it was created with.
						if (!newNodeTreeItem.getNode().getProperties().getById("name").isReadOnly()) {
							newNodeTreeItem.getNode().setName(name);
						}
                    } else {
                        return;
                    }
                } else {
					newChildIndex = nodeTreeItem.addChild(childSpec);
                    newNodeTreeItem = nodeTreeItem.getChild(newChildIndex);
                }
                treeModel.treeItemInserted(nodeTreeItem, newChildIndex);
                // Expands the new item only if it was created with children already, so an empty
                // node is not expanded for nothing.
                if (!newNodeTreeItem.getNode().getChildren().isEmpty()) {
                    jTree.expandPath(newNodeTreeItem.getTreePath());
                }
                jTree.setSelectionPath(newNodeTreeItem.getTreePath());
                jTree.scrollPathToVisible(newNodeTreeItem.getTreePath());
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }

    /**
     * Runs only when the node's "name" property is enabled. The dialog opens with the current
     * name, and a cancel or empty entry leaves the node as it was. Redrawing the row is left to
     * selectedNodeListener, which reacts to PROPERTY_CHANGED events from the selected node.
     */
    private void renameSelectedItem() {
        if (selectedTreeItem instanceof NodeTreeItem) {
            NodeTreeItem nodeTreeItem = selectedTreeItem;
            Node node = nodeTreeItem.getNode();
            if (node.getProperties().getById("name").isEnabled()) {
                String newName = jNameInputDialog.showDialog(node.getName());
                if ((newName != null) && !newName.isEmpty()) {
                    node.setName(newName);
                }
            }
        }
    }

    /**
     * Moves the node in its parent first, then tells the model and reselects the item at its new
     * path with action updates suppressed. One final configureEditActionsStates then reflects the
     * new position; for example, an item moved to index 0 gets move-up disabled. The catch also
     * clears the flag, so a failure never leaves the updates suppressed.
     */
    private void moveSelectedTreeItemUp() {
        if ((selectedTreeItem != null) && (selectedTreeItem.getParent() != null)) {
            try {
                TreeItem treeItem = selectedTreeItem;
                if (treeItem.getParent().canMoveChildUp(treeItem)) {
                    treeItem.getParent().moveChildUp(treeItem);
                    supressEditActionsEnabledChange = true;
                    try {
                        treeModel.treeItemMovedUp(treeItem);
                        jTree.setSelectionPath(treeItem.getTreePath());
                    } finally {
                        supressEditActionsEnabledChange = false;
                    }
                    configureEditActionsStates();
                }
            } catch (Exception ex) {
                supressEditActionsEnabledChange = false;
                GuiHelper.showError(this, ex);
            }
        }
    }

    /**
     * Mirror of moveSelectedTreeItemUp using canMoveChildDown, moveChildDown and
     * treeItemMovedDown; an item moved to the last position gets move-down disabled afterwards.
     */
    private void moveSelectedTreeItemDown() {
        if ((selectedTreeItem != null) && (selectedTreeItem.getParent() != null)) {
            try {
                TreeItem treeItem = selectedTreeItem;
                if (treeItem.getParent().canMoveChildDown(treeItem)) {
                    treeItem.getParent().moveChildDown(treeItem);
                    supressEditActionsEnabledChange = true;
                    try {
                        treeModel.treeItemMovedDown(treeItem);
                        jTree.setSelectionPath(treeItem.getTreePath());
                    } finally {
                        supressEditActionsEnabledChange = false;
                    }
                    configureEditActionsStates();
                }
            } catch (Exception ex) {
                supressEditActionsEnabledChange = false;
                GuiHelper.showError(this, ex);
            }
        }
    }

	/**
	 * Cria uma nova cópia do item selecionado
	 */
	private void copySelectedItem() {
        // Copies the selected node with NodeUtil.copy after asking for a name, which defaults to a
        // prefix plus the original name; a cancel or empty name copies nothing. The copy is added
        // as the last child of the original's parent. The parent tree item gets a structure
        // refresh and is expanded, and the copy is selected. Exceptions are shown in an error
        // dialog.
        if ((selectedTreeItem != null)) {
			try {
				Node referenceNode = selectedTreeItem.getNode();
				String name = jNameInputDialog.showDialog("Nome do novo item", "Nome", "Cópia de " + referenceNode.getName());
				if ((name != null) && !name.isEmpty()) {
					Node parentNode = referenceNode.getParent();
					Node nodeCopy = NodeUtil.copy(referenceNode);

					nodeCopy.setName(name);
					// A PersistableNode copy has its persistence name set to the empty string, so
					// it does not keep the original's value.
					if (nodeCopy instanceof PersistableNode) {
						((PersistableNode) nodeCopy).setPersistenceName("");
					}
					parentNode.getChildren().add(nodeCopy);

					// Faz uma expansão na estrutura para mostrar o novo elemento
					AppTreeItem parentGroupTreeItem = (AppTreeItem) selectedTreeItem.getParent();
					treeModel.treeItemStructureChanged(parentGroupTreeItem);
					getTree().expandPath(parentGroupTreeItem.getTreePath());

					// Seleciona o novo item criado
					TreePath entityPath = treeModel.getClosestPathForNode(nodeCopy);
					getTree().setSelectionPath(entityPath);
					getTree().scrollPathToVisible(entityPath);

					// Pede para criar um fluxo de dados
					if (referenceNode instanceof Entity) {
						if (GuiHelper.showConfirmation(this, "Entidade '" + nodeCopy.getName() + "' criada com sucesso.\nDeseja criar também um Fluxo de Dados para a cópia dos dados da Entidade original para esta nova Entidade?")) {
							createEntityCopyDataFlow((Entity) referenceNode, (Entity) nodeCopy);
						}
						try {
							nodeCopy.validate();
						} catch (InvalidNodeException ex) {
							GuiHelper.showWarning(this, "A cópia da entidade encontra-se inválida, pois possui Relacionamentos ou Campos Relacionados definidos na entidade original.");
						}
					}

				}
			} catch (Exception ex) {
				GuiHelper.showError(this, ex);
			}
		}
	}

	/**
	 * Cria um fluxo de dados para copiar os dados de uma entidade para outra.
	 * @param referenceEntity Referência à entidade da qual os dados são copiados
	 * @param entity Referência à entidade destino
	 */
	private void createEntityCopyDataFlow(Entity referenceEntity, Entity entity) {
		// Builds a DataFlow with two steps: an ElementDataInput reading the source entity at
		// canvas position (100, 50), and an ElementDataOutput writing to the target at (100, 120),
		// so the output sits below the input. One DataLink connects the two, then every root
		// attribute is mapped from input to output. The flow is attached to the model and the tree
		// is refreshed.
		DataFlow dataFlow;
		ElementDataInput dataInput;
		ElementDataOutput dataOutput;
		InputField inputField;
		ElementFieldMapping mapping;
		dataFlow = NodeBuilder.createDefaultInstance(DataFlow.class);
		dataFlow.setName("Cópia de dados para " + entity.getName());

		// Configura o input
		dataInput = NodeBuilder.createDefaultInstance(ElementDataInput.class);
		// The input step takes its own spec's name.
		dataInput.setName(dataInput.getSpec().getName());
		dataInput.setSourceElement(referenceEntity);
		dataInput.setPositionX(100);
		dataInput.setPositionY(50);
		dataFlow.getSteps().add(dataInput);

		// Configura o output
		dataOutput = NodeBuilder.createDefaultInstance(ElementDataOutput.class);
		dataOutput.setElement(entity);
		dataOutput.setPositionX(100);
		dataOutput.setPositionY(120);
		dataFlow.getSteps().add(dataOutput);

		// Cria o link
		DataLink dataLink = DataLink.createInstance(dataInput, dataOutput);
		dataFlow.getLinks().add(dataLink);

		// Adiciona campos
		ListMap<ElementField> referenceEntityAttibutes = referenceEntity.getFields(Element.FieldScope.ROOT, Attribute.class);
		ListMap<ElementField> entityAttibutes = entity.getFields(Element.FieldScope.ROOT, Attribute.class);
		for(int i=0;i<referenceEntityAttibutes.size();i++) {
			inputField = dataInput.getNewInputField(referenceEntityAttibutes.get(i));
			dataInput.getInputFields().add(inputField);
			mapping = NodeBuilder.createDefaultInstance(ElementFieldMapping.class);
			mapping.setField(inputField);
			mapping.setElementField(entityAttibutes.get(i));
			dataOutput.getMappings().add(mapping);
		}

		// Associa ao modelo
		selectedTreeItem.getModelContext().getModel().getTasks().add(dataFlow);
		TreePath treePath = treeModel.getClosestPathForNode(dataFlow.getParent());
		treeModel.treePathStructureChanged(treePath);
		GuiHelper.showInformation(this,"Fluxo de Dados '" + dataFlow + "' criado com sucesso.");
	}


    /**
     * Does nothing while a move suppresses updates. An item with no parent (the root) gets remove,
     * move and copy disabled; rename follows whether the node's "name" property is enabled. With
     * no selection, remove, move and rename are disabled, and copy keeps its last state.
     */
    private void configureEditActionsStates() {
        if (!supressEditActionsEnabledChange) {
            if (selectedTreeItem != null) {
                TreeItem parentTreeItem = selectedTreeItem.getParent();
                if (parentTreeItem != null) {
                    actionEditRemoveItem.setEnabled(parentTreeItem.canRemoveChild(selectedTreeItem));
                    actionEditMoveItemUp.setEnabled(parentTreeItem.canMoveChildUp(selectedTreeItem));
                    actionEditMoveItemDown.setEnabled(parentTreeItem.canMoveChildDown(selectedTreeItem));
					actionEditCopyItem.setEnabled(true);
                } else {
                    actionEditRemoveItem.setEnabled(false);
                    actionEditMoveItemUp.setEnabled(false);
                    actionEditMoveItemDown.setEnabled(false);
					actionEditCopyItem.setEnabled(false);
                }
                Node node = selectedTreeItem.getNode();
                actionEditRenameItem.setEnabled(node.getProperties().getById("name").isEnabled());
            } else {
                actionEditRemoveItem.setEnabled(false);
                actionEditMoveItemUp.setEnabled(false);
                actionEditMoveItemDown.setEnabled(false);
                actionEditRenameItem.setEnabled(false);
            }
        }
    }


    /**
     * Returns null when given no item. The add-menu items are built once per node class by
     * AddNodeChildrenHelper and cached in menuItemsListForAddingItemsPopup, so nodes of the same
     * class share the same JMenuItems. Null entries in the cached list become separators. The
     * submenu is hidden and disabled when the node's children are not visible or the list is
     * empty.
     */
    protected JPopupMenu getPopupMenuForTreeItem(NodeTreeItem treeItem) {
        if (treeItem != null) {
            Node node = selectedTreeItem.getNode();
            UiSpec uiSpec = UiSpecRegistry.get(node.getSpec());
            jMenuEditAddNodePopup.removeAll();
            if (uiSpec.isChildrenVisible()) {
                // Filhos visíveis: monta o menu de adição
                List<JMenuItem> menuItems = menuItemsListForAddingItemsPopup.get(node.getClass());
                if (menuItems == null) {
                    menuItems = AddNodeChildrenHelper.buildMenuItemsListToAddNode(node, addNodeActionFactory, ignoredChildSpecIds);
                    menuItemsListForAddingItemsPopup.put(node.getClass(), menuItems);
                }

                jMenuEditAddNodePopup.removeAll();
                for(JMenuItem menuItem : menuItems) {
                    if (menuItem != null) {
                        jMenuEditAddNodePopup.add(menuItem);
                    } else {
                        jMenuEditAddNodePopup.addSeparator();
                    }
                }

                jMenuEditAddNodePopup.setEnabled(menuItems.size() > 0);
                jMenuEditAddNodePopup.setVisible(menuItems.size() > 0);
            } else {
                // Não pode adicionar itens nesse nó
                jMenuEditAddNodePopup.setEnabled(false);
                jMenuEditAddNodePopup.setVisible(false);
            }
            return jPopupMenuEditNode;
        }
        return null;
    }

    public NodeTreeItem getSelectedTreeItem() {
        return selectedTreeItem;
    }

    /**
     * Gets an 'isRootVisible' property, which is delegated to the underlying 
     * tree component. 
     * @return The set 'isRootVisible' property indicating if the root node 
     * is visible on the tree view.
     */
    public boolean isRootVisible() {
        return jTree.isRootVisible();
    }

    /**
     * Sets an 'isRootVisible' property, which is delegated to the underlying 
     * tree component. 
     * @param rootVisible The 'isRootVisible' property value to be set. 
     */
    public void setRootVisible(boolean rootVisible) {
        jTree.setRootVisible(rootVisible);
    }

    /**
     * Handles both press and release, because Swing reports isPopupTrigger on press on some
     * platforms and on release on others. A trigger outside any row clears the selection, so
     * selectedTreeItem is null and no menu is shown. A trigger over a row selects that row first,
     * which synchronously updates selectedTreeItem before the menu is built.
     */
    private void processTreeMouseEvent(MouseEvent evt) {
        int row = jTree.getRowForLocation(evt.getX(), evt.getY());
        if (evt.isPopupTrigger()) {
            if (row < 0) {
                jTree.clearSelection();
            } else {
                jTree.setSelectionRow(row);
            }
            JPopupMenu popupMenu = getPopupMenuForTreeItem(selectedTreeItem);
            if (popupMenu != null) {
                popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        }
    }

    /**
     * Returns the live set, so callers can add spec ids to it. Because add-menus are cached per
     * node class, ids added after a menu for a class was built do not change that menu.
     */
    public Set<String> getIgnoredChildSpecIds() {
        if (ignoredChildSpecIds == null) {
            ignoredChildSpecIds = new HashSet<String>();
        }
        return ignoredChildSpecIds;
    }

    /**
     * Called at the end of jTreeValueChanged, after the listener has moved, the panel has been
     * prepared and action states have been set.
     */
    protected abstract void selectedTreeItemChanged();

    /**
     * Called at the start of jTreeValueChanged, while selectedTreeItem still holds the previous
     * item.
     */
    protected abstract void selectedTreeItemWillChange();

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jScrollPane = new JScrollPane();
        jTree = new JTree();

        setLayout(new BorderLayout());

        jTree.setAutoscrolls(true);
        jTree.setShowsRootHandles(true);
        // A wait cursor is set when a row starts expanding; jTreeTreeExpanded restores the default
        // once expansion is done.
        jTree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException
            {
            }
            public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException
            {
                jTreeTreeWillExpand(evt);
            }
        });
        jTree.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                jTreeMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt)
            {
                jTreeMouseReleased(evt);
            }
        });
        jTree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeCollapsed(TreeExpansionEvent evt)
            {
            }
            public void treeExpanded(TreeExpansionEvent evt)
            {
                jTreeTreeExpanded(evt);
            }
        });
        jTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent evt)
            {
                jTreeValueChanged(evt);
            }
        });

        jScrollPane.setViewportView(jTree);

        add(jScrollPane, BorderLayout.CENTER);

    }

    private void jTreeTreeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    private void jTreeMousePressed(MouseEvent evt) {
		// Lets a left click expand the clicked item, then checks whether a press on this platform
		// should open the pop-up.
		TreeUtil.expandIfLeftClicked(jTree, evt);
		// Pode ter clicado no botão direito, então pode ser necessário mostrar o menu SE estiver sobre um item?
        processTreeMouseEvent(evt);
    }

    private void jTreeMouseReleased(MouseEvent evt) {
        processTreeMouseEvent(evt);
    }

    private void jTreeTreeExpanded(TreeExpansionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Runs in this order: the will-change hook, detaching the listener from the old node, reading
     * the new selection, setting the help root, attaching the listener, preparing the panel,
     * updating action states, then the changed hook. Every selected component must be a
     * NodeTreeItem. Any exception is shown in an error dialog, and the finally block always
     * restores the cursor.
     */
    private void jTreeValueChanged(TreeSelectionEvent evt) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            selectedTreeItemWillChange();

            if (selectedTreeItem != null) {
                selectedTreeItem.getNode().removeNodeListener(selectedNodeListener);
            }
			selectedTreeItem = (NodeTreeItem)jTree.getLastSelectedPathComponent();

            if (selectedTreeItem != null) {

                // Configuração da ajuda online
                try {
                    // If the item's help id cannot be read, the help root falls back to "blank",
                    // the same value used when nothing is selected.
                    OnlineHelp.setRootID(selectedTreeItem.getHelpID());
                } catch(Exception ex) {
                    OnlineHelp.setRootID("blank");
                }

                selectedTreeItem.getNode().addNodeListener(selectedNodeListener);
                selectedTreeItem.preparePanelForDisplay();
            } else {
                OnlineHelp.setRootID("blank");
            }
            configureEditActionsStates();
            selectedTreeItemChanged();
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

	/**
	 * Created in initComponents, which the constructor calls before anything else touches them.
	 */
	private JScrollPane jScrollPane;
	private JTree jTree;

}
