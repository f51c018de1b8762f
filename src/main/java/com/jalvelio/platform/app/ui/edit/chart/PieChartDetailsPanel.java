/*
 * Detail panel for a pie chart node that keeps the default panel's behaviour; its setModelContext
 * override only calls the parent version.
 */
package com.jalvelio.platform.app.ui.edit.chart;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.ModelContext;

public class PieChartDetailsPanel extends DefaultNodeDetailsPanel {

    public PieChartDetailsPanel() {
    }

    @Override
    public void setModelContext(ModelContext modelContext) {
        super.setModelContext(modelContext);
    }

}
