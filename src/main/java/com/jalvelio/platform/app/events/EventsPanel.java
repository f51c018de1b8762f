/*
 * Shows the engine's event headers in a sortable table in the top half of a vertical split, with a
 * detail panel for the selected event in the bottom half. refreshData loads the headers from the
 * engine service, keeps only the visible ones, rebuilds the table model and sorter, and restores
 * the previous selection by ticket. When exactly one row is selected, its ticket goes to the
 * detail panel and the loaded info is copied back into that header. Change events from the detail
 * panel update the selected row in the same way. The eventHeaders list is shared state: the table
 * model wraps it and every model row index is an index into it, so the list and the model are
 * always replaced together.
 */
package com.jalvelio.platform.app.events;

import com.jalvelio.platform.app.main.AppContext;
import com.jalvelio.platform.app.main.EngineAppPanel;
import com.jalvelio.platform.app.main.EngineContext;
import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.runtime.EventStatusUtil;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.AdvancedTable;
import com.jalvelio.platform.core.runtime.EventHeader;
import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.security.auth.UserRole;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.DateUtil;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings({"unchecked", "rawtypes"})
public class EventsPanel extends EngineAppPanel {

    // Null until the first refreshData; after that it is rebuilt on every refresh, and each model
    // row index of the table is a position in it.
    private ListMap<EventHeader> eventHeaders = null;
    // Wraps the current eventHeaders list, so the listeners notify it by model index after they
    // change a header in place.
    private EventHeadersTableModel eventHeadersTableModel = null;
    private final JScrollPane jScrollPaneEventHeader;
    private AdvancedTable jTableEventHeader;
    // Stays null until late in the constructor; the selection listener checks for null so it does
    // nothing before the detail panel exists.
    private TaskInfoControlPanel taskInfoPanel;
    private final EventStatusCellRenderer eventStatusCellRenderer;
    private final DateTimeCellRenderer dateTimeCellRenderer;

    public EventsPanel(AppContext appContext, EngineContext engineContext) {
        super(appContext, engineContext);

        initComponents();
        GuiBuilder.configureToolBar(jToolBarMain);

        // Set to null before the selection listener is registered, so selection events fired
        // during setup are ignored.
        this.taskInfoPanel = null;
        // A resize weight of 0 gives all extra height to the lower detail pane, and the divider
        // starts 300 pixels from the top.
        jSplitPaneTopDown.setResizeWeight(0.0);
        jSplitPaneTopDown.setDividerLocation(300);

        jTableEventHeader = new AdvancedTable();
        jTableEventHeader.setShowGrid(false);
        // With auto resize off, the preferred column widths set in refreshData are kept and wide
        // content scrolls sideways.
        jTableEventHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jScrollPaneEventHeader = GuiBuilder.createScrollPane(jTableEventHeader);
        jScrollPaneEventHeader.setPreferredSize(new Dimension(0, 200));
        jPanelTop.add(jScrollPaneEventHeader, BorderLayout.CENTER);

        // Several rows can be selected for export, but the detail panel is only filled when
        // exactly one row is selected.
        jTableEventHeader.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTableEventHeader.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events from a drag are skipped, so the detail panel loads once,
                // after the selection settles.
                if (!e.getValueIsAdjusting() && taskInfoPanel != null) {
                    if (jTableEventHeader.getSelectedRowCount() == 1) {
                        try {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // The view row is converted to a model row because the sorter may
                            // reorder rows; for example, if sorting puts model row 5 at view row
                            // 0, selecting the first row reads eventHeaders.get(5).
                            int eventIndex = jTableEventHeader.convertRowIndexToModel(jTableEventHeader.getSelectedRow());
                            EventHeader eventHeader = eventHeaders.get(eventIndex);
                            taskInfoPanel.setEventTicket(eventHeader.getTicket());
                            // After the detail panel loads the ticket, its fresh info is copied
                            // into the header, and the row is redrawn so the table shows the
                            // current status.
                            eventHeader.updateFrom(taskInfoPanel.getEventInfo());
                            eventHeadersTableModel.fireTableRowsUpdated(eventIndex, eventIndex);
                        } catch (AppException ex) {
                            GuiHelper.showError(EventsPanel.this, ex);
                        } finally {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    } else {
                        try {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            // No selection or several selected rows clear the detail panel.
                            taskInfoPanel.setEventTicket(null);
                        } catch (AppException ex) {
                            GuiHelper.showError(EventsPanel.this, ex);
                        } finally {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }
                }
            }
        });

