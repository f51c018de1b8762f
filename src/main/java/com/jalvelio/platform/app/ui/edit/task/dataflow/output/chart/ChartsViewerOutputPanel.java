/*
 * Shows each chart of a ChartsViewer step in its own tab, building the chart pages off the event
 * thread. startLoad puts up a loading placeholder and starts a SwingWorker. The worker's
 * doInBackground opens an engine session for the step, reads its chart data, ends the session and
 * renders one HTML document per chart, pairing charts with chart data by index. done then runs on
 * the event thread and replaces the panel's content with a tabbed pane of web viewers, or shows
 * the error caught in the background. The loading flag backs isLoading, and the worker's done
 * state backs isLoaded.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.chart;

import com.jalvelio.platform.app.ui.browser.element.visualization.DataVisualizationDispatcher;
import com.jalvelio.platform.app.ui.browser.element.visualization.NullChartSeriesDataException;
import com.jalvelio.platform.app.ui.edit.task.dataflow.editor.DataStepOutputPanel;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.StaticLoadingPanel;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.task.dataflow.output.ChartsViewer;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.core.runtime.chart.ChartsDataInfo;
import com.jalvelio.platform.core.runtime.task.dataflow.output.GetChartsDataInfoConfig;
import com.jalvelio.platform.jalvelio.chart.JalvelioWebViewer;

import java.awt.BorderLayout;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

/**
 * Painel de saída para o componente ChartsViewer.
 * 
 * Este painel carrega de forma assíncrona os gráficos para exibição.
 */
public class ChartsViewerOutputPanel extends DataStepOutputPanel<ChartsViewer> {

    /**
     * Used only for chart rendering failures other than null series data.
     */
    private final static Logger logger = Logger.getLogger(ChartsViewerOutputPanel.class.getName());
    
    /**
     * Replaced on each startLoad. isLoaded reports on the latest worker and is false before the
     * first load.
     */
    private ChartsLoader chartsLoader;

    /** Entrada para um gráfico que foi carregado. */
    private static class ChartEntry {
        /**
         * The chart's name becomes the tab title in done.
         */
        private final Chart chart;
        /**
         * HTML rendered in the background and handed to a web viewer on the event thread.
         */
        private final String htmlContent;

        public ChartEntry(Chart chart, String htmlContent) {
            this.chart = chart;
            this.htmlContent = htmlContent;
        }
    }
    
    /** Worker para carregar gráficos. */
    private class ChartsLoader extends SwingWorker<Object, Object> {
        
        /**
         * doInBackground stores the exception here instead of letting it escape, so done can
         * report it on the event thread. When it is set, no tabs are built.
         */
        private Exception error;
        /**
         * Filled by doInBackground and read by done after the background work has finished.
         */
        private final List<ChartEntry> chartEntries;

        public ChartsLoader() {
            chartEntries = new ArrayList<>();
        }
        
        @Override
        protected void done() {
            // On error the loading placeholder stays in place and the error is shown.
            if (error != null) {
                loading = false;
                GuiHelper.showError(ChartsViewerOutputPanel.this, error);
                return;
            }
            
            //Adiciona os gráficos carregados
            if (!isCancelled()) {
                // Swing components are created here on the event thread; the background step only
                // produces HTML strings.
                JTabbedPane tabbedPane = new JTabbedPane();
                for (ChartEntry chartEntry : chartEntries) {
                    // Cancellation is checked again so that it stops viewer creation part-way.
                    if (isCancelled())
                        break;
                    JalvelioWebViewer jalvelioWebViewer = new JalvelioWebViewer();
                    tabbedPane.addTab(chartEntry.chart.getName(), jalvelioWebViewer);
                    jalvelioWebViewer.loadContent(chartEntry.htmlContent);
                }
                // Removes the loading placeholder added by startLoad.
                removeAll();
                add(tabbedPane, BorderLayout.CENTER);
                // validate and repaint are needed because components were swapped after the panel
                // was shown.
                validate();
                repaint();
            }
            
            // Reached on both the cancelled and the normal path, so loading ends either way.
            loading = false;
        }

