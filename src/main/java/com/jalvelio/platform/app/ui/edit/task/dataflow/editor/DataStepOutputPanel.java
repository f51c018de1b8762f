package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/** Painel que representa os dados gerados por um passo.
 */
public abstract class DataStepOutputPanel<D extends DataStep> extends JPanel {

    /** Contexto do modelo. */
    private ModelContext modelContext;

    /** Passo. */
    private D dataStep;

    /**
     * Subclasses are created reflectively by DataStepEditPanel, so they need a no-argument
     * constructor.
     */
    public DataStepOutputPanel() {
        this(new BorderLayout());
    }

    public DataStepOutputPanel(LayoutManager layout) {
        super(layout);
    }

    public ModelContext getModelContext() {
        return modelContext;
    }

    public void setModelContext(ModelContext modelContext) {
        this.modelContext = modelContext;
    }

    public D getDataStep() {
        return dataStep;
    }

    /**
     * DataStepEditPanel sets the model context before calling this, so overrides may use
     * getModelContext().
     */
    public void setDataStep(D dataStep) {
        this.dataStep = dataStep;
    }

    /** Libera o cache de informações de passos intermediários, sem desaloca-los do painel. */
    public void release() {
    }

    public abstract void dispose();

    public abstract void startLoad();

    public abstract boolean isLoaded();

    public abstract boolean isLoading();

    public abstract String getTitle();
}
