/*
 * Watches one data-flow task, found by its ticket, while it runs, and lets the user refresh it,
 * cancel it or close the window. showOkDialog stores the engine service and ids, shows a first
 * snapshot at once and starts a MyRefreshTaskInfoWorker. That worker keeps passing snapshots to
 * refreshEventSnapshot, which updates the details panel and enables the toolbar actions only while
 * the task is RUNNING. Cancelling swaps in a new worker. The Close button and the window's close
 * box both go through closeIfNotRunning, which asks before leaving a running task.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.runtime.TaskInfoDetailsPanel;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.app.ui.util.task.RefreshTaskInfoWorker;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.runtime.EventSnapshot;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskInfo;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;

class RunDataStepDialog extends OkDialog {

    private static final Logger logger = Logger.getLogger(RunDataStepDialog.class.getName());

    private class ActionRefreshTaskInfo extends AbstractAction {

        public ActionRefreshTaskInfo() {
            super("Atualizar");
            putValue(Action.SHORT_DESCRIPTION, "Atualizar");
            putValue(Action.SMALL_ICON, AppUiIcons.RELOAD);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            refreshTaskInfo();
        }
    }

    private class ActionCancelTask extends AbstractAction {

        public ActionCancelTask() {
            super("Cancelar");
            putValue(Action.SHORT_DESCRIPTION, "Cancelar");
            putValue(Action.SMALL_ICON, AppUiIcons.STOP);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cancelTask();
        }
    }

    /**
     * Built from the dialog's current service and taskTicket, so those fields must be set before
     * one is created. It only forwards each snapshot to the dialog.
     */
    private class MyRefreshTaskInfoWorker extends RefreshTaskInfoWorker {

        public MyRefreshTaskInfoWorker() {
            super(service, taskTicket);
        }

        @Override
        protected void refreshEventSnapshot(EventSnapshot eventSnapshot) {
            RunDataStepDialog.this.refreshEventSnapshot(eventSnapshot);
        }
    }

    private EngineService service;
    private String modelId;
    private String taskId;
    private String taskTicket;

    private ActionRefreshTaskInfo actionRefreshTaskInfo;
    private ActionCancelTask actionCancelTask;

    private TaskInfoDetailsPanel taskInfoDetailsPanel;
    /**
     * cancelTask replaces this worker, so stopping the polling must go through this field and not
     * a saved reference.
     */
    private RefreshTaskInfoWorker refreshTaskInfoWorker;

    public RunDataStepDialog(Window owner) {
        super(owner);
        initComponents();
        initActions();
        // Runs after initComponents and overrides its DISPOSE_ON_CLOSE, so the close box never
        // disposes the dialog directly and the listener below decides instead.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        taskInfoDetailsPanel = new TaskInfoDetailsPanel();

        // Added without a constraint, so a BorderLayout content pane puts the panel in the centre,
        // between the toolbar and the Close button.
        this.add(taskInfoDetailsPanel);

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeIfNotRunning();
            }
        });

        getRootPane().setDefaultButton(jButtonOk);
        pack();

        setLocationRelativeTo(owner);
    }

    private void initActions() {
        actionRefreshTaskInfo = new ActionRefreshTaskInfo();
        JButton buttonRefreshTaskInfo = GuiBuilder.createToolBarButton(actionRefreshTaskInfo, false);
        jToolBar1.add(buttonRefreshTaskInfo);

        actionCancelTask = new ActionCancelTask();
        JButton buttonCancelTask = GuiBuilder.createToolBarButton(actionCancelTask, false);
        jToolBar1.add(buttonCancelTask);

        GuiBuilder.configureToolBar(jToolBar1);
    }

    public boolean showOkDialog(EngineService engineService, String modelId, String taskId, String taskTicket) {
        this.service = engineService;
        this.modelId = modelId;
        this.taskId = taskId;
        this.taskTicket = taskTicket;

        jButtonOk.requestFocus();

        // One direct refresh fills the panel before the worker's first report. The worker is
        // created only after the fields above are set.
        refreshTaskInfoWorker = new MyRefreshTaskInfoWorker();
        refreshTaskInfo();
        refreshTaskInfoWorker.execute();

        boolean ok = super.showOkDialog();
        // Once super.showOkDialog returns, cancel(false) stops the worker without interrupting it.
        refreshTaskInfoWorker.cancel(false);

        return ok;
    }

    /**
     * Synchronized because both refreshTaskInfo and the worker call it. Any failure, such as event
     * info that is not a TaskInfo, is shown as an error instead of being thrown. Once the task
     * leaves RUNNING, both actions stay disabled.
     */
    private synchronized void refreshEventSnapshot(EventSnapshot eventSnapshot) {
        try {
            TaskInfo taskInfo = (TaskInfo) eventSnapshot.getEventInfo();
            taskInfoDetailsPanel.setTaskInfo(taskInfo, eventSnapshot.getSnapshotTime());

            if (taskInfo.getStatus() == EventStatus.RUNNING) {
                actionRefreshTaskInfo.setEnabled(true);
                actionCancelTask.setEnabled(true);
            } else {
                actionRefreshTaskInfo.setEnabled(false);
                actionCancelTask.setEnabled(false);
            }
        } catch (Exception ex) {
            GuiHelper.showError(RunDataStepDialog.this, "Erro na atualização das informações.", ex);
        }
    }

    private void refreshTaskInfo() {
        try {
            // Errors from the service are shown in a dialog and not rethrown, so callers carry on.
            EventSnapshot eventSnapshot = service.getEventSnapshot(taskTicket);
            refreshEventSnapshot(eventSnapshot);
        } catch (Exception ex) {
            GuiHelper.showError(RunDataStepDialog.this, "Erro na atualização das informações.", ex);
        }
    }

    /**
     * Stops the old worker before starting another, so only one polls at a time, and the new one
     * gets the current time through setReferenceTime. If service.cancelTask throws, the error is
     * shown and the old worker keeps running.
     */
    private void cancelTask() {
        try {
            service.cancelTask(modelId, taskTicket);
            refreshTaskInfo();

            refreshTaskInfoWorker.cancel(false);
            refreshTaskInfoWorker = new MyRefreshTaskInfoWorker();
            refreshTaskInfoWorker.setReferenceTime(new Date());
            refreshTaskInfoWorker.execute();
        } catch (Exception ex) {
            GuiHelper.showError(RunDataStepDialog.this, "Erro no cancelamento da execução.", ex);
        }
    }

    /**
     * There are three cases. If no snapshot has been shown yet, it closes with false. If the task
     * has finished, it closes with true. If the task is RUNNING, it closes with false only after
     * the user confirms; cancelTask shows its own errors, so the close goes ahead even if
     * cancelling failed. Declining leaves the dialog open.
     */
    private void closeIfNotRunning() {
        TaskInfo taskInfo = taskInfoDetailsPanel.getTaskInfo();
        if (taskInfo != null) {
            if (taskInfo.getStatus() == EventStatus.RUNNING) {
                if (GuiHelper.showConfirmation(RunDataStepDialog.this, "O Fluxo de Dados está em execução,\ntem certeza que deseja fechar a janela e cancelar a execução?")) {
                    cancelTask();
                    closeOkDialog(false);
                }
            } else {
                closeOkDialog(true);
            }
        } else {
            closeOkDialog(false);
        }
    }

    /**
     * Este método é chamado dentro do construtor para inicializar o formulário.
     */
     private void initComponents() {//GEN-BEGIN:initComponents
         jToolBar1 = new javax.swing.JToolBar();
         jPanel1 = new javax.swing.JPanel();
         jButtonOk = new javax.swing.JButton();

         setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
         setTitle("Execução de Fluxo de Dados");
         // Keeps the dialog at least 700 by 450.
         setMinimumSize(new java.awt.Dimension(700, 450));

         jToolBar1.setRollover(true);
         getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);

         jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

         jButtonOk.setText("Fechar");
         jButtonOk.addActionListener(new java.awt.event.ActionListener() {
             public void actionPerformed(java.awt.event.ActionEvent evt) {
                 jButtonOkActionPerformed(evt);
             }
         });
         jPanel1.add(jButtonOk);

         getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

         pack();
     }//GEN-END:initComponents

    /**
     * The Close button applies the same running check as the window's close box.
     */
    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        closeIfNotRunning();
    }//GEN-LAST:event_jButtonOkActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonOk;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables

}
