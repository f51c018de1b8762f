/*
 * Wraps a model fetched from the engine service as a tree node, and gives it an anonymous
 * ModelContext that forwards engine, permission, cache and navigation calls to the edit callback
 * while answering model, model info, panel manager and update-state questions from this item. The
 * constructor must set that context first, because the model id lookups that follow reach the
 * engine service through it. A listener on the model then raises the changed flag and keeps the
 * model info name in step with renames of the model itself. needsModelUpdate combines that flag,
 * the update error flag and the model info's own needsUpdate answer.
 */
package com.jalvelio.platform.app.model.edit;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.edit.AppTreeItem;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanelManager;
import com.jalvelio.platform.app.ui.edit.NodeTreeItem;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.model.ModelInfo;

/**
 * An item in the main tree containing a model.
 */
class ModelTreeItem extends NodeTreeItem implements AppTreeItem {

    private ModelInfo modelInfo;
    private Model model;

    private ModelEditCallBack callBack;

    private boolean modelChanged;
    private boolean updateError;

    private NodeDetailsPanelManager panelManager;
    private NodeMainPanel nodeMainPanel;

    /**
     * Constructor.
     */
    public ModelTreeItem(ModelEditCallBack callBack) {

        this.callBack = callBack;
        this.modelChanged = false;
        this.updateError = false;
        this.panelManager = new NodeDetailsPanelManager();
        this.nodeMainPanel = new NodeMainPanel();

        // Must come before the try block below, which reaches the engine service through
        // getModelContext().
        setModelContext(new ModelContext() {

            @Override
            public ModelInfo getModelInfo() {
                // Goes through the item's getter, so a later setModelInfo changes what the context
                // returns.
                return ModelTreeItem.this.getModelInfo();
            }

            @Override
            public Model getModel() {
                // Read at call time, so it is null if called before the constructor's try block
                // assigns the model.
                return model;
            }

            @Override
            public EngineService getEngineService() {
                return ModelTreeItem.this.callBack.getEngineService();
            }

            @Override
            public EnginePermissionsInfo getPermissionsInfo() {
                return ModelTreeItem.this.callBack.getPermissionsInfo();
            }

            @Override
            public boolean isEmbeddedEngine() {
                return ModelTreeItem.this.callBack.isEmbeddedEngine();
            }

            @Override
            public boolean needsModelUpdate() {
                return ModelTreeItem.this.needsModelUpdate();
            }

            @Override
            public void notifyNodeAdded(Node addedNode) {
                ModelTreeItem.this.callBack.notifyNodeAdded(addedNode);
            }

            @Override
            public void updateModel() throws AppException {
                ModelTreeItem.this.callBack.updateModel();
            }

            @Override
            public void navigateTo(Node node) {
                ModelTreeItem.this.callBack.selectNode(node);
            }

            @Override
            public NodeDetailsPanelManager getPanelManager() {
                return ModelTreeItem.this.panelManager;
            }

            @Override
            public CacheProvider getCacheProvider() {
                return ModelTreeItem.this.callBack.getCacheProvider();
            }

            @Override
            public void changeModelStorage() {
                ModelTreeItem.this.callBack.changeModelStorage();
            }
        });

        // Reads the model and associates it to the tree item.
        try {
            // Both lookups use the callback's model id; modelInfo is assigned first because the
            // listener and needsModelUpdate read it through the context.
            this.modelInfo = getModelContext().getEngineService().getModelInfo(callBack.getModelId());
            this.model = getModelContext().getEngineService().getModel(callBack.getModelId());
            this.model.addNodeListener(new NodeListener() {
                @Override
                public void changed(NodeEvent e) {
                    // Any event this listener receives sets the flag, and it stays true until
                    // setModelChanged(false) clears it.
                    ModelTreeItem.this.modelChanged = true;
                    // Only an event whose source is the Model itself copies its name into the
                    // current model info.
                    if (e.getSource() instanceof Model) {
                        ModelTreeItem.this.getModelContext().getModelInfo().setName(model.getName());
                    }
                }
            });
            // Runs after the listener is attached, so edits made through the node are already
            // tracked.
            setNode(model);
        } catch (Exception ex) {
            // Any failure in the lookups or listener setup surfaces as an unchecked exception, so
            // the constructor declares no checked one.
            throw new RuntimeException("Erro na leitura do modelo.", ex);
        }
    }

    /**
     * Retorna o painel atual.
     */
    NodeMainPanel getNodeMainPanel() {
        return nodeMainPanel;
    }

    /**
     * Informs if the model requires update to be valid.
     */
    public boolean needsModelUpdate() {
        // For example, with modelChanged and updateError both false but the model info reporting
        // needsUpdate, the result is still true.
        return modelChanged || updateError || getModelContext().getModelInfo().needsUpdate();
    }

    /**
     * Returns true if there were update errors.
     */
    public boolean updateError() {
        return this.updateError;
    }

    /**
     * Returns true if the model changed and requires update.
     */
    public boolean modelChanged() {
        return modelChanged;
    }

    /**
     * Sets the model changed status.
     */
    public void setModelChanged(boolean modelChanged) {
        this.modelChanged = modelChanged;
    }

    /**
     * Sets the update error status.
     */
    public void setUpdateError(boolean updateError) {
        this.updateError = updateError;
    }

    /**
     * Returns the model info of the model in this item.
     */
    public ModelInfo getModelInfo() {
        return modelInfo;
    }

    /**
     * Set the model info to this item.
     */
    public void setModelInfo(ModelInfo modelInfo) {
        // The context's getModelInfo reads this field, so later model renames are written into the
        // info set here.
        this.modelInfo = modelInfo;
    }

    /**
     * Returns the model of this tree item.
     */
    public Model getModel() {
        return model;
    }
}
