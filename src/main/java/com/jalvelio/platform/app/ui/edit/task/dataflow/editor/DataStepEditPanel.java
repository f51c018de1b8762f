/*
 * Swing panel that edits one data step in tabs: a configuration tab that is always present, and an
 * optional output tab showing the data the step generated. The constructor picks the details panel
 * from the step's UI spec or a default one, and resolves the output panel class once.
 * setOutputDataVisible creates or removes the output tab, and the tab change listener starts
 * loading its data only when that tab is first selected. The close button on the output tab
 * deletes the data through the engine and reports CLEAR to the status listener.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DefaultDataStepDetailsPanel;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.ButtonTabComponent;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.SubtitlePanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.task.dataflow.RemoveIntermediateDataOperation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Painel para edição de um passo.
 */
final class DataStepEditPanel extends JPanel {

    /** Chave (propriedade da especificação) que identifica a classe utilizada
        pelo painel de exibição de dados intermediários. Caso não seja informada,
        o painel utilizado é {@link GroupedIntermediateDataPanel}.
     */
    private static final String KEY_UI_SPEC_DATA_STEP_OUTPUT_PANEL = "dataStepOutputPanelClassName"; // NOI18N

    /** Contexto do modelo. */
    private ModelContext modelContext;

    /** Passo de dados. */
    private DataStep dataStep;

    /** Listener para atualizações no status do passo de dados, quando o gerenciamento dos dados
        intermediários é realizado por meio da aba de dados intermediários.
     */
    private DataStepStatusListener dataStepStatusListener;

    /** Painel de detalhes. */
    private NodeDetailsPanel nodeDetailsPanel;

    /** Classe para o painel de dados. */
    private Class outputPanelClass = null;

    /** Painel de dados. */
    private DataStepOutputPanel outputPanel;

    /** Subtítulo do passo. */
    private SubtitlePanel subtitlePanel;

    /** Container central. */
    private JTabbedPane jTabbedPane;

