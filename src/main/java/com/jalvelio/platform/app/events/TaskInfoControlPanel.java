/*
 * Shows a task event as a tree of the root task and its child tasks. A details panel on the right
 * shows the selected task. setEventTicket stops any previous background worker, reads the event
 * snapshot for the ticket from the engine service and rebuilds the tree. While the root task is
 * RUNNING or INITIAL, it also starts a worker that waits a second and then triggers
 * refreshTaskInfo(true). Each refresh rebuilds the whole tree model, expands every row, restores
 * the earlier selection by row index and notifies the optional ChangeListener. Tree selection
 * drives button enabling and the details panel, and prepare and release restart and stop the
 * worker around the panel's use.
 */
package com.jalvelio.platform.app.events;

import com.jalvelio.platform.app.main.EngineContext;
import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.runtime.EventStatusUtil;
import com.jalvelio.platform.app.ui.runtime.TaskInfoDetailsPanel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.SubtitlePanel;
import com.jalvelio.platform.app.ui.util.task.RefreshTaskInfoWorker;
import com.jalvelio.platform.core.engine.TaskNotRunningException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.core.runtime.EventSnapshot;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

class TaskInfoControlPanel extends javax.swing.JPanel
{
    /**
     * Supplies the engine service for reads and cancels, and opens models for the Edit button.
     */
    private EngineContext engineContext;
    /**
     * Root of the node hierarchy built by configureTree; replaced on every rebuild, never updated
     * in place.
     */
    private TaskInfoTreeNode rootTreeNode;
    /**
     * Root task of the last snapshot read; null when no ticket is set or nothing was found.
     * initRefreshTaskInfoWorker and the toolbar state read its status.
     */
    private TaskInfo rootTaskInfo;
    /**
     * Time of the last snapshot, handed with the selected task to the details panel.
     */
    private Date snapshotTime;
    private DefaultTreeModel treeModel;
    /**
     * Selected row index, or -1 for none. It is restored by index after a rebuild, so if rows are
     * added above it, a different task ends up selected.
     */
    private int selectedTreeRow;

    /**
     * Ticket of the shown event; null means the panel is hidden and prepare does nothing.
     */
    private String eventTicket;
    /**
     * Single listener, replaced by setChangeListener; null turns notifications off.
     */
    private ChangeListener changeListener;

    private TaskInfoDetailsPanel taskInfoDetailsPanel;
    /**
     * At most one worker at a time; null when none runs. Each place that starts a new one cancels
     * and clears the old one first.
     */
    private MyRefreshTaskInfoWorker refreshTaskInfoWorker;
    /**
     * True while the last refresh came from the worker. It lets the selection events fired by that
     * rebuild keep the normal cursor.
     */
    private boolean isAutoRefresh;

    private class MyRefreshTaskInfoWorker extends RefreshTaskInfoWorker
    {
        /**
         * Captures the engine service and the ticket current at construction, so the worker stays
         * tied to the ticket it was created for.
         */
        public MyRefreshTaskInfoWorker()
        {
            super(engineContext.getEngineService(), eventTicket);
        }

        /**
         * This runs on the worker's background thread, so the one-second pause delays only the
         * query, not the interface.
         */
        @Override
        protected EventSnapshot doInBackground() throws Exception
        {
            // Aguarda um segundo antes de consultar o evento.
            TimeUnit.SECONDS.sleep(1);

            // Continua executando o método base.
            return super.doInBackground();
        }

        /**
         * Does not use the passed snapshot; it reloads through refreshTaskInfo(true), which marks
         * the rebuild as automatic.
         */
        @Override
        protected void refreshEventSnapshot(EventSnapshot eventSnapshot)
        {
            refreshTaskInfo(true);
        }
    }

    /**
     * Stores a TaskInfo as user object and recursively adds a node per child task, so the whole
     * subtree exists as soon as the root node is built.
     */
    private class TaskInfoTreeNode extends DefaultMutableTreeNode
    {
        public TaskInfoTreeNode(TaskInfo taskInfo)
        {
            super(taskInfo);

            for (TaskInfo child : taskInfo.getChildTaskInfos())
            {
                add(new TaskInfoTreeNode(child));
            }
        }

        /**
         * The cast holds because both constructors and updateChildrens only ever store a TaskInfo.
         */
        public TaskInfo getTaskInfo()
        {
            return (TaskInfo)super.getUserObject();
        }

