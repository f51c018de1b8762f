/*
 * Provides the editing screen for a job flow: a diagram of its nested job groups and job tasks on
 * top, a palette beside it, and a details panel below for whichever diagram item is selected.
 * setNode builds a fresh diagram for the given flow, hooks the diagram listener, loads the palette
 * and rebuilds the "add component" menu from the model's task tree. Selection changes in the
 * diagram drive the details panel, the subtitle, the online-help topic, the popup menu and the
 * enabled state of the shared actions. The actions edit the selected item through its parent group
 * item, and import and export copy jobs between this flow and other flows in the model. setNode
 * must run before any action or selection callback, because those use the diagram it creates.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.NodesSelectionDialog;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.NameInputDialog;
import com.jalvelio.platform.app.ui.util.OnlineHelp;
import com.jalvelio.platform.app.ui.util.SubtitlePanel;
import com.jalvelio.platform.app.ui.util.UnsupportedFeatureWarnPanel;
import com.jalvelio.platform.app.ui.util.diagram.DiagramEvent;
import com.jalvelio.platform.app.ui.util.diagram.DiagramItem;
import com.jalvelio.platform.app.ui.util.diagram.DiagramListener;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.TaskSubGroup;
import com.jalvelio.platform.core.node.task.jobflow.Job;
import com.jalvelio.platform.core.node.task.jobflow.JobFlow;
import com.jalvelio.platform.core.node.task.jobflow.JobGroup;
import com.jalvelio.platform.core.node.task.jobflow.JobTask;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class JobFlowEditorPanel extends NodeDetailsPanel {

    /**
     * Each action instance is shared by the toolbar and the popup menus, so one setEnabled call
     * updates every control built from it.
     */
    private ActionRemoveItem actionRemoveItem;
    private ActionMoveItemUp actionMoveItemUp;
    private ActionMoveItemDown actionMoveItemDown;
    private ActionMoveItemLeft actionMoveItemLeft;
    private ActionMoveItemRight actionMoveItemRight;
    private ActionExportJobGroup actionExportJobGroup;
    private ActionImportJobFlow actionImportJobFlow;
    private ActionNavigateToTask actionNavigateToTask;
    private ActionCopyItem actionCopyItem;

    /**
     * Its selected state mirrors full-screen mode, and setNode clears it when it leaves full
     * screen.
     */
    private JToggleButton toggleButtonFullScreen;

    /**
     * The flow being edited. It stays null until setNode assigns it.
     */
    private JobFlow jobFlow = null;
    /**
     * Recreated on every setNode call. It is null before the first call, which
     * updateButtonsEnabledStates and dispose check for.
     */
    private JobFlowDiagram diagram;

    private final JToolBar toolBar;
    private final JScrollPane scrollPaneDiagram;
    /**
     * Divider size saved on entering full screen and reapplied to both split panes on exit. It
     * stays null until full screen is first entered.
     */
    private Integer defaultDividerSize;

    /**
     * A single details panel reused for every selected job group or job task. Only its node is
     * swapped on each selection.
     */
    private NodeDetailsPanel jobEditPanel;
    private UnsupportedFeatureWarnPanel unsupportedFeatureWarnPanel;
    private final JobFlowPalette jobFlowPalette;

    private JPopupMenu jPopupMenuJobTask;
    private JPopupMenu jPopupMenuJobGroup;
    private JMenu jMenuAddItem;

    /**
     * Reacts to diagram selection. It is attached to each new diagram in setNode and detached from
     * the old one there.
     */
    private final DiagramListener diagramListener;
    private final SubtitlePanel subtitlePanel;
    private JPanel editPanel;

    /**
     * Attached only to the node of the currently selected diagram item, so the subtitle can follow
     * that node's renames.
     */
    private NodeListener selectedNodeListener;

    private JPanel jPanelBottom;
    private JPanel jPanelLeft;
    private JPanel jPanelMain;
    private JSplitPane jSplitPaneDiagram;
    private JSplitPane jSplitPaneTopDown;


    public JobFlowEditorPanel() {
        // Must run first, because the panels filled below (jPanelMain, jPanelLeft, jPanelBottom,
        // the split panes) are created there.
        initComponents();

        toolBar = GuiBuilder.createToolBar();
        jPanelMain.add(toolBar, BorderLayout.NORTH);

        scrollPaneDiagram = GuiBuilder.createScrollPane(10);
        jPanelLeft.add(scrollPaneDiagram, BorderLayout.CENTER);

        jobEditPanel = new DefaultNodeDetailsPanel<>();
        subtitlePanel = new SubtitlePanel("");
        editPanel = new JPanel(new BorderLayout());
        jPanelBottom.add(subtitlePanel, BorderLayout.NORTH);
        jPanelBottom.add(editPanel, BorderLayout.CENTER);

        // The diagram field is still null here. These callbacks only fire after setNode has
        // created a diagram and registered this listener.
        diagramListener = new DiagramListener() {
            @Override
            public void selectedItemChanged(DiagramEvent e) {
                // Detaches the node listener from the previously selected node, so only the
                // current selection is observed.
                removeDiagramItemNodeListenerIfNeeded(e.getPreviousSelectedItem());

                DiagramItem selectedItem = e.getSelectedItem();

                // Stops and disposes the details panel currently shown before it is removed. In
                // practice this is jobEditPanel, which is reattached with a new node just below.
                if (editPanel.getComponentCount() > 0 && editPanel.getComponent(0) instanceof JPanel) {
                    JPanel panel = (JPanel) editPanel.getComponent(0);
                    if (panel instanceof NodeDetailsPanel) {
                        ((NodeDetailsPanel) panel).stopEdit();
                        ((NodeDetailsPanel) panel).dispose();
                    }
                }

                editPanel.removeAll();
                if (selectedItem != null) {
                    Object userObject = selectedItem.getUserObject();

                    // Both item kinds show the same jobEditPanel. The branches differ only in
                    // which popup menu the item component gets, so job groups get the add, import
                    // and export entries and job tasks get navigate-to-task.
                    if (selectedItem instanceof JobGroupDiagramItem) {
                        jobEditPanel.setNode((Node) userObject);
                        editPanel.add(jobEditPanel, BorderLayout.CENTER);
                        ((JComponent) selectedItem).setComponentPopupMenu(jPopupMenuJobGroup);

                    } else if (selectedItem instanceof JobTaskDiagramItem) {
                        jobEditPanel.setNode((Node) userObject);
                        editPanel.add(jobEditPanel, BorderLayout.CENTER);
                        ((JComponent) selectedItem).setComponentPopupMenu(jPopupMenuJobTask);
                    }

                    // Runs for any non-null selection, even when neither branch above added the
                    // panel to editPanel.
                    jobEditPanel.prepare();
                    if (userObject instanceof Node) {
                        Node node = (Node) userObject;
                        node.addNodeListener(selectedNodeListener);

                        // The help topic id is "node_" plus the spec id of the selected node's
                        // type. With nothing selected, the JobFlow spec id is used instead, as in
                        // the else branch below.
                        OnlineHelp.setRootID("node_" + node.getSpec().getId());

                    } else {
                        OnlineHelp.setRootID("blank");
                    }

                } else {
                    OnlineHelp.setRootID("node_" + SpecRegistry.get(JobFlow.class).getId());
                }

                // The subtitle and the action states are refreshed after the panel swap, because
                // both depend on the new selection.
                configureSubtitlePanel();
                updateButtonsEnabledStates();
                editPanel.validate();
                editPanel.repaint();
            }

            @Override
            public void selectedItemReselected(DiagramEvent e) {
                // Ao reselecionar o mesmo item, atualiza o tópico da ajuda online
                if (e.getSelectedItem() != null) {
                    // Reselecting fires no selectedItemChanged, so only the help topic is
                    // refreshed and the details panel is left as it is.
                    Object userObject = e.getSelectedItem().getUserObject();
                    if (userObject instanceof Node) {
                        Node node = (Node) userObject;

                        OnlineHelp.setRootID("node_" + node.getSpec().getId());
                    }
                }
            }
        };
        // Refreshes the subtitle only when the changed node is the current selection and the
        // change is to its "name" property. The subtitle text comes from the item's toString, so
        // other property changes leave it unchanged.
        selectedNodeListener = new NodeListener() {
            @Override
            public void changed(NodeEvent e) {
                if (diagram.getSelectedItem() != null) {
                    Object userObject = diagram.getSelectedItem().getUserObject();
                    if ((userObject instanceof Node) && userObject.equals(e.getNode())) {
                        if ((e.getType() == NodeEvent.NodeEventType.PROPERTY_CHANGED) && e.getPropertyEvent().getProperty().getId().equals("name")) {
                            configureSubtitlePanel();
                        }
                    }
                }
            }
        };
        jobFlowPalette = new JobFlowPalette();
        // The palette becomes the right-hand side of the horizontal split, next to the diagram.
        jSplitPaneDiagram.setRightComponent(jobFlowPalette);

        // Must follow the toolbar creation, because initActions adds buttons to toolBar.
        initActions();

        defaultDividerSize = null;
    }

    private void initActions() {

        jPopupMenuJobGroup = new JPopupMenu();

        jPopupMenuJobTask = new JPopupMenu();

        // Stays empty until setNode fills it from the model's tasks. It appears only in the
        // job-group popup, since items can only be added inside a group.
        jMenuAddItem = new JMenu("Adicionar componente");
        jPopupMenuJobGroup.add(jMenuAddItem);
        jPopupMenuJobGroup.addSeparator();

        // ações...
        actionMoveItemUp = new ActionMoveItemUp();
        toolBar.add(GuiBuilder.createToolBarButton(actionMoveItemUp, true));
        jPopupMenuJobGroup.add(actionMoveItemUp);
        jPopupMenuJobTask.add(actionMoveItemUp);

        actionMoveItemDown = new ActionMoveItemDown();
        toolBar.add(GuiBuilder.createToolBarButton(actionMoveItemDown, true));
        jPopupMenuJobGroup.add(actionMoveItemDown);
        jPopupMenuJobTask.add(actionMoveItemDown);

        actionMoveItemLeft = new ActionMoveItemLeft();
        toolBar.add(GuiBuilder.createToolBarButton(actionMoveItemLeft, true));
        jPopupMenuJobGroup.add(actionMoveItemLeft);
        jPopupMenuJobTask.add(actionMoveItemLeft);

        actionMoveItemRight = new ActionMoveItemRight();
        toolBar.add(GuiBuilder.createToolBarButton(actionMoveItemRight, true));
        jPopupMenuJobGroup.add(actionMoveItemRight);
        jPopupMenuJobTask.add(actionMoveItemRight);

        actionCopyItem = new ActionCopyItem();
        jPopupMenuJobGroup.add(actionCopyItem);
        jPopupMenuJobTask.add(actionCopyItem);

        jPopupMenuJobGroup.addSeparator();

        actionImportJobFlow = new ActionImportJobFlow();
        jPopupMenuJobGroup.add(actionImportJobFlow);

        actionExportJobGroup = new ActionExportJobGroup();
        jPopupMenuJobGroup.add(actionExportJobGroup);

        jPopupMenuJobTask.addSeparator();

        actionNavigateToTask = new ActionNavigateToTask();
        jPopupMenuJobTask.add(actionNavigateToTask);

        toolBar.addSeparator();
        jPopupMenuJobGroup.addSeparator();
        jPopupMenuJobTask.addSeparator();

        actionRemoveItem = new ActionRemoveItem();
        toolBar.add(GuiBuilder.createToolBarButton(actionRemoveItem, false));
        jPopupMenuJobGroup.add(actionRemoveItem);
        jPopupMenuJobTask.add(actionRemoveItem);

        ActionToggleFullScreen actionToggleFullScreen = new ActionToggleFullScreen();

        // The toggle button holds the full-screen state shown to the user, while isFullScreen
        // reads the actual state from the bottom panel's visibility.
        toggleButtonFullScreen = GuiBuilder.createToolBarToggleButton(actionToggleFullScreen, false);
        toolBar.addSeparator();
        toolBar.add(toggleButtonFullScreen);

        // The diagram is still null here, so this disables every editing action until a flow is
        // loaded and an item is selected.
        updateButtonsEnabledStates();
    }

    /**
     * Accepts a null item, and ignores items whose user object is not a Node.
     */
    private void removeDiagramItemNodeListenerIfNeeded(DiagramItem diagramItem) {
        if (diagramItem != null) {
            Object userObject = diagramItem.getUserObject();
            if (userObject instanceof Node) {
                ((Node) userObject).removeNodeListener(selectedNodeListener);
            }
        }
    }

    /**
     * Reads diagram directly, so it may only be called once setNode has created a diagram.
     */
    private void configureSubtitlePanel() {
        DiagramItem selectedItem = diagram.getSelectedItem();
        if (selectedItem != null) {
            subtitlePanel.setSubtitle(selectedItem.toString());
            subtitlePanel.setVisible(true);
        } else {
            subtitlePanel.setVisible(false);
            subtitlePanel.setSubtitle(null);
        }
        subtitlePanel.validate();
        subtitlePanel.repaint();
    }

    /**
     * The editing actions are enabled only for an item whose parent is a job group item. A
     * top-level item with no such parent disables all of them. The parent group decides remove and
     * each move direction, while copy is always allowed inside a group. Import, export and
     * navigate are not toggled here and stay enabled.
     */
    private void updateButtonsEnabledStates() {
        if ((diagram != null) && (diagram.getSelectedItem() != null)) {
            DiagramItem selectedItem = diagram.getSelectedItem();
            if (selectedItem.getParentItem() instanceof JobGroupDiagramItem) {
                JobGroupDiagramItem jobGroupItem = (JobGroupDiagramItem) selectedItem.getParentItem();
                actionRemoveItem.setEnabled(jobGroupItem.canRemoveItem(selectedItem));
                actionMoveItemUp.setEnabled(jobGroupItem.canMoveItemUp(selectedItem));
                actionMoveItemDown.setEnabled(jobGroupItem.canMoveItemDown(selectedItem));
                actionMoveItemLeft.setEnabled(jobGroupItem.canMoveItemLeft(selectedItem));
                actionMoveItemRight.setEnabled(jobGroupItem.canMoveItemRight(selectedItem));
                actionCopyItem.setEnabled(true);

            } else {
                disableAllActions();
            }
        } else {
            disableAllActions();
        }
    }

    /**
     * Leaves the import, export, navigate and full-screen actions untouched.
     */
    private void disableAllActions() {
        actionRemoveItem.setEnabled(false);
        actionMoveItemUp.setEnabled(false);
        actionMoveItemDown.setEnabled(false);
        actionMoveItemLeft.setEnabled(false);
        actionMoveItemRight.setEnabled(false);
        actionCopyItem.setEnabled(false);
    }

    @Override
    public void setModelContext(ModelContext modelContext) {
        super.setModelContext(modelContext);

        // When the permissions do not allow job groups, a warning panel is placed at the top of
        // this panel. The null check keeps repeated calls from adding it more than once.
        if (!modelContext.getPermissionsInfo().isJobGroupAllowed()) {
            if (unsupportedFeatureWarnPanel == null) {
                unsupportedFeatureWarnPanel = new UnsupportedFeatureWarnPanel();
                this.add(unsupportedFeatureWarnPanel, BorderLayout.NORTH);
            }
        }
    }

    @Override
    public void setNode(Node node) {
        // The cast means this panel accepts only JobFlow nodes; any other Node type throws
        // ClassCastException.
        jobFlow = (JobFlow) node;
        if (diagram != null) {
            // The old diagram's selected node and listener are released first, so a replaced
            // diagram no longer updates this panel.
            removeDiagramItemNodeListenerIfNeeded(diagram.getSelectedItem());
            diagram.removeDiagramListener(diagramListener);
        }

        // Uses getModelContext, so setModelContext must have been called before setNode.
        diagram = new JobFlowDiagram(jobFlow, getModelContext());
        diagram.addDiagramListener(diagramListener);
        scrollPaneDiagram.setViewportView(diagram);

        jobFlowPalette.loadPalette(getModelContext().getModel());

        // The subtitle is explicitly hidden and cleared after configureSubtitlePanel, leaving no
        // stale subtitle from the previous flow.
        configureSubtitlePanel();
        subtitlePanel.setSubtitle(null);
        subtitlePanel.setVisible(false);

        editPanel.removeAll();
        editPanel.validate();
        editPanel.repaint();

        // The add menu is rebuilt on each load so it reflects the model's current task tree.
        // Sub-groups become nested menus, and top-level tasks become direct entries.
        jMenuAddItem.removeAll();
        jMenuAddItem.add(new ActionAddJobGroup());
        jMenuAddItem.addSeparator();

        // Built in parallel with jMenuAddItem using separate action instances, because a Swing
        // component can only be in one menu at a time.
        JPopupMenu popupMenuAddItem = new JPopupMenu();
        popupMenuAddItem.add(new ActionAddJobGroup());
        popupMenuAddItem.addSeparator();

        // Walks only the direct children of the model's task root. Deeper levels are handled by
        // buildTaskSubGroupMenu, and children that are neither sub-groups nor tasks are skipped.
        for (int i = 0; i < getModelContext().getModel().getTasks().getChildren().getCount(); i++) {
            Node child = getModelContext().getModel().getTasks().getChildren().get(i);
            if (child instanceof TaskSubGroup) {
                jMenuAddItem.add(buildTaskSubGroupMenu((TaskSubGroup) child));
                popupMenuAddItem.add(buildTaskSubGroupMenu((TaskSubGroup) child));

            } else if (child instanceof Task) {
                Task task = (Task) child;
                jMenuAddItem.add(new ActionAddTask(task));
                popupMenuAddItem.add(new ActionAddTask(task));
            }
        }


        // Sai do modo tela cheia ao carregar um novo trabalho
        if (isFullScreen()) {
            toggleButtonFullScreen.setSelected(false);
            setFullScreen(false);
        }
        // Places the divider 400 pixels from the top, giving the diagram that height and the
        // details panel the rest.
        jSplitPaneTopDown.setDividerLocation(400);
    }

    @Override
    public Node getNode() {
        return jobFlow;
    }

    /**
     * Recursively mirrors the sub-group nesting as nested menus. For example, a group holding
     * tasks T1 and T2 and a sub-group S with T3 yields T1, T2 and a submenu S containing T3. An
     * empty sub-group gives an empty submenu.
     */
    private JMenu buildTaskSubGroupMenu(TaskSubGroup taskSubGroup) {
        JMenu menu = new JMenu(taskSubGroup.getName());
        menu.setIcon(taskSubGroup.getIcon(IconType.SMALL));
        for (int i = 0; i < taskSubGroup.getChildren().getCount(); i++) {
            Node child = taskSubGroup.getChildren().get(i);
            if (child instanceof TaskSubGroup) {
                menu.add(buildTaskSubGroupMenu((TaskSubGroup) child));
            } else if (child instanceof Task) {
                menu.add(new ActionAddTask((Task) child));
            }
        }
        return menu;
    }

    /**
     * Does nothing unless a job group item is selected. The new item is then selected, which fires
     * selectedItemChanged and shows it in the details panel.
     */
    private void addJobGroupItem() {
        if ((diagram.getSelectedItem() != null) && (diagram.getSelectedItem() instanceof JobGroupDiagramItem)) {
            JobGroupDiagramItem item = (JobGroupDiagramItem) diagram.getSelectedItem();
            DiagramItem newItem = item.addJobGroupItem();
            diagram.setSelectedItem(newItem);
            diagram.scrollItemToVisible(newItem);
        }
    }

    /**
     * Same rule as addJobGroupItem: the task is added as a new job task inside the selected group
     * item, and that new item becomes the selection.
     */
    private void addJobTaskItem(Task task) {
        if ((diagram.getSelectedItem() != null) && (diagram.getSelectedItem() instanceof JobGroupDiagramItem)) {
            JobGroupDiagramItem item = (JobGroupDiagramItem) diagram.getSelectedItem();
            DiagramItem newItem = item.addJobTaskItem(task);
            diagram.setSelectedItem(newItem);
            diagram.scrollItemToVisible(newItem);
        }
    }

    /**
     * Removal goes through the parent group item and happens only after the user confirms.
     */
    private void removeSelectedItem() {
        if ((diagram.getSelectedItem() != null) && (diagram.getSelectedItem().getParentItem() instanceof JobGroupDiagramItem)) {
            if (GuiHelper.showConfirmation(this, "Confirma remoção do item selecionado?")) {
                JobGroupDiagramItem jobGroupItem = (JobGroupDiagramItem) diagram.getSelectedItem().getParentItem();
                jobGroupItem.removeItem(diagram.getSelectedItem());
            }
        }
    }

    /**
     * After the move, the item is scrolled back into view and the enabled states are recomputed,
     * since the parent group decides the moves allowed at the new position.
     */
    private void moveSelectedItemUp() {
        if ((diagram.getSelectedItem() != null) && (diagram.getSelectedItem().getParentItem() instanceof JobGroupDiagramItem)) {
            JobGroupDiagramItem jobGroupItem = (JobGroupDiagramItem) diagram.getSelectedItem().getParentItem();
            jobGroupItem.moveItemUp(diagram.getSelectedItem());
            diagram.scrollItemToVisible(diagram.getSelectedItem());
            updateButtonsEnabledStates();
        }
    }

    /**
     * Same pattern as moveSelectedItemUp, with the move delegated to the parent group item.
     */
    private void moveSelectedItemDown() {
        if ((diagram.getSelectedItem() != null) && (diagram.getSelectedItem().getParentItem() instanceof JobGroupDiagramItem)) {
            JobGroupDiagramItem jobGroupItem = (JobGroupDiagramItem) diagram.getSelectedItem().getParentItem();
            jobGroupItem.moveItemDown(diagram.getSelectedItem());
            diagram.scrollItemToVisible(diagram.getSelectedItem());
            updateButtonsEnabledStates();
        }
    }

    /**
     * Same pattern as moveSelectedItemUp; the parent group item decides what a left move means.
     */
    private void moveSelectedItemLeft() {
        if ((diagram.getSelectedItem() != null) && (diagram.getSelectedItem().getParentItem() instanceof JobGroupDiagramItem)) {
            JobGroupDiagramItem jobGroupItem = (JobGroupDiagramItem) diagram.getSelectedItem().getParentItem();
            jobGroupItem.moveItemLeft(diagram.getSelectedItem());
            diagram.scrollItemToVisible(diagram.getSelectedItem());
            updateButtonsEnabledStates();
        }
    }

    /**
     * Same pattern as moveSelectedItemUp; the parent group item decides what a right move means.
     */
    private void moveSelectedItemRight() {
        if ((diagram.getSelectedItem() != null) && (diagram.getSelectedItem().getParentItem() instanceof JobGroupDiagramItem)) {
            JobGroupDiagramItem jobGroupItem = (JobGroupDiagramItem) diagram.getSelectedItem().getParentItem();
            jobGroupItem.moveItemRight(diagram.getSelectedItem());
            diagram.scrollItemToVisible(diagram.getSelectedItem());
            updateButtonsEnabledStates();
        }
    }

    private void copySelectedItem() {
        // The instanceof checks also reject a null selection. Copying needs a node item holding a
        // Job that sits inside a group item, because the copy is added to that same parent.
        if ((diagram.getSelectedItem() instanceof NodeDiagramItem) &&
                (diagram.getSelectedItem().getUserObject() instanceof Job) &&
                (diagram.getSelectedItem().getParentItem() instanceof JobGroupDiagramItem)) {

            JobGroupDiagramItem jobGroupItem = (JobGroupDiagramItem) diagram.getSelectedItem().getParentItem();
            NodeDiagramItem nodeDiagramItem = (NodeDiagramItem) diagram.getSelectedItem();
            Job selectedJob = (Job) nodeDiagramItem.getUserObject();
            Job jobCopy = null;
            DiagramItem jobCopyItem = null;

            if (selectedJob instanceof JobGroup) {
                // A job group asks for a name, proposing "Cópia de " plus the original name;
                // cancelling, or giving an empty name, creates no copy. A job task is copied
                // without asking.
                String name = new NameInputDialog(SwingUtilities.getWindowAncestor(this))
                        .showDialog("Nome do novo componente", "Nome", "Cópia de " + selectedJob.getName());
                if ((name != null) && (!name.isEmpty())) {
                    // The copy is made only after a name is accepted, and the new name replaces
                    // the one copied from the original.
                    jobCopy = NodeUtil.copy(selectedJob);
                    jobCopy.setName(name);
                    jobCopyItem = jobGroupItem.addJobGroupItem((JobGroup) jobCopy);
                }
            } else if (selectedJob instanceof JobTask) {
                jobCopy = NodeUtil.copy(selectedJob);
                jobCopyItem = jobGroupItem.addJobTaskItem((JobTask) jobCopy);
            } else {
                GuiHelper.showError(this, "Unsupported Jog type: " + selectedJob.getClass().getSimpleName());
            }
            // Stays null when the dialog was cancelled or the job type is unsupported, so the
            // selection is left unchanged in those cases.
            if (jobCopyItem != null) {
                diagram.setSelectedItem(jobCopyItem);
                diagram.scrollItemToVisible(jobCopyItem);
            }
        }
    }

    /**
     * Applies only to job task items. A job task whose task reference is null shows the bundle's
     * "task not found" message instead of navigating.
     */
    private void navigateToTask() {
        if (diagram.getSelectedItem() instanceof JobTaskDiagramItem) {
            JobTaskDiagramItem jobTaskDiagramItem = (JobTaskDiagramItem) diagram.getSelectedItem();
            Task task = jobTaskDiagramItem.getJobTask().getTask();

            if (task != null) {
                getModelContext().navigateTo(jobTaskDiagramItem.getJobTask().getTask());

            } else {
                String msg = AppUiBundle.getString("JobFlowEditorPanel_TASK_NOT_FOUND");
                GuiHelper.showError(this, msg);
            }
        }
    }

    /**
     * Searches the whole diagram tree for the item holding childNode and selects it. If found, the
     * item is scrolled into view and the property focus is passed on to jobEditPanel, which now
     * shows that node.
     */
    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        selectChildItemFromChildNode(diagram, childNode);
        if (diagram.getSelectedItem() != null) {
            diagram.scrollItemToVisible(diagram.getSelectedItem());
            jobEditPanel.selectChildNode(childNode, propertyId);
        }
        diagram.validate();
        diagram.repaint();
    }

    /**
     * Depth-first, pre-order search using equals on user objects, stopping at the first match. For
     * example, with items A (children A1, A2) and B, looking for A2 checks A, A1, then A2, and
     * never reaches B. Returns false, selecting nothing, when no item matches.
     */
    private boolean selectChildItemFromChildNode(DiagramItem parentItem, Node childNode) {
        for (int i = 0; i < parentItem.getItemCount(); i++) {
            final DiagramItem childItem = parentItem.getItem(i);
            if (childNode.equals(childItem.getUserObject())) {
                diagram.setSelectedItem(childItem);
                return true;
            }
            if (selectChildItemFromChildNode(childItem, childNode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Full screen is not stored as a flag: it is inferred from the bottom details panel being
     * hidden.
     */
    private boolean isFullScreen() {
        return !jPanelBottom.isVisible();
    }

    private void toggleFullScreen() {
        setFullScreen(!isFullScreen());
    }

    private void setFullScreen(boolean fullScreen) {
        // A divider size of 0 and a location of 1.0 give the whole area to the top or left
        // component. The bottom panel and the palette are also hidden so they take no space.
        if (fullScreen) {
            // Entrar em modo tela cheia
            defaultDividerSize = jSplitPaneTopDown.getDividerSize();
            jSplitPaneTopDown.setDividerSize(0);
            jSplitPaneTopDown.setDividerLocation(1.0);
            jPanelBottom.setVisible(false);

            jSplitPaneDiagram.setDividerSize(0);
            jSplitPaneDiagram.setDividerLocation(1.0);
            jobFlowPalette.setVisible(false);

        } else {
            // Sair do modo tela cheia
            jSplitPaneTopDown.setDividerSize(defaultDividerSize);
            jSplitPaneTopDown.setDividerLocation(jSplitPaneTopDown.getLastDividerLocation());
            jPanelBottom.setVisible(true);

            jSplitPaneDiagram.setDividerSize(defaultDividerSize);
            jSplitPaneDiagram.setDividerLocation(jSplitPaneDiagram.getLastDividerLocation());

            jobFlowPalette.setVisible(true);
        }

    }

    private void importJobFlow() {
        // Runs only with a job group item selected. The imported groups are always appended to
        // this flow's top-level jobs, whichever group is selected.
        if (diagram.getSelectedItem() instanceof JobGroupDiagramItem) {
            try {
                NodesSelectionDialog<JobFlow> dlg = new NodesSelectionDialog<>(SwingUtilities.getWindowAncestor(this));
                ListMap<JobFlow> allJobFlows = getModelContext().getModel().getJobFlows();

                // Filtra a lista de JobFlow (excluindo  o JobFlow ativo)
                ListMap<JobFlow> possibleJobFlows = new ArrayListMap<>(allJobFlows.size() - 1);
                for (JobFlow possibleJobFlow : allJobFlows) {
                    if (!possibleJobFlow.getId().equals(jobFlow.getId())) {
                        possibleJobFlows.add(possibleJobFlow);
                    }
                }

                if (dlg.showOkDialog(possibleJobFlows, null, "Importação de trabalhos", "Marque os trabalhos a serem importados:", "Trabalho", true)) {
                    // Each chosen flow becomes one new JobGroup. All of its properties except "id"
                    // are copied by matching id, and a copy of each job is appended, so the group
                    // keeps its own identity.
                    for (JobFlow selectedJobFlow : dlg.getSelectedNodes()) {
                        JobGroup newJobGroup = new JobGroup();
                        newJobGroup.setName(selectedJobFlow.getName());
                        for (Property property : newJobGroup.getProperties()) {
                            if (!property.getId().equals("id")) {
                                property.setValue(selectedJobFlow.getProperties().getById(property.getId()).getValue());
                            }
                        }
                        for (Job job : selectedJobFlow.getJobs()) {
                            newJobGroup.getJobs().add(NodeUtil.copy(job));
                        }
                        this.jobFlow.getJobs().add(newJobGroup);
                    }
                    // The diagram is refreshed from the changed flow before selecting. The main
                    // group's last item is the group appended last; for example, importing three
                    // flows selects the third.
                    diagram.refresh();
                    diagram.invalidate();
                    JobGroupDiagramItem mainJobGroupItem = diagram.getJobGroupItem();
                    DiagramItem lastImportedItem = mainJobGroupItem.getItem(mainJobGroupItem.getItemCount() - 1);
                    diagram.setSelectedItem(lastImportedItem);
                    diagram.scrollItemToVisible(lastImportedItem);
                    GuiHelper.showInformation(this, "Trabalho(s) importado(s) com sucesso.");
                }

            } catch (Exception ex) {
                GuiHelper.showError(this, "Erro ao importar trabalho(s).", ex);
            }
        }
    }

    /**
     * Works on the selected job group item. An empty or cancelled name creates nothing.
     */
    private void exportJobGroup() {
        if (diagram.getSelectedItem() instanceof JobGroupDiagramItem) {
            try {
                JobGroupDiagramItem jobGroupDiagramItem = (JobGroupDiagramItem) diagram.getSelectedItem();
                JobGroup jobGroup = jobGroupDiagramItem.getJobGroup();
                NameInputDialog dlg = new NameInputDialog(SwingUtilities.getWindowAncestor(this));
                String jobFlowName = dlg.showDialog("Exportação de trabalho", "Nome do novo trabalho", jobGroup.getName());

                if ((jobFlowName != null) && (!jobFlowName.isEmpty())) {
                    JobFlow newJobFlow = new JobFlow();
                    newJobFlow.setName(jobFlowName);
                    for (Property property : jobGroup.getProperties()) {
                        // "id" and "name" are skipped: the new flow keeps its own id, and its name
                        // comes from the dialog.
                        if (!property.getId().equals("id") && !property.getId().equals("name")) {
                            newJobFlow.getProperties().getById(property.getId()).setValue(property.getValue());
                        }
                    }
                    for (Job job : jobGroup.getJobs()) {
                        newJobFlow.getJobs().add(NodeUtil.copy(job));
                    }
                    // The new flow is added to the model, announced through notifyNodeAdded, and
                    // opened with navigateTo, so the user lands on it.
                    getModelContext().getModel().getJobFlows().add(newJobFlow);
                    getModelContext().notifyNodeAdded(newJobFlow);
                    getModelContext().navigateTo(newJobFlow);

                    GuiHelper.showInformation(this, "Trabalho '" + newJobFlow.getName() + "' criado com sucesso.");
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, "Erro ao exportar para novo trabalho.", ex);
            }
        }
    }

    @Override
    public void stopEdit() {
        super.stopEdit();
        jobEditPanel.stopEdit();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (diagram != null) {
            removeDiagramItemNodeListenerIfNeeded(diagram.getSelectedItem());
        }
        jobEditPanel.dispose();
    }

    /**
     * Its name, tooltip and icon come from the JobGroup spec in the registry.
     */
    private class ActionAddJobGroup extends AbstractAction {

        private Spec jobGroupSpec = SpecRegistry.get(JobGroup.class);

        public ActionAddJobGroup() {
            putValue(Action.NAME, jobGroupSpec.getName());
            putValue(Action.SHORT_DESCRIPTION, "Adicionar " + jobGroupSpec.getName());
            putValue(Action.SMALL_ICON, jobGroupSpec.getDefaultSmallIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addJobGroupItem();
        }

        public Spec getJobGroupSpec() {
            return jobGroupSpec;
        }
    }

    /**
     * Each menu entry gets its own instance holding the task it adds.
     */
    private class ActionAddTask extends AbstractAction {

        private Task task;

        public ActionAddTask(Task task) {
            super(task.getName());
            putValue(Action.SHORT_DESCRIPTION, "Adicionar " + task.getName());
            putValue(Action.SMALL_ICON, task.getIcon(IconType.SMALL));
            this.task = task;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addJobTaskItem(task);
        }

        public Task getTask() {
            return task;
        }
    }

    /**
     * Wired to removeSelectedItem, which asks for confirmation before removing.
     */
    private class ActionRemoveItem extends AbstractAction {

        public ActionRemoveItem() {
            super("Remover");
            putValue(Action.SHORT_DESCRIPTION, "Remover item");
            Icon icon = AppUiIcons.REMOVE;
            putValue(Action.SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeSelectedItem();
        }
    }

    /**
     * Enabled only when the selected item's parent group allows an upward move, as decided in
     * updateButtonsEnabledStates.
     */
    private class ActionMoveItemUp extends AbstractAction {

        public ActionMoveItemUp() {
            super("Mover para cima");
            putValue(Action.SHORT_DESCRIPTION, "Mover item para cima");
            Icon icon = AppUiIcons.ARROW_1_UP;
            putValue(Action.SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            moveSelectedItemUp();
        }
    }

    /**
     * Enabled only when the parent group allows a downward move.
     */
    private class ActionMoveItemDown extends AbstractAction {

        public ActionMoveItemDown() {
            super("Mover para baixo");
            putValue(Action.SHORT_DESCRIPTION, "Mover item para baixo");
            Icon icon = AppUiIcons.ARROW_1_DOWN;
            putValue(Action.SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            moveSelectedItemDown();
        }
    }

    /**
     * Enabled only when the parent group allows a left move.
     */
    private class ActionMoveItemLeft extends AbstractAction {

        public ActionMoveItemLeft() {
            super("Mover para a esquerda");
            putValue(Action.SHORT_DESCRIPTION, "Mover item para a esquerda");
            Icon icon = AppUiIcons.ARROW_1_LEFT;
            putValue(Action.SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            moveSelectedItemLeft();
        }
    }

    /**
     * Enabled only when the parent group allows a right move.
     */
    private class ActionMoveItemRight extends AbstractAction {

        public ActionMoveItemRight() {
            super("Mover para a direita");
            putValue(Action.SHORT_DESCRIPTION, "Mover item para a direita");
            Icon icon = AppUiIcons.ARROW_1_RIGHT;
            putValue(Action.SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            moveSelectedItemRight();
        }
    }

    /**
     * Flips between the two layouts through toggleFullScreen, with the current state read from the
     * bottom panel's visibility.
     */
    private class ActionToggleFullScreen extends AbstractAction {

        public ActionToggleFullScreen() {
            putValue(Action.NAME, "Tela cheia");
            putValue(Action.SHORT_DESCRIPTION, "Tela cheia");
            putValue(Action.SMALL_ICON, AppUiIcons.FULL_SCREEN);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            toggleFullScreen();
        }
    }

    /**
     * Shown only in the job-group popup, and acts only when a job group item is selected.
     */
    private class ActionImportJobFlow extends AbstractAction {

        public ActionImportJobFlow() {
            this.putValue(Action.NAME, "Importar trabalho...");
            this.putValue(Action.SHORT_DESCRIPTION, "Importar trabalho...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            importJobFlow();
        }
    }

    /**
     * Shown only in the job-group popup. It creates a separate job flow in the model from the
     * selected group.
     */
    private class ActionExportJobGroup extends AbstractAction {

        public ActionExportJobGroup() {
            this.putValue(Action.NAME, "Exportar como novo trabalho...");
            this.putValue(Action.SHORT_DESCRIPTION, "Exportar como novo trabalho...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            exportJobGroup();
        }
    }

    /**
     * Shown only in the job-task popup.
     */
    private class ActionNavigateToTask extends AbstractAction {

        public ActionNavigateToTask() {
            this.putValue(Action.NAME, "Ir para definição da tarefa");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            navigateToTask();
        }
    }

    /**
     * Enabled by updateButtonsEnabledStates only for items inside a job group. Job groups ask for
     * a name and job tasks are copied at once.
     */
    private class ActionCopyItem extends AbstractAction {

        public ActionCopyItem() {
            this.putValue(Action.NAME, "Criar cópia...");
            this.putValue(Action.SHORT_DESCRIPTION, "Criar cópia...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            copySelectedItem();
        }
    }




    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jPanelMain = new javax.swing.JPanel();
        jSplitPaneTopDown = new javax.swing.JSplitPane();
        jSplitPaneDiagram = new javax.swing.JSplitPane();
        jPanelLeft = new javax.swing.JPanel();
        jPanelBottom = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        jPanelMain.setLayout(new java.awt.BorderLayout());

        jSplitPaneTopDown.setBorder(null);
        jSplitPaneTopDown.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives extra height to the top (diagram) side when the panel
        // grows.
        jSplitPaneTopDown.setResizeWeight(1.0);
        jSplitPaneTopDown.setOneTouchExpandable(true);

        jSplitPaneDiagram.setBorder(null);
        // A resize weight of 1.0 gives extra width to the diagram side, so the palette keeps its
        // size.
        jSplitPaneDiagram.setResizeWeight(1.0);
        jSplitPaneDiagram.setOneTouchExpandable(true);

        // Zero minimum and preferred sizes let the diagram side shrink fully when a divider is
        // dragged or collapsed.
        jPanelLeft.setMinimumSize(new java.awt.Dimension(0, 0));
        jPanelLeft.setPreferredSize(new java.awt.Dimension(0, 0));
        jPanelLeft.setLayout(new java.awt.BorderLayout());
        jSplitPaneDiagram.setLeftComponent(jPanelLeft);

        jSplitPaneTopDown.setTopComponent(jSplitPaneDiagram);

        jPanelBottom.setMinimumSize(new java.awt.Dimension(200, 0));
        jPanelBottom.setPreferredSize(new java.awt.Dimension(300, 0));
        jPanelBottom.setLayout(new java.awt.BorderLayout());
        // In a vertical split the "right" component is the bottom one, so the details panel sits
        // below the diagram.
        jSplitPaneTopDown.setRightComponent(jPanelBottom);

        jPanelMain.add(jSplitPaneTopDown, java.awt.BorderLayout.CENTER);

        add(jPanelMain, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents



}
