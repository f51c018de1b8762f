/*
 * Provides an editing tab for one model: a tree of the model's nodes on the left, an editor on the
 * right for the selected node, and a toolbar with save, reordering, task run, browse, path editing
 * and a find box. The constructor builds the layout first, then wires a ModelEditCallBack into the
 * ModelTreeItem so tree items and dialogs can reach the engine and the tree panel. A node listener
 * on the model keeps the save action's enabled state current and clears the search cache on each
 * change. Saving runs validation and the engine update inside an ActivityDialog, then picks the
 * user-facing reaction from the type of error the activity recorded.
 */
package com.jalvelio.platform.app.model.edit;

import com.jalvelio.platform.app.main.AppContext;
import com.jalvelio.platform.app.main.AppEnv;
import com.jalvelio.platform.app.main.EngineContext;
import com.jalvelio.platform.app.model.ModelAppPanel;
import com.jalvelio.platform.app.resource.AppBundle;
import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodeTreeItem;
import com.jalvelio.platform.app.ui.edit.NodeTreePanel;
import com.jalvelio.platform.app.ui.edit.element.EntityUiHelper;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.AbstractActivityRunnable;
import com.jalvelio.platform.app.ui.util.ActivityDialog;
import com.jalvelio.platform.app.ui.util.ActivityRunnable;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.engine.FieldTypeChangedPartialModelUpdateException;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.ModelResult;
import com.jalvelio.platform.core.engine.ModelResultStatus;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.engine.PartialModelUpdateException;
import com.jalvelio.platform.core.engine.TasksAreRunningException;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.SearchableNode;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelEditPanel extends ModelAppPanel {

    /**
     * Runs in an ActivityDialog and never throws; failures are stored with setError so updateModel
     * can branch on their type. result stays null whenever an error is set.
     */
    private class UpdateModelActivity extends AbstractActivityRunnable implements ActivityRunnable {

        private ModelResult result = null;

        public UpdateModelActivity() {
            super();
        }

        public ModelResult getResult() {
            return result;
        }

        @Override
        public String getStatusText() {
            return "Salvando modelo...";
        }

        @Override
        public void run() {
            try {
                // Validation comes first, so an invalid model is never sent to the engine; the
                // early return skips the update.
                modelTreeItem.getModel().validate();
            } catch (InvalidNodeException ex) {
                this.setError(ex);
                return;
            } catch (Exception ex) {
                // Any failure other than InvalidNodeException is wrapped in a plain
                // RuntimeException, which updateModel handles only through its generic error
                // branch.
                this.setError(new RuntimeException("Erro na validação do modelo.", ex));
                return;
            }

            try {
                // The version sent is the one in the current ModelInfo, which updateModel replaces
                // after each success or partial update.
                result = getEngineContext().getEngineService().updateModel(modelTreeItem.getModel(), modelTreeItem.getModelInfo().getVersion());
            } catch (TasksAreRunningException | PartialModelUpdateException ex) {
                this.setError(ex);
            } catch (Exception ex) {
                this.setError(new UpdateModelException(ex));
            }
        }

    }

    /**
     * Enabled only while the model needs an update, as set by
     * configureModelSaveActionEnabledState.
     */
    private class ActionModelSave extends AbstractAction {

        public ActionModelSave() {
            super("Salvar");
            this.putValue(Action.SHORT_DESCRIPTION, "Salvar modelo");
            Icon icon = AppUiIcons.CHECK;
            this.putValue(Action.SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            updateModel();
        }

    }

    /**
     * Enabled only while a Task node is selected, as set by configureRunTaskActionEnabledState.
     */
    private class ActionRunTask extends AbstractAction {

        public ActionRunTask() {
            super("Executar tarefa");
            this.putValue(Action.SHORT_DESCRIPTION, "Executar tarefa");
            this.putValue(Action.SMALL_ICON, AppUiIcons.RUN);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            runSelectedTask();
        }

    }

    private class ActionEditExtractSubentity extends AbstractAction {

        public ActionEditExtractSubentity() {
            super("Extrair subentidade...");
            this.putValue(Action.SHORT_DESCRIPTION, "Extrair subentidade...");
            Icon icon = AppUiIcons.EXTRACT_SUBENTITY;
            this.putValue(Action.SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            extractSubentity();
        }

    }
    
    private class ActionModelBrowse extends AbstractAction {

        public ActionModelBrowse() {
            this.putValue(Action.NAME, "Explorar modelo");
            this.putValue(Action.SHORT_DESCRIPTION, "Explorar modelo");
            this.putValue(Action.SMALL_ICON, AppUiIcons.EXPLORE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            browseModel();
        }
    }

    private class ActionEditPaths extends AbstractAction {

        public ActionEditPaths() {
            this.putValue(Action.NAME, "Editar caminhos");
            this.putValue(Action.SHORT_DESCRIPTION, "Editar caminhos");
            this.putValue(Action.SMALL_ICON, AppUiIcons.MULTIPLE_FOLDER);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editPaths();
        }
    }

    /**
     * Hooks tree selection so the right-hand editor, the save action and the run action follow the
     * selected node.
     */
    private class ModelTreePanel extends NodeTreePanel {

        public ModelTreePanel(ModelTreeItem modelTreeItem) {
            super(modelTreeItem);
        }

        @Override
        protected void selectedTreeItemWillChange() {
            // The null check skips the very first selection, when the right-hand panel has no item
            // to stop or dispose yet.
            if (treePanel.getSelectedTreeItem() != null) {
                // encerrar a edição do item atual no painel central antes da troca de seleção
                nodeMainPanel.stopEdit();
                nodeMainPanel.dispose();
            }
        }

        @Override
        protected void selectedTreeItemChanged() {
            // Runs after the selection changes, so the run action and the right-hand panel both
            // read the new selection.
            configureModelSaveActionEnabledState();
            configureRunTaskActionEnabledState();
            configureNodeMainPanel();
        }

        @Override
        protected JPopupMenu getPopupMenuForTreeItem(NodeTreeItem treeItem) {

            // Entity and Task nodes get this panel's own menus; any other node, or a null item,
            // gets the base class menu.
            if (treeItem != null) {
                Node node = treeItem.getNode();
                if (node instanceof Entity) {
                    return jPopupMenuEditEntity;
                } else if (node instanceof Task) {
                    return jPopupMenuEditTask;
                }
            }

            return super.getPopupMenuForTreeItem(treeItem);

        }

    };

    /**
     * The order matters: initComponents creates the panels everything else is added to, the tree
     * panel must exist before initActions pulls actions from it, and the actions must exist before
     * their enabled state is configured. Any failure is rethrown as AppException.
     */
    public ModelEditPanel(AppContext appContext, EngineContext engineContext, String modelId) throws AppException {
        super(appContext, engineContext, modelId);
        initComponents();
        try {
            id = getId(modelId);
            warnPanel = new InvalidNodeWarnPanel();
            jPanelBottom.add(warnPanel, BorderLayout.NORTH);

            GuiBuilder.configureToolBar(jToolBar);

            // Every node change re-checks whether saving is possible and drops the search cache,
            // so the next find rebuilds the list of searchable nodes; a rename of the model itself
            // also fires a name change for the tab.
            modelListener = new NodeListener() {
                @Override
                public void changed(NodeEvent e) {
                    configureModelSaveActionEnabledState();
                    if (e.getNode().equals(modelTreeItem.getModel()) && e.isPropertyChanged("name")) {
                        fireNameChanged();
                    }
                    searchableNodes = null;
                };
            };

            // Hands the tree items and dialogs access to the engine context and the tree panel
            // through this panel, without exposing the panel itself.
            callBack = new ModelEditCallBack() {

                @Override
                public String getModelId() {
                    return ModelEditPanel.this.getModelId();
                }

                @Override
                public EngineService getEngineService() {
                    return getEngineContext().getEngineService();
                }

                @Override
                public EnginePermissionsInfo getPermissionsInfo() {
                    return getEngineContext().getPermissionsInfo();
                }

                @Override
                public boolean isEmbeddedEngine() {
                    return getEngineContext().isEmbeddedEngine();
                }

                @Override
                public CacheProvider getCacheProvider() {
                    return getEngineContext().getCacheProvider();
                };

                @Override
                public void notifyNodeAdded(Node addedNode) {
                    treePanel.nodeAdded(addedNode);
                }

                @Override
                public void updateModel() throws AppException {
                    ModelEditPanel.this.updateModel();
                }

                @Override
                public void selectNode(Node node) {
                    treePanel.selectNode(node);
                }

                @Override
                public void selectNode(Node node, String propertyId) {
                    treePanel.selectNode(node, propertyId);
                }

                @Override
                public void itemInserted(TreeItem parent, int insertedIndex) {
                    // Insertions are skipped while the tree panel has no tree model.
                    if (treePanel.getTreeModel() != null) {
                        treePanel.getTreeModel().treeItemInserted(parent, insertedIndex);
                    }
                }

                @Override
                public void selectItem(TreeItem item) {
                    // Only node items can be selected, because the tree panel selects by node;
                    // other item types are ignored.
                    if (item instanceof NodeTreeItem) {
                        NodeTreeItem nodeTreeItem = (NodeTreeItem) item;
                        treePanel.selectNode(nodeTreeItem.getNode());
                    }
                }

                @Override
                public void changeModelStorage() {
                    getEngineContext().changeModelStorage(getModelId());
                }

            };

            modelTreeItem = new ModelTreeItem(callBack);
            // The listener is attached right after the tree item is built, so every later model
            // change passes through it.
            modelTreeItem.getModel().addNodeListener(modelListener);

            treePanel = new ModelTreePanel(modelTreeItem);
            jPanelTree.add(treePanel, BorderLayout.CENTER);
            // The warning bar stays hidden until a save fails validation.
            hideInvalidNodeWarnPanel();

            nodeMainPanel = new NodeMainPanel();
            jPanelRight.add(nodeMainPanel, BorderLayout.CENTER);

            initActions();
            configureModelSaveActionEnabledState();
            configureRunTaskActionEnabledState();

            // selecionar inicialmente a primeira linha da árvore
            if (treePanel.getTree().getRowCount() > 0) {
                treePanel.getTree().setSelectionRow(0);
            }

            // Any edit of the search text forgets the last hit, so the next search starts from the
            // first searchable node instead of after the previous match.
            jTextFieldFind.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent de) {
                    currentFoundedNode = null;
                }

                @Override
                public void removeUpdate(DocumentEvent de) {
                    currentFoundedNode = null;
                }

                @Override
                public void changedUpdate(DocumentEvent de) {
                    currentFoundedNode = null;
                }

            });

            searchableNodes = null;

        } catch (Exception ex) {
            throw new AppException("Erro na abertura do painel de edição do modelo.", ex);
        }
    }

    
    @Override
    public String getId() {
        return id;
    }

    /**
     * Builds the panel id from the class name and the model id, for example "m1" gives
     * "ModelEditPanel-m1", so callers can find an open panel without an instance.
     */
    public static String getId(String modelId) {
        return ModelEditPanel.class.getSimpleName() + "-" + modelId;
    }

    public Model getModel() {
        return modelTreeItem.getModel();
    }

    public ModelContext getModelContext() {
        return modelTreeItem.getModelContext();
    }

    /**
     * initComponents already put the find field and button at the start of the toolbar, so buttons
     * are inserted at rising indexes ahead of them. The result is save, separator, up, down,
     * separator, run, separator, browse, paths, glue, find field, find button, then a separator
     * and the global buttons at the end. Move, rename, copy and remove come from the tree panel
     * and the same Action object is shared by the toolbar and both menus, so enabling one enables
     * all.
     */
    private void initActions() throws AppException {
        int toolbarItemIndex = 0;

        actionModelSave = new ActionModelSave();
        jToolBar.add(GuiBuilder.createToolBarButton(actionModelSave, false), toolbarItemIndex);
        toolbarItemIndex++;

        jPopupMenuEditEntity = new JPopupMenu();
        jPopupMenuEditTask = new JPopupMenu();

        jToolBar.add(new JToolBar.Separator(), toolbarItemIndex);
        toolbarItemIndex++;

        Action actionEditMoveItemUp = treePanel.getAction(NodeTreePanel.ActionType.MOVE_ITEM_UP);
        jPopupMenuEditEntity.add(actionEditMoveItemUp);
        jPopupMenuEditTask.add(actionEditMoveItemUp);
        jToolBar.add(GuiBuilder.createToolBarButton(actionEditMoveItemUp, true), toolbarItemIndex);
        toolbarItemIndex++;

        Action actionEditMoveItemDown = treePanel.getAction(NodeTreePanel.ActionType.MOVE_ITEM_DOWN);
        jPopupMenuEditEntity.add(actionEditMoveItemDown);
        jPopupMenuEditTask.add(actionEditMoveItemDown);
        jToolBar.add(GuiBuilder.createToolBarButton(actionEditMoveItemDown, true), toolbarItemIndex);
        toolbarItemIndex++;

        Action actionEditRenameItem = treePanel.getAction(NodeTreePanel.ActionType.RENAME_ITEM);
        jPopupMenuEditEntity.add(actionEditRenameItem);
        jPopupMenuEditTask.add(actionEditRenameItem);

        Action actionCopyNode = treePanel.getAction(NodeTreePanel.ActionType.COPY_ITEM);
        jPopupMenuEditTask.add(actionCopyNode);
        jPopupMenuEditEntity.add(actionCopyNode);

        actionExtractSubentity = new ActionEditExtractSubentity();
        // Subentity extraction appears only in the entity menu.
        jPopupMenuEditEntity.add(actionExtractSubentity);

        jPopupMenuEditEntity.addSeparator();
        jPopupMenuEditTask.addSeparator();
        jToolBar.add(new JToolBar.Separator(), toolbarItemIndex);
        toolbarItemIndex++;

        Action actionEditRemoveItem = treePanel.getAction(NodeTreePanel.ActionType.REMOVE_ITEM);
        jPopupMenuEditEntity.add(actionEditRemoveItem);
        jPopupMenuEditTask.add(actionEditRemoveItem);

        jPopupMenuEditTask.addSeparator();

        actionRunTask = new ActionRunTask();
        // Task running appears in the task menu and on the toolbar, but not in the entity menu.
        jPopupMenuEditTask.add(actionRunTask);
        jToolBar.add(GuiBuilder.createToolBarButton(actionRunTask, false), toolbarItemIndex);
        toolbarItemIndex++;
        
        jToolBar.add(new JToolBar.Separator(), toolbarItemIndex);
        toolbarItemIndex++;

        Action actionBrowseModel = new ActionModelBrowse();
        jToolBar.add(GuiBuilder.createToolBarButton(actionBrowseModel, false), toolbarItemIndex);
        toolbarItemIndex++;

        Action actionEditPaths = new ActionEditPaths();
        jToolBar.add(GuiBuilder.createToolBarButton(actionEditPaths, false), toolbarItemIndex);
        toolbarItemIndex++;
                
        // The glue pushes the find field, the find button and the global buttons to the right end
        // of the toolbar.
        jToolBar.add(Box.createHorizontalGlue(), toolbarItemIndex);
        
        jToolBar.addSeparator();
        for (AbstractButton button: getAppContext().createGlobalToolbarButtons()) {
            jToolBar.add(button);
        }        
    }

    /**
     * Returns true only when the engine accepted the update without error; every failure is
     * reported to the user here and gives false. The cursor is reset only if this call set it, so
     * a caller already showing the wait cursor keeps it.
     */
    private boolean updateModel() {
        boolean wasOnWaitCursor = getCursor().equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (!wasOnWaitCursor) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }

            // A warning left by an earlier failed save is cleared before the new attempt, and the
            // layout is refreshed so the bar actually disappears.
            hideInvalidNodeWarnPanel();
            this.validate();
            this.repaint();

            // Editing in the right-hand panel is stopped before the activity validates and sends
            // the model.
            nodeMainPanel.stopEdit();

            ActivityDialog activityDialog = new ActivityDialog(SwingUtilities.getWindowAncestor(this));
            UpdateModelActivity updateModelActivity = new UpdateModelActivity();
            activityDialog.run(updateModelActivity);

            // The tree is repainted after the run, whether it succeeded or failed.
            treePanel.getTree().repaint();

            Exception error = updateModelActivity.getError();
            if (error == null) {

                ModelResult updateModelResult = updateModelActivity.getResult();

                ModelInfo modelInfo = updateModelResult.getModelInfo();
                // With no ModelInfo in the result, the local flags are left unchanged, but the
                // save still counts as a success.
                if (modelInfo != null) {
                    // The new ModelInfo carries the version used by the next save; the change and
                    // error flags are cleared and the model manager gets the same info.
                    modelTreeItem.setModelInfo(modelInfo);
                    modelTreeItem.setModelChanged(false);
                    modelTreeItem.setUpdateError(false);
                    getEngineContext().getModelManager().updateModel(modelInfo);
                }

                // A web-host status only adds a warning; the save itself still returns true.
                if (updateModelResult.getStatus() == ModelResultStatus.WEB_NOT_UPDATED && !AppEnv.isIgnoreWebHost()) {
                    GuiHelper.showWarning(this, "Modelo atualizado com sucesso, no entanto o Jalvelio Web apresentou problema e poderá ficar instável por alguns minutos.");
                }

                return true;

            } else if (error instanceof InvalidNodeException) {
                showInvalidNodeWarnPanel((InvalidNodeException) error);
            } else if (error instanceof UpdateModelException) {
                modelTreeItem.setUpdateError(true);
                GuiHelper.showError(this, error);
            } else if (error instanceof TasksAreRunningException) {
                GuiHelper.showWarning(this, error);
            } else if (error instanceof FieldTypeChangedPartialModelUpdateException) {
                modelTreeItem.setUpdateError(true);
                // As with any partial update, the engine returned a new ModelInfo, which replaces
                // the local one so the next save uses its version.
                ModelInfo modelInfo = ((FieldTypeChangedPartialModelUpdateException) error).getModelInfo();
                modelTreeItem.setModelInfo(modelInfo);
                getEngineContext().getModelManager().updateModel(modelInfo);

                // The origin field id is split into an entity id and a field id, used to name both
                // in the message; a lookup that yields no entity makes the field lookup throw,
                // which ends in the internal-error catch below.
                String[] elementAndField = NodeUtil.splitIds(((FieldTypeChangedPartialModelUpdateException) error).getOriginField());
                String elementId = elementAndField[0];
                String fieldId = elementAndField[1];
                Element element = modelTreeItem.getModel().getEntities().getById(elementId);
                Field field = element.getFieldById(fieldId);
                GuiHelper.showError(this, "Erro ao trocar 'Tipo do valor' do campo '" + field.getName() + "' da entidade '" + element.getName() + "'.", error);

            } else if (error instanceof PartialModelUpdateException) {
                modelTreeItem.setUpdateError(true);
                ModelInfo modelInfo = ((PartialModelUpdateException) error).getModelInfo();
                modelTreeItem.setModelInfo(modelInfo);
                getEngineContext().getModelManager().updateModel(modelInfo);
                GuiHelper.showError(this, error);
            } else {
                GuiHelper.showError(this, error);
            }
            return false;

        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro interno.", ex);
            return false;
        } finally {
            // Runs on every path, because a save can change the flags that decide whether saving
            // is still possible.
            configureModelSaveActionEnabledState();
            if (!wasOnWaitCursor) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Confirmar se o usuário deseja salvar as alterações no modelo antes de fechar o painel.
     */
    private boolean verifyAndAskToSaveUpdatedModel() {
        // Returns true when the panel may close. Yes closes only if the save succeeds, Cancel or
        // dismissing the dialog keeps it open, and No discards the changes and closes.
        if (modelTreeItem.modelChanged()) {

            // The panel is brought to the front before asking, so the question appears over the
            // model it concerns.
            getAppContext().showPanel(this);

            int ret = JOptionPane.showConfirmDialog(this, AppBundle.getString("ModelEditPanel_MESSAGE_CONFIRMATION_SAVE_CHANGES", modelTreeItem.getModel().getName()),
                    AppUiBundle.TITLE_CONFIRMATION, JOptionPane.YES_NO_CANCEL_OPTION);

            if (ret == JOptionPane.YES_OPTION) {
                return updateModel();
            } else if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private void configureModelSaveActionEnabledState() {
        // Called after each node change, selection change and save attempt.
        actionModelSave.setEnabled(modelTreeItem.needsModelUpdate());
    }

    private void configureRunTaskActionEnabledState() {
        if (treePanel.getSelectedTreeItem() != null) {
            actionRunTask.setEnabled(treePanel.getSelectedTreeItem().getNode() instanceof Task);
        } else {
            actionRunTask.setEnabled(false);
        }
    }

    private void showInvalidNodeWarnPanel(InvalidNodeException ex) {
        // The action reads this field when clicked, so the link always goes to the node and
        // property of the latest invalid-node error; hiding the bar does not clear the field.
        invalidNodeException = ex;
        Action invalidNodeAction = new AbstractAction(ex.getMessage()) {

            @Override
            public void actionPerformed(ActionEvent e) {
                treePanel.selectNode(invalidNodeException.getSource(), invalidNodeException.getPropertyId());
            }

        };
        warnPanel.setAction(invalidNodeAction);
        warnPanel.setVisible(true);
    }

    private void hideInvalidNodeWarnPanel() {
        warnPanel.setVisible(false);
        // Removing the action leaves the hidden bar with no target.
        warnPanel.setAction(null);
    }

    /*
     * Extrair uma subentidade da entidade selecionada.
     */
    private void extractSubentity() {

        if (treePanel.getSelectedTreeItem() != null) {
            try {
                // Selections that are not entities do nothing; any error from the extraction
                // helper is shown instead of propagated.
                if (treePanel.getSelectedTreeItem().getNode() instanceof Entity) {
                    Entity referenceEntity = (Entity) treePanel.getSelectedTreeItem().getNode();
                    EntityUiHelper.extractSubentity(referenceEntity, modelTreeItem.getModelContext(), SwingUtilities.getWindowAncestor(this));
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }

    }

    /**
     * Pending changes are saved first, and the task is not started if that save fails, so the
     * engine runs the saved model. Allowed-job-group and parallel-task refusals are shown as
     * warnings and other failures as errors.
     */
    private void runSelectedTask() {
        if (treePanel.getSelectedTreeItem() != null) {
            Node node = treePanel.getSelectedTreeItem().getNode();
            if (node instanceof Task) {

                if (modelTreeItem.needsModelUpdate()) {
                    if (!updateModel()) {
                        return;
                    }
                }

                try {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    Task task = (Task) node;
                    // The engine starts the task by model id and task id; the value it returns is
                    // passed to the app context to show the event.
                    String ticket = getModelContext().getEngineService().startTask(modelTreeItem.getModel().getId(), task.getId(), null);
                    getAppContext().displayEventInfo(ticket);
                } catch (JobGroupNotAllowedException ex) {
                    GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_JOB_GROUP_NOT_ALLOWED"));
                } catch (ParallelTasksNotAllowedException ex) {
                    GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_PARALLEL_TASKS_NOT_ALLOWED"));
                } catch (Exception ex) {
                    GuiHelper.showError(this, ex);
                } finally {
                    // The cursor is reset whether the start succeeded or failed.
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        }
    }

    private void configureNodeMainPanel() {
        try {
            // With no selection the editor is hidden instead of showing the previous item.
            if (treePanel.getSelectedTreeItem() == null) {
                nodeMainPanel.setVisible(false);
            } else {
                nodeMainPanel.setVisible(true);
                nodeMainPanel.setTreeItem(treePanel.getSelectedTreeItem());
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    @Override
    public String getHelpID() {
        // Falls back to the "blank" help id when nothing is selected.
        if (treePanel.getSelectedTreeItem() != null) {
            return treePanel.getSelectedTreeItem().getHelpID();
        } else {
            return "blank";
        }
    }

    @Override
    public String getTabTitle() {
        // The title comes from the stored ModelInfo, which is replaced on each successful or
        // partial save.
        return modelTreeItem.getModelInfo().getName();
    }

    @Override
    public ImageIcon getTabIcon() {
        return AppUiIcons.EDIT;
    }

    @Override
    public boolean closePanel() {
        // Returns false, keeping the panel open, when the user cancels or the requested save
        // fails. Errors while releasing the editor are shown but do not stop the close.
        if (verifyAndAskToSaveUpdatedModel()) {
            try {
                if (treePanel.getSelectedTreeItem() != null) {
                    nodeMainPanel.stopEdit();
                    nodeMainPanel.dispose();
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, "Erro na liberação dos recursos do painel '" + getName() + "'.", ex);
            }
            return super.closePanel();
        } else {
            return false;
        }
    }

    /**
     * An exact node id match is tried first and selected directly, without moving the search
     * position. Otherwise the lower-cased text is searched in the cached searchable nodes,
     * starting just after the last hit and wrapping to the start. With five nodes and the last hit
     * at index 2, indexes 3 and 4 are tried, then 0, 1 and 2, so a single match is found again on
     * each search.
     */
    @SuppressWarnings("unchecked")
    private void findNextNode() {
        // An empty search box does nothing.
        if (!jTextFieldFind.getText().isEmpty()) {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                Model model = modelTreeItem.getModel();

                Node foundedNode = null;

                foundedNode = model.getNodeRegistry().getNode(jTextFieldFind.getText());
                if (foundedNode != null) {
                    treePanel.selectNode(foundedNode);
                    return;
                }

                String text = jTextFieldFind.getText().toLowerCase();

                if (searchableNodes == null) {
                    // The list is built lazily and reused until a node change clears it.
                    searchableNodes = model.getNodeRegistry().getNodes(SearchableNode.class);
                }

                int startIndex = 0;
                if (currentFoundedNode != null) {
                    int index = searchableNodes.indexOf(currentFoundedNode);
                    // If the last hit is no longer in the list, the search restarts from index 0.
                    if (index >= 0) {
                        startIndex = index + 1;
                    }
                }

                String foundedPopertyId = null;
                for (int i = startIndex; i < searchableNodes.size(); i++) {
                    SearchableNode node = searchableNodes.get(i);
                    foundedPopertyId = node.searchProperties(text);
                    if (foundedPopertyId != null) {
                        foundedNode = node;
                        break;
                    }
                }

                // The wrap-around pass runs only when the first pass started after index 0; it
                // stops at startIndex, so index startIndex - 1, the previous hit, is checked last.
                if (foundedNode == null && startIndex > 0) {
                    int endIndex = startIndex;
                    for (int i = 0; i < endIndex; i++) {
                        SearchableNode node = searchableNodes.get(i);
                        foundedPopertyId = node.searchProperties(text);
                        if (foundedPopertyId != null) {
                            foundedNode = node;
                            break;
                        }
                    }
                }

                if (foundedNode != null) {
                    currentFoundedNode = foundedNode;
                    // The property id found by searchProperties is passed along so the editor can
                    // show the matching property.
                    treePanel.selectNode(currentFoundedNode, foundedPopertyId);
                    return;
                }

                GuiHelper.showInformation(this, "Nenhum item foi encontrado.");

            } catch (Exception ex) {
                GuiHelper.showError(this, "Erro na realização da pesquisa.", ex);
            } finally {
                this.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    private void browseModel() {
        getEngineContext().browseModel(modelTreeItem.getModel().getId());
    }

    /**
     * Collects every file or directory path property with a non-empty value from every node in the
     * registry; the model is saved only when the dialog ends with OK.
     */
    private void editPaths() {
        List<NodePropertyEntry> pathProperties = new ArrayList<>();
        for (Node node : modelTreeItem.getModel().getNodeRegistry().getNodes(Node.class)) {
            for (Property property : node.getProperties()) {
                if (property.getType() == PropertyType.FILE_PATH || property.getType() == PropertyType.DIRECTORY_PATH) {
                    Object value = property.getValue();
                    if (value != null && !value.toString().isEmpty()) {
                        NodePropertyEntry nodePropertyEntry = new NodePropertyEntry(node, property);
                        pathProperties.add(nodePropertyEntry);
                    }
                }
            }
        }

        EditModelPathsDialog dlg = new EditModelPathsDialog(SwingUtilities.getWindowAncestor(this), pathProperties, getEngineContext().getEngineService(), callBack);
        if (dlg.showOkDialog()) {
            updateModel();
        }
    }

    private ActionModelSave actionModelSave;

    private ActionRunTask actionRunTask;

    private ActionEditExtractSubentity actionExtractSubentity;
    
    private JPopupMenu jPopupMenuEditTask;

    private JPopupMenu jPopupMenuEditEntity;

    private ModelTreeItem modelTreeItem;
    
    /**
     * Holds the error shown by the warning bar; read when its link is clicked.
     */
    private InvalidNodeException invalidNodeException;

    private NodeListener modelListener;

    private ModelEditCallBack callBack;

    /**
     * Cache of searchable nodes for findNextNode; null means it must be rebuilt.
     */
    private ListMap<SearchableNode> searchableNodes;
    
    private NodeMainPanel nodeMainPanel;

    private InvalidNodeWarnPanel warnPanel;

    private ModelTreePanel treePanel;
    
    private String id;
    
    /**
     * Last node found by a text search; the next search starts after it, and null means it starts
     * from the first node.
     */
    private Node currentFoundedNode;

    private JButton jButtonFind;

    private JPanel jPanelBottom;

    private JPanel jPanelRight;

    private JPanel jPanelTree;

    private JSplitPane jSplitPaneLeftRight;

    private JTextField jTextFieldFind;

    private JToolBar jToolBar;

    /**
     * Lays out the toolbar with the find box, then a split pane with the tree on the left and the
     * node editor on the right, with the divider at 250 pixels.
     */
    private void initComponents() {

        jToolBar = new JToolBar();
        jTextFieldFind = new JTextField();
        jButtonFind = new JButton();
        jPanelBottom = new JPanel();
        jSplitPaneLeftRight = new JSplitPane();
        jPanelTree = new JPanel();
        jPanelRight = new JPanel();

        setLayout(new BorderLayout());

        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);
        jToolBar.setFocusable(false);

        // Minimum, maximum and preferred sizes are all set to 150 by 26 so the toolbar keeps the
        // find box at one fixed size.
        jTextFieldFind.setMaximumSize(new Dimension(150, 26));
        jTextFieldFind.setMinimumSize(new Dimension(150, 26));
        jTextFieldFind.setPreferredSize(new Dimension(150, 26));
        jTextFieldFind.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTextFieldFindKeyPressed(evt);
            }
        });
        jToolBar.add(jTextFieldFind);

        jButtonFind.setIcon(AppUiIcons.FIND);
        jButtonFind.setToolTipText("Localizar Entidades, Fotografias, Tarefas ou Trabalhos");
        jButtonFind.setFocusable(false);
        jButtonFind.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonFind.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonFind.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonFindActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonFind);

        add(jToolBar, BorderLayout.PAGE_START);

        jPanelBottom.setLayout(new BorderLayout());

        jSplitPaneLeftRight.setBorder(null);
        jSplitPaneLeftRight.setDividerLocation(250);
        jSplitPaneLeftRight.setMinimumSize(new Dimension(163, 100));
        jSplitPaneLeftRight.setOneTouchExpandable(true);
        jSplitPaneLeftRight.setPreferredSize(new Dimension(388, 400));

        jPanelTree.setLayout(new BorderLayout());
        jSplitPaneLeftRight.setLeftComponent(jPanelTree);

        jPanelRight.setPreferredSize(new Dimension(300, 200));
        jPanelRight.setLayout(new BorderLayout());
        jSplitPaneLeftRight.setRightComponent(jPanelRight);

        jPanelBottom.add(jSplitPaneLeftRight, BorderLayout.CENTER);

        add(jPanelBottom, BorderLayout.CENTER);

    }

    private void jTextFieldFindKeyPressed(KeyEvent evt) {
        // Only Enter starts a search; other keys just edit the text, which resets the search
        // position.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            findNextNode();
        }
    }

    private void jButtonFindActionPerformed(ActionEvent evt) {
        findNextNode();
    }

}