        /**
         * Drops all child nodes and rebuilds them, with their full subtrees, from the task's
         * current child list.
         */
        public void updateChildrens()
        {
            removeAllChildren();

            for (TaskInfo child : getTaskInfo().getChildTaskInfos())
            {
                add(new TaskInfoTreeNode(child));
            }
        }

        /**
         * The default tree renderer labels each row with toString, so rows show the task name.
         */
        @Override
        public String toString()
        {
            return getTaskInfo().getName();
        }
    }

    /**
     * Keeps the default label, colours and selection painting, only swapping the icon for one
     * matching the task status.
     */
    private class TaskInfoTreeRenderer extends DefaultTreeCellRenderer
    {
        public TaskInfoTreeRenderer()
        {
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The super call sets text, colours and the default icon first; the status icon then
            // overrides that icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            // Any other node kind keeps the default icon.
            if (value instanceof TaskInfoTreeNode)
            {
                TaskInfoTreeNode treeNode = (TaskInfoTreeNode)value;
                setIcon(EventStatusUtil.getIcon(treeNode.getTaskInfo().getStatus()));
            }

            return this;
        }
    }

    /**
     * Builds the components, then starts hidden with no tree model until a ticket is set.
     */
    public TaskInfoControlPanel(EngineContext serviceContext)
    {
        this.engineContext = serviceContext;
        this.rootTaskInfo = null;
        this.treeModel = null;

        initComponents();
        // Must follow initComponents, which installs the BorderLayout this NORTH constraint relies
        // on.
        add(new SubtitlePanel("Detalhes do Evento"), BorderLayout.NORTH);

        isAutoRefresh = false;

        GuiBuilder.configureScrollPane(jScrollPaneTree);

        jTree.setCellRenderer(new TaskInfoTreeRenderer());
        // A JTree made with the no-arg constructor has a sample model; clearing it avoids showing
        // that before the first load.
        jTree.setModel(null);

        setVisible(false);

        // -1 means nothing to restore; setEventTicket later sets 0 so the root row is selected
        // after the first load.
        selectedTreeRow = -1;
        
        this.changeListener = null;

        GuiBuilder.configureToolBar(jToolBarTree);

        taskInfoDetailsPanel = new TaskInfoDetailsPanel();
        // Replaces the empty placeholder right panel that initComponents put into the split pane.
        jSplitPaneLeftRight.setRightComponent(taskInfoDetailsPanel);
    }
    
    public void setChangeListener(ChangeListener listener)
    {
        changeListener = listener;
    }

    /**
     * Wraps any failure of the service call in a RuntimeException, so callers such as the Refresh
     * button handler can show it as an error dialog.
     */
    private void loadTaskInfo()
    {
        EventSnapshot eventSnapshot;

        try
        {
            eventSnapshot = engineContext.getEngineService().getEventSnapshot(eventTicket);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Erro na leitura dos dados do evento.", ex);
        }

        loadTaskInfo(eventSnapshot);
    }
    
    /**
     * A null snapshot clears both the root and the time. A snapshot whose event is not a TaskInfo
     * throws before anything is assigned, leaving the previous data in place.
     */
    private void loadTaskInfo(EventSnapshot eventSnapshot)
    {
        if (eventSnapshot != null)
        {
            if (!(eventSnapshot.getEventInfo() instanceof TaskInfo))
            {
                throw new IllegalArgumentException("The eventTicket is not for a TaskInfo event type.");
            }

            snapshotTime = eventSnapshot.getSnapshotTime();
            rootTaskInfo = (TaskInfo)eventSnapshot.getEventInfo();
        }
        else
        {
            snapshotTime = null;
            rootTaskInfo = null;
        }
    }
    
    /**
     * Cancels the old worker before switching tickets. With a ticket, it loads synchronously and
     * only then starts the worker; if the load throws because no task was found, no worker is
     * started. With null, it clears the root and hides the panel.
     */
    public void setEventTicket(String eventTicket) throws AppException
    {
        if (refreshTaskInfoWorker != null)
        {
            refreshTaskInfoWorker.cancel(false);
            refreshTaskInfoWorker = null;
        }

        this.eventTicket = eventTicket;

        if (this.eventTicket != null)
        {
            setVisible(true);
            this.selectedTreeRow = 0;

            refreshTaskInfo(false);
            // Must follow refreshTaskInfo, since the worker is only started after reading the
            // freshly loaded root status.
            initRefreshTaskInfoWorker();
        }
        else
        {
            this.rootTaskInfo = null;
            setVisible(false);
        }
    }