        @Override
        protected EventStatus doInBackground() throws Exception {
            try {
                // Stays true until done clears it.
                loading = true;

                GetChartsDataInfoConfig config = new GetChartsDataInfoConfig(
                        getModelContext().getModel().getId(),
                        getDataStep().getDataFlow().getId(), 
                        getDataStep().getId());

                // The ticket identifies this session in the following data and end calls.
                String ticket = getModelContext().getEngineService().startSession(config);

                ChartsDataInfo chartsDataInfo = (ChartsDataInfo) 
                        getModelContext().getEngineService().getSessionDataInfo(ticket);

                //Desaloca a sessão
                getModelContext().getEngineService().endSession(ticket);

                // Chart data is taken at the same index as the chart, so the engine's list is
                // expected in the step's chart order. Cancellation stops the loop early.
                for (int iChart = 0; iChart < getDataStep().getCharts().size() && !isCancelled(); iChart++) {
                    Chart chart = getDataStep().getCharts().get(iChart);
                    ChartData chartData = chartsDataInfo.getChartDatas().get(iChart);
                    
                    // Rendering problems come back as an error page rather than an exception, so
                    // one bad chart does not stop the others.
                    Document doc = getVisualizationHtml(chart, chartData);
                    
                    //Adiciona entrada de gráfico
                    String htmlContent = doc.html();
                    chartEntries.add(new ChartEntry(chart, htmlContent));
                }

            } catch (Exception ex) {
                error = ex;
            }

            // Results travel through chartEntries, not through this return value.
            return null;
        }        
    }

    private boolean loading = false;
    
    //<editor-fold defaultstate="collapsed" desc="Métodos auxiliares">
    private Document getVisualizationHtml(Chart chart, ChartData charData) {
        try {
            DataVisualizationDispatcher dataVisualizationDispatcher = new DataVisualizationDispatcher();
            return dataVisualizationDispatcher.getChartHtml(chart, charData);
        } catch (NullChartSeriesDataException ex) {
            //Ocorrerá este tratamento caso exista algum serieData com null
            return getNullDataErrorLoadingChartHtml();
        } catch (Exception ex) {
            // The failure is logged, and the chart is replaced by a generic error page.
            logger.log(Level.SEVERE, "Erro ao gerar gráfico.", ex);
            return getErrorLoadingChartHtml();
        }
    }
    
    //Mensagem exibida quando a série de dados contém valores nulos.
    private Document getNullDataErrorLoadingChartHtml() {
        // ISO-8859-1 is set as the document's charset, which governs how the page is output.
        Charset charset = Charset.forName("ISO-8859-1");
        Document doc = Document.createShell("");
        doc.charset(charset);
        
        // Centred block: three line breaks push the message down, then an Arial paragraph holds
        // it.
        Element div = new Element(Tag.valueOf("div"), doc.baseUri());
        div.attr("align", "center");
        div.appendElement("br");
        div.appendElement("br");
        div.appendElement("br");
        Element el = new Element(Tag.valueOf("p"), doc.baseUri());
        el.attr("style", "font-family:arial");
        el.appendText("Não foi possível gerar o gráfico, pois existem valores nulos em campos da Série de Dados.");
        div.appendChild(el);
        
        doc.body().appendChild(div);
        
        return doc;        
    }

    //Mensagem de erro ao gerar o Gráfico completo.
    private Document getErrorLoadingChartHtml() {
        // Same layout as the null-data page, with a general error message.
        Charset charset = Charset.forName("ISO-8859-1");
        Document doc = Document.createShell("");
        doc.charset(charset);
        
        Element div = new Element(Tag.valueOf("div"), doc.baseUri());
        div.attr("align", "center");
        div.appendElement("br");
        div.appendElement("br");
        div.appendElement("br");
        Element el = new Element(Tag.valueOf("p"), doc.baseUri());
        el.attr("style", "font-family:arial");
        el.appendText("Erro ao carregar gráfico.");
        div.appendChild(el);
        
        doc.body().appendChild(div);
        
        return doc;
    }
    //</editor-fold>

    @Override
    public void dispose() {
    }

    @Override
    public void startLoad() {
        //Adiciona o painel estático durante a carga
        add(new StaticLoadingPanel(), BorderLayout.CENTER);
        validate();
        repaint();
        
        //Inicia o worker
        chartsLoader = new ChartsLoader();
        // Runs doInBackground on a worker thread and done later on the event thread.
        chartsLoader.execute();
    }

    @Override
    public String getTitle() {
        if (getDataStep() != null) {
            // The title is plural when the step has more than one chart; with no step there is no
            // title.
            if (getDataStep().getCharts().size() > 1)
                return "Gráficos";
            return "Gráfico";
        }
        return null;
    }

    @Override
    public boolean isLoaded() {
        if (chartsLoader != null)
            return chartsLoader.isDone();
        return false;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}
