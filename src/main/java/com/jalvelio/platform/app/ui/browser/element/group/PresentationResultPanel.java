/*
 * Loads a presentation's data through an engine session on a background worker, then fills a
 * tabbed pane with one tab per view: a list panel, a group-view results panel, a chart rendered as
 * HTML in a web viewer, or a fixed notice page for chart grids. startLoad clears old tabs, sets
 * the loading and cancelled flags and fires onStart before the worker runs. The worker's done step
 * runs on the Swing event thread, builds the tabs, then reports exactly one of error, cancel or
 * success to the callback before clearing loading. cancelLoad only sets a flag that both the fetch
 * loop and the tab-building loop check.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.element.GroupViewResult;
import com.jalvelio.platform.app.ui.browser.element.GroupViewResultsPanel;
import com.jalvelio.platform.app.ui.browser.element.visualization.DataVisualizationDispatcher;
import com.jalvelio.platform.app.ui.util.table.DataLoadCallback;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.element.presentation.ChartGrid;
import com.jalvelio.platform.core.node.element.presentation.GroupView;
import com.jalvelio.platform.core.node.element.presentation.ListView;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.element.presentation.PresentationView;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.core.runtime.chart.ChartDataInfo;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.PresentationDataInfo;
import com.jalvelio.platform.core.runtime.transformation.GroupViewDataInfo;
import com.jalvelio.platform.util.StringUtil;
import com.jalvelio.platform.jalvelio.chart.JalvelioWebViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

class PresentationResultPanel extends ResultPanel {

    private static final Logger logger = Logger.getLogger(PresentationResultPanel.class.getName());

    private final JTabbedPane tabbedPane;
    private final ElementGroupSite site;
    private DataLoadCallback dataLoadCallback;
    /**
     * Set in startLoad and cleared as the very last step of done; isLoading returns it.
     */
    private boolean loading;
    /**
     * Set by cancelLoad and read by the background fetch loop and by the tab-building loop;
     * startLoad resets it to false for each new load.
     */
    private boolean cancelled;

    /**
     * Fetches all session data off the event thread in doInBackground, then builds tabs in done;
     * the two steps hand data over through the presentationSessionInfo and error fields rather
     * than through the worker's result.
     */
    private class PresentationLoader extends SwingWorker<Object, PresentationDataInfo> {

        private final Presentation presentation;
        private final SessionConfig presentationSessionConfig;
        /**
         * Collects every chunk of the session; null until the first fetch returns, and reset to
         * null at the end of done.
         */
        private PresentationDataInfo presentationSessionInfo;
        /**
         * Holds any exception from fetching or from building tabs; when non-null, done reports
         * onError.
         */
        private Exception error;

        public PresentationLoader(Presentation presentation, SessionConfig presentationSessionConfig) {
            super();
            this.presentation = presentation;
            this.presentationSessionConfig = presentationSessionConfig;
            this.presentationSessionInfo = null;
            this.error = null;
        }

        @Override
        protected EventStatus doInBackground() throws Exception {
            // Exceptions are caught and stored instead of thrown, so done decides the outcome from
            // the error field and never needs get().
            try {
                EngineService engineService = site.getBrowser().getContext().getEngineService();
                // The ticket returned here identifies the session for every later fetch and for
                // endSession.
                String ticket = engineService.startSession(presentationSessionConfig);
                presentationSessionInfo = (PresentationDataInfo) engineService.getSessionDataInfo(ticket);
                PresentationDataInfo currentSessionInfo = presentationSessionInfo;
                // Keeps fetching chunks until the engine marks one as last, appending each to the
                // first chunk; chunks A, B and C, with only C last, leave A holding B and C
                // appended. A cancel stops the loop early with partial data.
                while (!currentSessionInfo.isLast() && !cancelled) {
                    currentSessionInfo = (PresentationDataInfo) engineService.getSessionDataInfo(ticket);
                    presentationSessionInfo.append(currentSessionInfo);
                }
                engineService.endSession(ticket);
            } catch (Exception ex) {
                error = ex;
                logger.log(Level.SEVERE, "Error loading presentation data.", ex);
            }
            return null;
        }

        @Override
        protected void done() {
            if (error == null && presentationSessionInfo != null) {
                try {
                    // View i is paired with the i-th view data info, so the data infos must come
                    // in the same order as the presentation's views. Because cancelled is checked
                    // on each step, a cancel stops between tabs and keeps the tabs already added.
                    for (int iView = 0; iView < presentation.getViews().size() && !cancelled; iView++) {
                        PresentationView view = presentation.getViews().get(iView);
                        DataInfo dataInfo = presentationSessionInfo.getViewDataInfos().get(iView);
                        if (view instanceof ListView) {
                            ListView listView = (ListView) view;
                            FieldValuesDataInfo dataValuesSessionInfo = (FieldValuesDataInfo) dataInfo;
                            ListResultPanel elementListPanel = new ListResultPanel(site);
                            elementListPanel.loadFromListView(listView, dataValuesSessionInfo);
                            tabbedPane.addTab(view.getName(), elementListPanel);
                        } else if (view instanceof GroupView) {
                            GroupView groupView = (GroupView) view;
                            GroupViewDataInfo groupViewSessionInfo = (GroupViewDataInfo) dataInfo;
                            GroupViewResult groupViewResult = new GroupViewResult(site.getBrowser().getContext(), groupView.getGroupTransformation());
                            groupViewResult.addSessionInfo(groupViewSessionInfo);
                            // The initial export name is the view name passed through
                            // StringUtil.toPlainLowerCase with ".txt" appended.
                            String initialExportFileName = StringUtil.toPlainLowerCase(view.getName()) + ".txt";
                            GroupViewResultsPanel groupViewResultsPanel = new GroupViewResultsPanel(initialExportFileName);
                            tabbedPane.addTab(view.getName(), groupViewResultsPanel);
                            groupViewResultsPanel.showResults(groupViewResult);
                        } else if (view instanceof ChartGrid) {
                            // Chart grids get no data rendering: the tab shows a fixed HTML
                            // notice, and the view's data info is not read.
                            String htmlError = "<div align=\"center\"><br/><br/><br/><br/><br/><p style=\"font-family:arial\">O Grid de Gráficos não é suportado nesta aplicação,<br/>utilize o Jalvelio Web para visualizá-lo ou retire os gráficos do Grid.</p></div>";
                            final JalvelioWebViewer jalvelioWebViewer = new JalvelioWebViewer();
                            tabbedPane.addTab(view.getName(), jalvelioWebViewer);
                            jalvelioWebViewer.loadContent(htmlError);
                        } else if (view instanceof Chart) {
                            Chart chart = (Chart) view;
                            // Chart views must come with ChartDataInfo. A ClassCastException here,
                            // or a NullChartSeriesDataException from the dispatcher, is caught
                            // below and reported through onError.
                            ChartData chartData = ((ChartDataInfo) dataInfo).getChartData();
                            DataVisualizationDispatcher dispatcher = new DataVisualizationDispatcher();
                            final JalvelioWebViewer jalvelioWebViewer = new JalvelioWebViewer();
                            tabbedPane.addTab(view.getName(), jalvelioWebViewer);
                            jalvelioWebViewer.loadContent(dispatcher.getChartHtml(chart, chartData).html());
                        }
                    }
                } catch (Exception ex) {
                    // Tabs added before the failure stay in the pane.
                    error = ex;
                }
            }
            // Drops the collected data so the worker does not keep it after the tabs are built.
            presentationSessionInfo = null;
            if (error != null) {
                dataLoadCallback.onError(error);
            } else if (cancelled) {
                // Both onCanceled and onSuccess receive 0 from this panel.
                dataLoadCallback.onCanceled(0);
            } else {
                dataLoadCallback.onSuccess(0);
            }
            // Cleared only after the callback returns, so isLoading is still true while the
            // callback runs.
            loading = false;
        }

    }

    public PresentationResultPanel(ElementGroupSite site) {
        super(new BorderLayout());
        this.site = site;
        this.tabbedPane = new JTabbedPane();
        add(this.tabbedPane, BorderLayout.CENTER);
        this.loading = false;
        this.cancelled = false;
    }

    /**
     * The callback must be non-null because onStart is called on it straight away. Old tabs are
     * released before the flags are reset and the worker is started.
     */
    public void startLoad(Presentation presentation, SessionConfig presentationSessionConfig, DataLoadCallback dataLoadCallback) {
        this.dataLoadCallback = dataLoadCallback;
        resetTabbedPaneComponents();
        PresentationLoader presentationLoader = new PresentationLoader(presentation, presentationSessionConfig);
        loading = true;
        cancelled = false;
        dataLoadCallback.onStart();
        presentationLoader.execute();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void cancelLoad() {
        cancelled = true;
    }

    /**
     * Each list panel is disposed and each group results panel is cleared before removeAll, so
     * those tabs release their contents instead of just being detached; web viewer tabs are simply
     * removed.
     */
    private void resetTabbedPaneComponents() {
        for (Component component : tabbedPane.getComponents()) {
            if (component instanceof ListResultPanel) {
                ((ListResultPanel) component).dispose();
            } else if (component instanceof GroupViewResultsPanel) {
                ((GroupViewResultsPanel) component).clearResults();
            }
        }
        tabbedPane.removeAll();
    }

    @Override
    public void dispose() {
        // Releases the same per-tab contents as a reload and leaves the pane empty.
        resetTabbedPaneComponents();
    }

    @Override
    public void updateModel(Model model) {
        // Only list tabs take the new model; group, chart and notice tabs keep what they already
        // show.
        for (Component component : tabbedPane.getComponents()) {
            if (component instanceof ListResultPanel) {
                ((ListResultPanel) component).updateModel(model);
            }
        }
    }

    @Override
    public Iterator<Object> getKeyValues() {
        // This panel exposes no key values, so containsKeyValue is always false, and exploring or
        // clearing the item filter does nothing.
        return Collections.emptyIterator();
    }

    @Override
    public boolean containsKeyValue(Object keyValue) {
        return false;
    }

    @Override
    public void exploreItems() {
    }

    @Override
    public void clearItemFilter() {
    }

}