    public DataStepEditPanel(DataStep dataStep, ModelContext modelContext, DataStepStatusListener dataStepStatusListener) {
        // Must run first: it sets the BorderLayout and creates jTabbedPane, which the NORTH
        // placement below and every tab addition rely on.
        initComponents();

        this.subtitlePanel = new SubtitlePanel(dataStep.getName());
        add(subtitlePanel, BorderLayout.NORTH);

        this.dataStep = dataStep;
        this.outputPanel = null;
        this.dataStepStatusListener = dataStepStatusListener;
        this.modelContext = modelContext;

        UiSpec uiSpec = UiSpecRegistry.get(dataStep.getSpec());

        // A UI spec with a details panel class name supplies the details panel and, optionally,
        // the output panel class under the dataStepOutputPanelClassName key; otherwise the default
        // details panel is used and the output class falls back below.
        if (uiSpec != null && !uiSpec.getDetailsPanelClassName().isEmpty()) {
            nodeDetailsPanel = modelContext.getPanelManager().newInstance(uiSpec);

            String outputPanelClassString = uiSpec.getValue(KEY_UI_SPEC_DATA_STEP_OUTPUT_PANEL);
            if (outputPanelClassString != null) {
                try {
                    // The named class must be a DataStepOutputPanel subclass with an accessible
                    // no-argument constructor, because setOutputDataVisible creates it by
                    // reflection and casts it.
                    outputPanelClass = Class.forName(outputPanelClassString);
                } catch (Exception ex) {
                    throw new RuntimeException("Invalid dataStepOutputPanelClass: " + outputPanelClassString); // NOI18N
                }
            }
        } else {
            nodeDetailsPanel = new DefaultDataStepDetailsPanel<DataStep>();
        }

        if (outputPanelClass == null) {
            outputPanelClass = GroupedIntermediateDataPanel.class;
        }

        nodeDetailsPanel.setModelContext(modelContext);
        nodeDetailsPanel.setNode(dataStep);

        jTabbedPane.addTab("Configuração", nodeDetailsPanel);

        jTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Loads lazily: only when the output tab becomes the selected one and it has
                // neither finished nor started loading, so switching tabs back and forth does not
                // reload.
                if (outputPanel != null && outputPanel.equals(jTabbedPane.getSelectedComponent()) && !outputPanel.isLoaded() && !outputPanel.isLoading()) {
                    outputPanel.startLoad();
                }
            }
        });
    }

    public void refreshSubtitle() {
        subtitlePanel.setSubtitle(dataStep.getName());
        this.validate();
        this.repaint();
    }

    public boolean isOutputDataVisible() {
        return outputPanel != null;
    }

    /**
     * Call only while the output tab exists; selecting it fires the change listener, which starts
     * the first load if needed.
     */
    public void selectOutputDataTab() {
        jTabbedPane.setSelectedComponent(outputPanel);
    }

    public void setOutputDataVisible(boolean visible) {
        if (visible) {
            if (outputPanel == null) {
                try {
                    outputPanel = (DataStepOutputPanel)outputPanelClass.newInstance();
                } catch (Exception ex) {
                    throw new RuntimeException("Error creating data step output panel.", ex); // NOI18N
                }

                // The model context is set before the step because the default
                // GroupedIntermediateDataPanel uses it inside setDataStep to query the engine.
                outputPanel.setModelContext(modelContext);
                outputPanel.setDataStep(dataStep);

                jTabbedPane.addTab(outputPanel.getTitle(), outputPanel);

                ButtonTabComponent buttonTabComponent = new ButtonTabComponent(jTabbedPane);
                buttonTabComponent.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Deletes the step's intermediate data in the engine by model, flow
                            // and step id; if the operation or the listener throws, the error is
                            // shown and outputPanel is kept.
                            RemoveIntermediateDataOperation operation = new RemoveIntermediateDataOperation(modelContext.getModel().getId(), dataStep.getDataFlow().getId(), dataStep.getId());
                            modelContext.getEngineService().executeOperation(operation);

                            dataStepStatusListener.updateStatus(dataStep, DataStepStatus.CLEAR);

                            outputPanel.dispose();
                            outputPanel = null;
                        } catch (Exception ex) {
                            GuiHelper.showError(DataStepEditPanel.this, "Erro na remoção dos dados.", ex);
                        }
                    }
                });
                // addTab appended the output tab last, so the close button goes on the last index.
                jTabbedPane.setTabComponentAt(jTabbedPane.getTabCount() - 1, buttonTabComponent);
            }
        } else {
            if (outputPanel != null) {
                jTabbedPane.remove(outputPanel);
                outputPanel.dispose();
                outputPanel = null;
            }
        }
    }

    /**
     * Precondition: the output tab is visible; unlike the change listener, this forces a reload
     * even if data was already loaded.
     */
    public void refreshOutputData() {
        if (outputPanel != null) {
            outputPanel.startLoad();
        } else {
            throw new RuntimeException("The output data is not visible."); // NOI18N
        }
    }

    public void selectChildNode(Node childNode, String propertyId) {
        nodeDetailsPanel.selectChildNode(childNode, propertyId);
    }

    public void prepare() {
        nodeDetailsPanel.prepare();
    }

    public void stopEdit() {
        nodeDetailsPanel.stopEdit();
    }

    /**
     * release only asks the output panel to drop cached data and keeps it in its tab, while
     * dispose also disposes the details panel.
     */
    public void release() {
        if (outputPanel != null) {
            outputPanel.release();
        }
    }

    public void dispose() {
        nodeDetailsPanel.dispose();
        if (outputPanel != null) {
            outputPanel.dispose();
        }
    }

    private void initComponents() {
        jTabbedPane = new JTabbedPane();

        setLayout(new java.awt.BorderLayout());
        add(jTabbedPane, java.awt.BorderLayout.CENTER);
    }

}