    private void initRefreshTaskInfoWorker()
    {
        initRefreshTaskInfoWorker(null);
    }

    /**
     * Synchronized on the panel, like refreshTaskInfo. It starts a worker only if none exists and
     * the root is RUNNING or INITIAL, so finished events get none. It requires a non-null
     * rootTaskInfo, and a non-null referenceTime is handed to the worker before it runs.
     */
    private synchronized void initRefreshTaskInfoWorker(Date referenceTime)
    {
        if (refreshTaskInfoWorker == null && (rootTaskInfo.getStatus() == EventStatus.RUNNING || rootTaskInfo.getStatus() == EventStatus.INITIAL))
        {
            refreshTaskInfoWorker = new MyRefreshTaskInfoWorker();

            if (referenceTime != null)
            {
                refreshTaskInfoWorker.setReferenceTime(referenceTime);
            }

            refreshTaskInfoWorker.execute();
        }
    }

    /**
     * Returns null when no ticket is set or the last read found nothing.
     */
    public EventInfo getEventInfo()
    {
        return rootTaskInfo;
    }
    
    private void refreshTaskInfo(boolean autoRefresh)
    {
        refreshTaskInfo(autoRefresh, null);
    }

    /**
     * A null snapshot means read it from the engine service by the current ticket.
     */
    private synchronized void refreshTaskInfo(boolean autoRefresh, EventSnapshot eventSnapshot)
    {
        isAutoRefresh = autoRefresh;

        if (eventSnapshot != null)
        {
            loadTaskInfo(eventSnapshot);
        }
        else
        {
            loadTaskInfo();
        }

        // Rebuilds first so the tree is cleared and the panel hidden before the error propagates,
        // rather than leaving stale tasks on screen.
        if (rootTaskInfo == null)
        {
            configureTree();
            throw new RuntimeException("TaskInfo not found for ticket.");
        }
        
        configureTree();
        repaint();
        // The listener is told only after a successful rebuild, never on the not-found path.
        fireChanged();
    }

