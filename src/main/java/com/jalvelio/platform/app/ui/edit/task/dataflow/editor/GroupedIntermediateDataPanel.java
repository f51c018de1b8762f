/*
 * Output panel that shows a step's intermediate data: one IntermediateDataPanel for each output
 * qualifier that actually has data, or a single panel when the step has no qualifiers. setDataStep
 * builds the panels and needs the model context already set. Loading and load state are delegated
 * to the first panel only.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.task.dataflow.GetIntermediateDataDetailsOperation;
import com.jalvelio.platform.core.runtime.task.dataflow.GetIntermediateDataDetailsResult;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/** Painel para exibição agrupada de dados intermediários.
 */
class GroupedIntermediateDataPanel extends DataStepOutputPanel {

    /** Painéis de dados gerados de acordo com a eventual diferenciação de enumerações de saída. */
    private List<IntermediateDataPanel> dataPanels;

    /** Painel ativo por padrão. */
    private IntermediateDataPanel defaultDataPanel;

    public GroupedIntermediateDataPanel() {
        super(new BorderLayout());
    }

    @Override
    public void setDataStep(DataStep dataStep) {
        super.setDataStep(dataStep);

        dataPanels = new ArrayList<IntermediateDataPanel>();

        // With qualifiers, the engine is asked which of them have data and a tab is added for each
        // one, in the step's qualifier order: possible A, B, C with available C and A give tabs
        // "Saída: A" and "Saída: C", and A becomes the default panel.
        if (!dataStep.getPossibleOutputQualifiers().isEmpty()) {
            GetIntermediateDataDetailsResult result = null;

            try {
                GetIntermediateDataDetailsOperation operation = new GetIntermediateDataDetailsOperation(getModelContext().getModel().getId(),
                                                                                                            dataStep.getDataFlow().getId(),
                                                                                                            dataStep.getId());
                result = (GetIntermediateDataDetailsResult)getModelContext().getEngineService().executeOperation(operation);
            } catch (Exception ex) {
                throw new RuntimeException("Erro na obtenção de informações de dados intermediários.", ex);
            }

            JTabbedPane tabbedPane = new JTabbedPane();
            for (Enum outputQualifier: dataStep.getPossibleOutputQualifiers()) {
                if (result.getAvailableOutputQualifiers().contains(outputQualifier)) {
                    IntermediateDataPanel dataPanel = new IntermediateDataPanel(getModelContext(), dataStep, outputQualifier);
                    dataPanels.add(dataPanel);
                    tabbedPane.addTab("Saída: " + outputQualifier, dataPanel);
                }
            }
            add(tabbedPane, BorderLayout.CENTER);

            // If no qualifier has data, defaultDataPanel stays null, so startLoad does nothing,
            // isLoaded reports true and isLoading false, and the edit panel's tab listener never
            // starts a load.
            if (!dataPanels.isEmpty()) {
                defaultDataPanel = dataPanels.get(0);
            }
        } else {
            // Without qualifiers the one panel is placed directly, with no inner tabs.
            defaultDataPanel = new IntermediateDataPanel(getModelContext(), dataStep, null);
            dataPanels.add(defaultDataPanel);
            add(defaultDataPanel, BorderLayout.CENTER);
        }
    }

    @Override
    public void release() {
        // Clears each panel's cache but keeps the panels in place, as release is described in
        // DataStepOutputPanel.
        for (IntermediateDataPanel dataPanel: dataPanels) {
            dataPanel.clearCache();
        }
        super.release();
    }

    @Override
    public void dispose() {
        for (IntermediateDataPanel dataPanel: dataPanels) {
            dataPanel.dispose();
        }
    }

    /**
     * Only the default panel loads here; the other qualifier tabs are not started by this method.
     */
    @Override
    public void startLoad() {
        if (defaultDataPanel != null) {
            defaultDataPanel.startLoad();
        }
    }

    @Override
    public boolean isLoaded() {
        if (defaultDataPanel != null) {
            return defaultDataPanel.isLoaded();
        } else {
            return true;
        }
    }

    @Override
    public boolean isLoading() {
        if (defaultDataPanel != null) {
            return defaultDataPanel.isLoading();
        } else {
            return false;
        }
    }

    @Override
    public String getTitle() {
        return "Dados Intermediários";
    }

}
