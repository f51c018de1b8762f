/*
 * Lets the user configure a grouping of the site's element, run it on the engine and browse the
 * outcome. The configuration tab holds an optional filter combo and a GroupTransformationPanel
 * that edits this panel's GroupTransformation. load validates that transformation, marks the site
 * RUNNING and starts a SwingWorker. The worker opens an engine session, pulls pages until the last
 * one, feeds them to a GroupViewResult on the event thread and hands that result to the results
 * tab. Site status is shared state: stop sets CANCELING, which ends the page loop and makes the
 * worker report CANCELED.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.edit.transformation.GroupTransformationPanel;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.transformation.GroupViewDataInfo;
import com.jalvelio.platform.core.runtime.transformation.GroupViewSessionConfig;
import com.jalvelio.platform.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

public class GroupViewSitePanel extends JPanel {
    
    private static final Logger logger = Logger.getLogger(GroupViewSitePanel.class.getName());
    
    private final GroupViewResultsPanel groupViewResultsPanel;
    private final GroupViewSite site;
    private final GroupTransformationPanel groupTransformationPanel;
    private final GroupTransformation groupTransformation;

    public GroupViewSitePanel(GroupViewSite site) {
        initComponents();
        this.site = site;
        
        // The default export name is the site title and the element name joined by an underscore,
        // passed through StringUtil.toPlainLowerCase, with .txt appended.
        String initialExportFileName = StringUtil.toPlainLowerCase(site.getTitle() + "_" + 
                site.getElement().getName()) + ".txt";
        
        groupViewResultsPanel = new GroupViewResultsPanel(initialExportFileName);
        // Added after initComponents has created the configuration tab, so this results tab sits
        // at index 1, which load selects when a run starts.
        jTabbedPaneMain.addTab("Resultado", groupViewResultsPanel);

        jComboBoxFilter.setRenderer(new IconifiableListRenderer());
        loadFilterComboBox(null);

        groupTransformationPanel = new GroupTransformationPanel();
        // The transformation starts from default values and gets the element's field provider;
        // validateData and the worker both read this field at run time.
        groupTransformation = NodeBuilder.createDefaultInstance(GroupTransformation.class);
        groupTransformation.setFieldProvider(site.getElement().getFieldProvider());
        groupTransformationPanel.setGroupTransformation(groupTransformation);
        jPanelConfiguration.add(groupTransformationPanel, BorderLayout.CENTER);
    }

    public GroupTransformation getGroupTransformation() {
        return groupTransformation;
    }
    
    /**
     * Returns true when the transformation validates; otherwise it shows the exception message as
     * a warning, selects the exception's source node in the editor and returns false.
     */
    private boolean validateData() {
        try {
            groupTransformation.validate();
            return true;
        } catch (InvalidNodeException ex) {
            GuiHelper.showWarning(this, ex.getMessage());
            groupTransformationPanel.selectChildNode(ex.getSource());
            return false;
        }
    }
    
    /**
     * When validation fails nothing starts. Otherwise the previous error and results are cleared
     * and the results tab is shown. RUNNING must be set before execute, because the worker's fetch
     * loop only continues while the status is RUNNING.
     */
    public void load() {
        if (validateData()) {
            site.setError(null);
            groupViewResultsPanel.clearResults();
            jTabbedPaneMain.setSelectedIndex(1);
            site.setStatus(EventStatus.RUNNING);
            site.fireStatusChanged();
            GenerateGroupViewWorker worker = new GenerateGroupViewWorker();
            worker.execute();
        }
    }

    /**
     * Only flags the site; the worker sees CANCELING before its next page request, ends the
     * session, and done then turns the status into CANCELED.
     */
    public void stop() {
        site.setStatus(EventStatus.CANCELING);
        site.fireStatusChanged();
    }
    
    /**
     * Rebuilds the combo from the element's current filters and, given an id, reselects that
     * filter. A leading null entry stands for running without a filter. With no filters the combo
     * stays empty and disabled, so its selected item is null and the run uses no filter.
     */
    private void loadFilterComboBox(String selectedFilterId) {
        jComboBoxFilter.removeAllItems();

        if (!site.getElement().getFilters().isEmpty()) {
            jComboBoxFilter.addItem(null);
            GuiHelper.fillComboBox(jComboBoxFilter, site.getElement().getFilters());

            if (selectedFilterId != null) {
                GuiHelper.selectComboBoxItemById(jComboBoxFilter, selectedFilterId);
            }

            jLabelFilter.setEnabled(true);
            jComboBoxFilter.setEnabled(true);
        } else {
            jLabelFilter.setEnabled(false);
            jComboBoxFilter.setEnabled(false);
        }
    }
    
    /**
     * Keeps the user's filter choice across a model change by taking its id before the combo is
     * rebuilt, then points the transformation at the element's current field provider.
     */
    public void updateModel(Model model) {
        Filter selectedFilter = (Filter) jComboBoxFilter.getSelectedItem();
        loadFilterComboBox(selectedFilter == null ? null: selectedFilter.getId());
        groupTransformation.setFieldProvider(site.getElement().getFieldProvider());
    }
    
    public void dispose() {
        groupViewResultsPanel.clearResults();
    }
    
    private class GenerateGroupViewWorker extends SwingWorker<Boolean, GroupViewDataInfo> {

        /**
         * Set by the background fetch or by process; a non-null value stops the page loop, makes
         * later pages be dropped and leads done to report ERROR.
         */
        private Exception error;
        private GroupViewResult groupViewResult;

        @Override
        protected Boolean doInBackground() throws Exception {
            error = null;
            
            String loadTicket = null;
            EngineService service = null;
            
            try {
                service = site.getBrowser().getContext().getEngineService();
                groupViewResult = new GroupViewResult(site.getBrowser().getContext(), 
                        groupTransformation);
                GroupViewSessionConfig sessionConfig = new GroupViewSessionConfig(
                        site.getBrowser().getContext().getModel().getId(), site.getElement(), 
                        (Filter) jComboBoxFilter.getSelectedItem(), groupTransformation);
                // The ticket names the engine session; it stays null if startSession fails, which
                // tells the finally block there is no session to end.
                loadTicket = service.startSession(sessionConfig);
                GroupViewDataInfo sessionInfo = (GroupViewDataInfo) service.getSessionDataInfo(loadTicket);
                publish(sessionInfo);
                // Pages are requested until the engine marks one as last, the site leaves RUNNING,
                // as after stop, or process has stored an error.
                while (!sessionInfo.isLast() && site.getStatus() == EventStatus.RUNNING 
                        && error == null) {
                    sessionInfo = (GroupViewDataInfo) service.getSessionDataInfo(loadTicket);
                    publish(sessionInfo);
                }
            } catch (Exception ex) {
                RuntimeException innerEx = new RuntimeException(
                        "Erro na geração da visão agrupada.", ex);
                logger.log(Level.SEVERE, innerEx.getMessage(), innerEx);
                error = innerEx;
            } finally {
                // The session is ended whenever one was opened, even after a cancel or an error; a
                // failure here is kept only when nothing failed before, so the first cause reaches
                // the site.
                if (loadTicket != null) {
                    try {
                        service.endSession(loadTicket);
                    } catch (Exception ex) {
                        RuntimeException innerEx = new RuntimeException(
                            "Erro no fechamento da sessão de geração da visão agrupada.", ex);
                        logger.log(Level.SEVERE, innerEx.getMessage(), innerEx);
                        if (error == null) {
                            error = innerEx;
                        }
                    }
                }
            }
            
            return null;
        }

        /**
         * Gets published pages in batches on the event thread. After an error, pages are dropped;
         * the first failure while adding one is stored, which also stops the fetch loop.
         */
        protected void process(List<GroupViewDataInfo> chunks) {
            if (error == null) {
                try {
                    for (GroupViewDataInfo info: chunks) {
                        groupViewResult.addSessionInfo(info);
                    }
                } catch (Exception ex) {
                    RuntimeException innerEx = new RuntimeException(
                            "Erro no processamento dos dados da visão agrupada.", ex);
                    logger.log(Level.SEVERE, innerEx.getMessage(), innerEx);
                    if (error == null) {
                        error = innerEx;
                    }
                }
            }
        }

        /**
         * Runs on the event thread. A pending cancel wins over any stored error and becomes
         * CANCELED; otherwise a clean run shows its results as SUCCESS, and a stored or display
         * error goes to the site with ERROR. The finally block fires the status change on every
         * path.
         */
        protected void done() {
            try {
                if (site.getStatus() == EventStatus.CANCELING) {
                    site.setStatus(EventStatus.CANCELED);
                } else if (error == null) {
                    try {
                        groupViewResultsPanel.showResults(groupViewResult);
                        site.setStatus(EventStatus.SUCCESS);
                    } catch (Exception ex) {
                        RuntimeException innerEx = new RuntimeException(
                                "Erro na exibição dos resultados da visão agrupada.", ex);
                        logger.log(Level.SEVERE, innerEx.getMessage(), innerEx);
                        site.setError(innerEx);
                        site.setStatus(EventStatus.ERROR);
                    }                    
                } else {
                    // Informa a ocorrência de erro no carregamento.
                    site.setError(error);
                    site.setStatus(EventStatus.ERROR);
                }
            } catch (Exception ex) {
                RuntimeException innerEx = new RuntimeException(
                        "Erro na canclusão da geração da visão agrupada.", ex);
                logger.log(Level.SEVERE, innerEx.getMessage(), innerEx);
                site.setError(innerEx);
                site.setStatus(EventStatus.ERROR);
            } finally {
                site.fireStatusChanged();            
            }
        }
    }
    
    /**
     * Builds the main tabbed pane with the configuration tab first, its top row holding the bold
     * filter label and the combo; the constructor adds the editor and the results tab afterwards.
     */
    private void initComponents() {
        jTabbedPaneMain = new JTabbedPane();
        jPanelConfiguration = new JPanel();
        jPanelFilter = new JPanel();
        jLabelFilter = new JLabel();
        jComboBoxFilter = new JComboBox<>();

        setLayout(new BorderLayout());

        jPanelConfiguration.setLayout(new BorderLayout());

        jPanelFilter.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        jPanelFilter.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabelFilter.setFont(jLabelFilter.getFont().deriveFont(jLabelFilter.getFont().getStyle() | Font.BOLD));
        jLabelFilter.setText("Filtro:");
        jPanelFilter.add(jLabelFilter);

        jComboBoxFilter.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jPanelFilter.add(jComboBoxFilter);

        jPanelConfiguration.add(jPanelFilter, BorderLayout.PAGE_START);

        jTabbedPaneMain.addTab("Configuração", jPanelConfiguration);

        add(jTabbedPaneMain, BorderLayout.CENTER);
    }
    private JComboBox jComboBoxFilter;
    private JLabel jLabelFilter;
    private JPanel jPanelConfiguration;
    private JPanel jPanelFilter;
    private JTabbedPane jTabbedPaneMain;
}