    private void fireChanged()
    {
        if (changeListener != null)
        {
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Rebuilds the whole tree on every call, so expansion and selection are lost and must be
     * restored. Without a root, it drops the model and hides the panel.
     */
    public void configureTree()
    {
        if (rootTaskInfo != null)
        {
            setVisible(true);

            // Saved before setModel because replacing the model clears the selection. That fires
            // jTreeValueChanged, which overwrites selectedTreeRow with -1.
            int previousSelectedTreeRow = selectedTreeRow;

            rootTreeNode = new TaskInfoTreeNode(rootTaskInfo);
            treeModel = new DefaultTreeModel(rootTreeNode);

            jTree.setModel(treeModel);

            // The row count grows as rows expand, so walking rows in order also reaches nested
            // levels. For example, root, A and B give 3 rows; expanding A adds A1 at row 2, and B
            // moves to row 3 and is expanded next. An index past the end has no effect.
            for (int row = 0; row <= jTree.getRowCount(); row++)
            {
                jTree.expandRow(row);
            }

            if (previousSelectedTreeRow != -1)
            {
                jTree.setSelectionRow(previousSelectedTreeRow);
            }
        }
        else
        {
            jTree.setModel(null);
            setVisible(false);
        }
    }

    /**
     * Cancels the selected task by its model id and its own ticket, then replaces the worker with
     * one given the cancel moment as reference time. A new worker starts only if the root's last
     * loaded status is still RUNNING or INITIAL. A task not running gives a warning, other
     * failures an error dialog, and no selection does nothing.
     */
    public void cancelSelectedTaskInfo()
    {
        DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();

        if (selectedTreeNode != null && selectedTreeNode.getUserObject() instanceof TaskInfo)
        {
            TaskInfo taskInfo = (TaskInfo)selectedTreeNode.getUserObject();

            try
            {
                engineContext.getEngineService().cancelTask(taskInfo.getModelId(), taskInfo.getTicket());

                if (refreshTaskInfoWorker != null)
                {
                    refreshTaskInfoWorker.cancel(false);
                    refreshTaskInfoWorker = null;
                }

                initRefreshTaskInfoWorker(new Date());
            }
            catch (TaskNotRunningException ex)
            {
                // A tarefa não está em execução.
                GuiHelper.showWarning(this, "A tarefa não está em execução.");
            }
            catch (Exception ex)
            {
                GuiHelper.showError(this, ex);
            }
        }
    }
    
    /**
     * Returns null when nothing is selected.
     */
    public TaskInfo getSelectedTaskInfo()
    {
        DefaultMutableTreeNode lastSelectedTreeNode = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();

        if (lastSelectedTreeNode != null && lastSelectedTreeNode instanceof TaskInfoTreeNode)
        {
            TaskInfoTreeNode selectedItem = (TaskInfoTreeNode)lastSelectedTreeNode;
            return selectedItem.getTaskInfo();
        }

        return null;
    }

    /**
     * Passes the snapshot time with the task, so the details refer to the moment the data was
     * read. With no selection, the details panel is hidden.
     */
    private void updateTaskDetails()
    {
        DefaultMutableTreeNode lastSelectedTreeNode = (DefaultMutableTreeNode)jTree.getLastSelectedPathComponent();

        if (lastSelectedTreeNode != null && lastSelectedTreeNode instanceof TaskInfoTreeNode)
        {
            taskInfoDetailsPanel.setVisible(true);

            TaskInfoTreeNode taskInfoTreeNode = (TaskInfoTreeNode)lastSelectedTreeNode;
            taskInfoDetailsPanel.setTaskInfo(taskInfoTreeNode.getTaskInfo(), snapshotTime);
        }
        else
        {
            taskInfoDetailsPanel.setVisible(false);
        }
    }

    /**
     * Reloads and restarts the worker after release. If a worker already exists,
     * initRefreshTaskInfoWorker does not start a second one.
     */
    public void prepare()
    {
        if (eventTicket != null)
        {
            refreshTaskInfo(false);
            initRefreshTaskInfoWorker();
        }
    }

    /**
     * Keeps the ticket and loaded data so prepare can resume later.
     */
    public void release()
    {
        if (refreshTaskInfoWorker != null)
        {
            refreshTaskInfoWorker.cancel(false);
            refreshTaskInfoWorker = null;
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jSplitPaneLeftRight = new JSplitPane();
        jPanelTree = new JPanel();
        jScrollPaneTree = new JScrollPane();
        jTree = new JTree();
        jToolBarTree = new JToolBar();
        jButtonRefresh = new JButton();
        jButtonCancelTask = new JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonEdit = new javax.swing.JButton();
        jPanelRight = new JPanel();

        setLayout(new BorderLayout());

        jSplitPaneLeftRight.setBorder(null);
        jSplitPaneLeftRight.setOpaque(false);
        jPanelTree.setOpaque(false);
        // The preferred width of the tree side sets the initial split position.
        jPanelTree.setPreferredSize(new Dimension(250, 347));
        jPanelTree.setLayout(new BorderLayout());

        // This fires for user clicks and for every model replacement in configureTree, not only
        // for user actions.
        jTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                jTreeValueChanged(evt);
            }
        });

        jScrollPaneTree.setViewportView(jTree);

        jPanelTree.add(jScrollPaneTree, BorderLayout.CENTER);

        jToolBarTree.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jToolBarTree.setFloatable(false);
        jToolBarTree.setRollover(true);

        jButtonRefresh.setIcon(AppUiIcons.RELOAD);
        jButtonRefresh.setText("Atualizar");
        jButtonRefresh.setToolTipText("Atualizar detalhes do evento");
        jButtonRefresh.setFocusable(false);
        jButtonRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRefreshActionPerformed(evt);
            }
        });

        jToolBarTree.add(jButtonRefresh);

        jButtonCancelTask.setIcon(AppUiIcons.STOP);
        jButtonCancelTask.setText("Cancelar");
        jButtonCancelTask.setToolTipText("Cancelar tarefa selecionada");
        jButtonCancelTask.setFocusable(false);
        jButtonCancelTask.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelTaskActionPerformed(evt);
            }
        });

        jToolBarTree.add(jButtonCancelTask);
        jToolBarTree.add(jSeparator1);

        jButtonEdit.setIcon(AppUiIcons.EDIT);
        jButtonEdit.setText("Editar");
        jButtonEdit.setFocusable(false);
        jButtonEdit.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jToolBarTree.add(jButtonEdit);

        jPanelTree.add(jToolBarTree, BorderLayout.PAGE_START);

        jSplitPaneLeftRight.setLeftComponent(jPanelTree);

        jPanelRight.setLayout(new BorderLayout());
        // Placeholder only; the constructor replaces it with the details panel.
        jSplitPaneLeftRight.setRightComponent(jPanelRight);

        add(jSplitPaneLeftRight, BorderLayout.CENTER);
    }//GEN-END:initComponents

    /**
     * Asks for confirmation first. cancelSelectedTaskInfo reports its own service errors, so the
     * catch here covers the dialog and anything else.
     */
    private void jButtonCancelTaskActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonCancelTaskActionPerformed
    {//GEN-HEADEREND:event_jButtonCancelTaskActionPerformed
        try
        {
            if (GuiHelper.showConfirmation(this, "Confirma o cancelamento da tarefa selecionada?"))
            {
                cancelSelectedTaskInfo();
            }
        }
        catch (Exception ex)
        {
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jButtonCancelTaskActionPerformed

    /**
     * A manual refresh passes false so the wait cursor shows. A missing task surfaces here as an
     * error dialog, and this path does not start a worker.
     */
    private void jButtonRefreshActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonRefreshActionPerformed
    {//GEN-HEADEREND:event_jButtonRefreshActionPerformed
        try
        {
            refreshTaskInfo(false);
        }
        catch (Exception ex)
        {
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jButtonRefreshActionPerformed

    /**
     * Records the selected row and sets button states. Edit is enabled for any selected task,
     * Cancel only for a RUNNING one, and Refresh only while the root is RUNNING. Then it updates
     * the details panel.
     */
    private void jTreeValueChanged(TreeSelectionEvent evt)//GEN-FIRST:event_jTreeValueChanged
    {//GEN-HEADEREND:event_jTreeValueChanged
        try
        {
            // Skipped for automatic refreshes so the cursor does not flicker on each worker cycle;
            // the finally block always restores it.
            if (!isAutoRefresh) setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // getRowForPath returns -1 for a null path, which is what a cleared selection gives
            // during a model swap.
            selectedTreeRow = jTree.getRowForPath(jTree.getSelectionPath());
            TaskInfo taskInfo = getSelectedTaskInfo();

            if (taskInfo != null)
            {
                jButtonEdit.setEnabled(true);

                if (taskInfo.getStatus() == EventStatus.RUNNING)
                {
                    jButtonCancelTask.setEnabled(true);
                }
                else
                {
                    jButtonCancelTask.setEnabled(false);
                }
            }
            else
            {
                jButtonEdit.setEnabled(false);
                jButtonCancelTask.setEnabled(false);
            }

            // Depends on the root task, not the selection, so an INITIAL root keeps Refresh
            // disabled even while its worker runs.
            if (rootTaskInfo != null && rootTaskInfo.getStatus() == EventStatus.RUNNING)
            {
                jButtonRefresh.setEnabled(true);
            }
            else
            {
                jButtonRefresh.setEnabled(false);
            }

            updateTaskDetails();
        }
        catch (Exception ex)
        {
            GuiHelper.showError(this, ex);
        }
        finally
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jTreeValueChanged

    /**
     * Opens the task's model through the engine context, looks up the node by task id in its
     * registry and navigates to it. A missing model or node gives an error, and no selection does
     * nothing.
     */
    private void jButtonEditActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonEditActionPerformed
    {//GEN-HEADEREND:event_jButtonEditActionPerformed
        try
        {
            TaskInfo taskInfo = getSelectedTaskInfo();

            if (taskInfo != null)
            {
                ModelContext modelContext = engineContext.editModel(taskInfo.getModelId());

                if (modelContext != null)
                {
                    Node task = modelContext.getModel().getNodeRegistry().getNode(taskInfo.getTaskId());

                    if (task != null)
                    {
                        modelContext.navigateTo(task);
                    }
                    else
                    {
                        GuiHelper.showError(this, "A tarefa não foi encontrada no modelo.");
                    }
                }
                else
                {
                    GuiHelper.showError(this, "O modelo não foi encontrado.");
                }
            }
        }
        catch (Exception ex)
        {
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jButtonEditActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancelTask;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonRefresh;
    private javax.swing.JPanel jPanelRight;
    private javax.swing.JPanel jPanelTree;
    private javax.swing.JScrollPane jScrollPaneTree;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JSplitPane jSplitPaneLeftRight;
    private javax.swing.JToolBar jToolBarTree;
    /**
     * Its model is replaced on every configureTree call and set to null whenever there is no root
     * task.
     */
    private javax.swing.JTree jTree;
    // End of variables declaration//GEN-END:variables
    
}