        this.eventStatusCellRenderer = new EventStatusCellRenderer();
        this.dateTimeCellRenderer = new DateTimeCellRenderer();

        // These renderers are chosen by column class, so they apply to any column whose model
        // reports EventStatus or Date.
        this.jTableEventHeader.setDefaultRenderer(EventStatus.class, eventStatusCellRenderer);
        this.jTableEventHeader.setDefaultRenderer(java.util.Date.class, dateTimeCellRenderer);

        this.taskInfoPanel = new TaskInfoControlPanel(engineContext);
        // Keeps the table in step with the detail panel: each change copies the panel's current
        // info into the selected header and redraws only that row.
        taskInfoPanel.setChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                EventInfo eventInfo = taskInfoPanel.getEventInfo();
                if (eventInfo != null) {
                    // Uses the table's current selection, converted to a model index as in the
                    // selection listener.
                    int index = jTableEventHeader.convertRowIndexToModel(jTableEventHeader.getSelectedRow());
                    if (index >= 0) {
                        EventHeader eventHeader = eventHeaders.get(index);
                        eventHeader.updateFrom(eventInfo);
                        eventHeadersTableModel.fireTableRowsUpdated(index, index);
                    }
                }
            }
        });

        jPanelDown.add(this.taskInfoPanel);

        //---------------------------------------------------
        // Cria os botões da área da barra.
        //---------------------------------------------------
        jToolBarMain.add(Box.createHorizontalGlue());
        // The glue pushes the separator and the global buttons to the right end of the toolbar.
        jToolBarMain.addSeparator();
        for (javax.swing.AbstractButton btn : getAppContext().createGlobalToolbarButtons()) {
            jToolBarMain.add(btn);
        }
    }

    // Rebuilds the table from the engine service on each call; any failure is wrapped in a
    // RuntimeException, which the refresh button shows as an error.
    public void refreshData() {
        try {
            String previousSelectedTicket = null;
            // The selected ticket is saved before the selection is cleared, because row indexes
            // lose their meaning once the list is replaced.
            if (jTableEventHeader.getSelectedRow() >= 0 && eventHeaders != null) {
                previousSelectedTicket = eventHeaders.get(jTableEventHeader.convertRowIndexToModel(jTableEventHeader.getSelectedRow())).getTicket();
            }
            jTableEventHeader.clearSelection();

            ListMap<EventHeader> allEventHeaders = getEngineContext().getEngineService().getEventHeaders();
            eventHeaders = new ArrayListMap<>();
            for (EventHeader eventHeader : allEventHeaders) {
                // A header with a model id is shown only if that model is visible in the engine
                // context; a header without one is shown only to users in the ADMIN role.
                if (eventHeader.getModelId() != null) {
                    if (getEngineContext().isModelVisible(eventHeader.getModelId())) {
                        eventHeaders.add(eventHeader);
                    }
                } else {
                    // Notificações sem modelo são consideradas do sistema, e somente visíveis para ADMIN.
                    if (getEngineContext().isUserInRole(UserRole.ADMIN)) {
                        eventHeaders.add(eventHeader);
                    }
                }
            }
            eventHeadersTableModel = new EventHeadersTableModel(eventHeaders);

            // The old sorter is removed before the new model is set, and a new sorter is built for
            // it afterwards, so any earlier sort order is dropped on each refresh.
            jTableEventHeader.setRowSorter(null);
            jTableEventHeader.setModel(eventHeadersTableModel);
            // Widths are set again after each setModel and assume the model has at least four
            // columns.
            jTableEventHeader.getColumnModel().getColumn(0).setPreferredWidth(115);
            jTableEventHeader.getColumnModel().getColumn(1).setPreferredWidth(160);
            jTableEventHeader.getColumnModel().getColumn(2).setPreferredWidth(150);
            jTableEventHeader.getColumnModel().getColumn(3).setPreferredWidth(400);
            jTableEventHeader.setRowSorter(new javax.swing.table.TableRowSorter<>(eventHeadersTableModel));

            if (previousSelectedTicket != null) {
                // The saved ticket is looked up in the new list; if that header is gone or now
                // filtered out, nothing is selected.
                EventHeader eventHeader = eventHeaders.getById(previousSelectedTicket);
                if (eventHeader != null) {
                    int index = eventHeaders.indexOf(eventHeader);
                    if (index >= 0) {
                        // The model index is converted to a view index so the right row is
                        // selected under the sorter.
                        int tableIndex = jTableEventHeader.convertRowIndexToView(index);
                        // Selecting the row fires the selection listener, which reloads the detail
                        // panel for that ticket.
                        jTableEventHeader.setRowSelectionInterval(tableIndex, tableIndex);
                        jTableEventHeader.scrollCellToVisible(tableIndex, tableIndex);
                    }
                }
            }

            // If no row ended up selected, the detail panel is cleared so it does not keep showing
            // an event that is no longer listed.
            if (jTableEventHeader.getSelectedRow() == -1) {
                taskInfoPanel.setEventTicket(null);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na atualização dos eventos.", ex);
        } finally {
            // The panel repaints whether the refresh worked or failed.
            repaint();
        }
    }

    // Collects the selected rows, mapped from view to model indexes so sorting does not change
    // which headers are exported, and opens the export dialog with them.
    private void exportToFile() {
        try {
            ListMap<EventHeader> theEventHeaders = new ArrayListMap<>();
            for (int i : jTableEventHeader.getSelectedRows()) {
                int eventIndex = jTableEventHeader.convertRowIndexToModel(i);
                theEventHeaders.add(eventHeaders.get(eventIndex));
            }

            // With no selection a warning is shown and no dialog is opened.
            if (theEventHeaders.isEmpty()) {
                GuiHelper.showWarning(this, "Selecione primeiro os eventos a serem exportados.");
                return;
            }

            ExportEventsFileDialog dlg
                    = new ExportEventsFileDialog(
                            SwingUtilities.getWindowAncestor(this),
                            getEngineContext(),
                            theEventHeaders);
            dlg.setVisible(true);
        } catch (Exception ex) {
            throw new RuntimeException("Erro na exportação dos eventos.", ex);
        }        
    }

    // Selects and scrolls to the row with the given ticket; when the lookup finds no element in
    // the list, indexOf gives -1, and the selection is cleared and the table scrolls back to the
    // top.
    public void setSelectedEvent(String ticket) {
        int index = eventHeaders.indexOf(eventHeaders.getById(ticket));
        if (index >= 0) {
            // Converte o índice do modelo para o índice da tabela ordenada.
            int tableIndex = jTableEventHeader.convertRowIndexToView(index);
            jTableEventHeader.setRowSelectionInterval(tableIndex, tableIndex);
            // Scrolls to the first column of the chosen row.
            jTableEventHeader.scrollCellToVisible(tableIndex, 0);
        } else {
            jTableEventHeader.clearSelection();
            jTableEventHeader.scrollCellToVisible(0, 0);
        }
    }

    @Override
    public String getHelpID() {
        return "info_Events";
    }

    @Override
    public String getTabTitle() {
        return "Eventos";
    }

    @Override
    public javax.swing.ImageIcon getTabIcon() {
        return null;
    }

    @Override
    public String getId() {
        return "EventsPanel";
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    // The detail panel is prepared after the base panel.
    @Override
    public void preparePanel() {
        super.preparePanel();

        if (this.taskInfoPanel != null) {
            this.taskInfoPanel.prepare();
        }
    }

    // The order is the reverse of preparePanel: the detail panel is released first, then the base
    // panel.
    @Override
    public void releasePanel() {
        if (this.taskInfoPanel != null) {
            this.taskInfoPanel.release();
        }

        super.releasePanel();
    }

    // Keeps the text from the default renderer and adds the icon for the status; because one
    // renderer component is reused for many cells, the icon is set to null for any value that is
    // not a status.
    static class EventStatusCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);

            if (object instanceof EventStatus) {
                EventStatus eventStatus = (EventStatus) object;
                this.setIcon(EventStatusUtil.getIcon(eventStatus));
            } else {
                this.setIcon(null);
            }
            return this;
        }
    }

    // Replaces the default text of Date values with the DateUtil date-time format; other values
    // keep the default text.
    static class DateTimeCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

        private DateUtil dateUtil = new DateUtil();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);

            if (object instanceof Date) {
                this.setText(dateUtil.formatDateTime((Date) object));
            }
            return this;
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonExport;
    private javax.swing.JButton jButtonRefresh;
    private javax.swing.JPanel jPanelDown;
    private javax.swing.JPanel jPanelTop;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JSplitPane jSplitPaneTopDown;
    private javax.swing.JToolBar jToolBarMain;
    // End of variables declaration//GEN-END:variables

    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the toolbar with the refresh and export buttons and a vertical split whose top
        // panel later holds the event table and whose bottom panel holds the detail panel.
        jToolBarMain = new javax.swing.JToolBar();
        jButtonRefresh = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonExport = new javax.swing.JButton();
        jSplitPaneTopDown = new javax.swing.JSplitPane();
        jPanelTop = new javax.swing.JPanel();
        jPanelDown = new javax.swing.JPanel();

        setBackground(new java.awt.Color(255, 255, 255));
        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        jToolBarMain.setFloatable(false);
        jToolBarMain.setRollover(true);

        jButtonRefresh.setIcon(AppUiIcons.RELOAD);
        // The button text is read from the UI resource bundle, so a missing key fails when the
        // panel is built.
        jButtonRefresh.setText(java.util.ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle").getString("ACTION_REFRESH")); // NOI18N
        jButtonRefresh.setToolTipText("Atualizar lista de eventos");
        jButtonRefresh.setFocusable(false);
        jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRefreshActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonRefresh);
        jToolBarMain.add(jSeparator1);

        jButtonExport.setIcon(AppUiIcons.EXPORT);
        jButtonExport.setText(java.util.ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle").getString("ACTION_EXPORT")); // NOI18N
        jButtonExport.setFocusable(false);
        jButtonExport.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonExport);

        add(jToolBarMain, java.awt.BorderLayout.PAGE_START);

        jSplitPaneTopDown.setBorder(null);
        jSplitPaneTopDown.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPaneTopDown.setOneTouchExpandable(true);

        // Both halves use BorderLayout so the table scroll pane and the detail panel fill their
        // areas.
        jPanelTop.setPreferredSize(new java.awt.Dimension(81, 250));
        jPanelTop.setLayout(new java.awt.BorderLayout());
        jSplitPaneTopDown.setLeftComponent(jPanelTop);

        jPanelDown.setPreferredSize(new java.awt.Dimension(0, 250));
        jPanelDown.setLayout(new java.awt.BorderLayout());
        jSplitPaneTopDown.setRightComponent(jPanelDown);

        add(jSplitPaneTopDown, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Shows the wait cursor during the refresh, turns any failure into an error dialog, and
    // restores the cursor in finally even if the refresh fails.
    private void jButtonRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRefreshActionPerformed
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            refreshData();
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonRefreshActionPerformed

    // Same cursor and error handling as the refresh button, around the export.
    private void jButtonExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            exportToFile();
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonExportActionPerformed
}
