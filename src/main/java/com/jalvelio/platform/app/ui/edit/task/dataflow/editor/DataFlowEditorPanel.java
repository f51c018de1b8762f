/*
 * Edits a data flow as an mxGraph diagram in which each DataStep is drawn as a DataStepCell and
 * each DataLink as an edge cell. Step cells are indexed by step id in dataStepCellsMap, and graph
 * events for selection, removal and moves write changes back into the DataFlow. The current
 * selection decides what the lower edit area shows: one step shows its cached DataStepEditPanel, a
 * link shows nothing, several cells show nothing, and no selection shows the flow's own edit
 * panel. Engine-held intermediate data appears as cell status DATA or CLEAR; editing or
 * disconnecting a step clears its data and records the step, and the next selection change or
 * removal clears every downstream step that still has data. setModelContext must run before
 * setNode and prepare, because it creates the flow edit panel that both use.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.mxgraph.swing.handler.mxRubberband;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource.mxIEventListener;
import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.AppUiConfig;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanelManager;
import com.jalvelio.platform.app.ui.edit.task.dataflow.DataStepOutputFieldsDialog;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.NameInputDialog;
import com.jalvelio.platform.app.ui.util.OnlineHelp;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataLink;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.core.runtime.task.dataflow.DataFlowTaskConfig;
import com.jalvelio.platform.core.runtime.task.dataflow.GetDataFlowRuntimeDetailsOperation;
import com.jalvelio.platform.core.runtime.task.dataflow.GetDataFlowRuntimeDetailsResult;
import com.jalvelio.platform.core.runtime.task.dataflow.RemoveIntermediateDataOperation;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

@SuppressWarnings("serial")
public class DataFlowEditorPanel extends NodeDetailsPanel {

    private static final Logger logger = Logger.getLogger(DataFlowEditorPanel.class.getName());

    private DataFlow dataFlow;
    private DataFlowGraph graph;
    private DataFlowGraphComponent graphComponent;
    private DataFlowPalette palette;
    private DataFlowEditPanel dataFlowEditPanel;
    /**
     * Divider size of the top-down split pane, saved when full screen is entered; both split panes
     * get it back when full screen is left.
     */
    private int defaultDividerSize;
    /**
     * Handed to every DataStepEditPanel so the panel can push status changes to its cell. The cell
     * is found through dataStepCellsMap by step id.
     */
    private DataStepStatusListener dataStepStatusListener;
    /**
     * Step id to diagram cell. initDiagram rebuilds it, and cells created later are added when
     * their step exists. Every lookup from a DataStep to its cell goes through this map.
     */
    private Map<String, DataStepCell> dataStepCellsMap;
    /**
     * The step cell whose edit panel is shown in jPanelEdit, or null. The selection listener
     * replaces it after clearEditingDataStepCell has released the previous one.
     */
    private DataStepCell editingDataStepCell;
    /**
     * Attached only to the step of editingDataStepCell. Any change that is not a rename or a move
     * clears that step's intermediate data.
     */
    private NodeListener editingDataStepListener;
    /**
     * Steps whose own intermediate data was cleared and whose downstream steps have not yet been
     * cleared. removeCompromizedIntermediateData drains it; removing a step cell takes that step
     * out again.
     */
    private Set<DataStep> intermediateDataRemovedDataSteps;
    /**
     * Last press or release point inside the graph control, used to place cells from the
     * add-component menu. It stays null until the first mouse event.
     */
    private Point clickedLocation;
    private ActionRunDataFlow actionRunDataFlow;
    private ActionRemoveSelectedCells actionRemoveSelectedCells;
    private ActionZoomActual actionZoomActual;
    private ActionZoomIn actionZoomIn;
    private ActionZoomOut actionZoomOut;
    private ActionSelectAll actionSelectAll;
    private ActionRemoveAllIntermediateData actionRemoveAllIntermediateData;
    private ActionRemoveSelectedIntermediateData actionRemoveSelectedIntermediateData;
    private ActionCopyComponent actionCopyComponent;
    private ActionListDataStepOutputFields actionListDataStepOutputFields;
    private JToggleButton toggleButtonFullScreen;
    private JPopupMenu popupMenuDataFlow;
    private JPopupMenu popupMenuDataStep;
    private JPopupMenu popupMenuDataLink;
    private JPopupMenu popupMenuMultiSelection;
    private JMenuItem menuItemLoadComponent;
    /**
     * Created on the first run and reused for every later run.
     */
    private RunDataStepDialog runDataStepDialog;

    /**
     * When run, sets every cell it was given to CLEAR. It reads the graph field at run time, so it
     * acts on whichever graph initDiagram built last.
     */
    private class SetCellStatusToClearRunnable implements Runnable {
        private final Set<DataStepCell> cells;

        public SetCellStatusToClearRunnable(Set<DataStepCell> cells) {
            this.cells = cells;
        }

        @Override
        public void run() {
            graph.setCellStatus(DataStepStatus.CLEAR, cells.toArray());
        }
    }

    private class ActionSelectAll extends AbstractAction {
        public ActionSelectAll() {
            putValue(Action.NAME, "Selecionar tudo");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            selectAllCells();
        }
    }

    private class ActionRemoveSelectedIntermediateData extends AbstractAction {
        public ActionRemoveSelectedIntermediateData() {
            putValue(Action.NAME, "Remover dados intermediários");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeSelectedIntermediateData();
        }
    }

    private class ActionRemoveAllIntermediateData extends AbstractAction {
        public ActionRemoveAllIntermediateData() {
            putValue(Action.NAME, "Remover todos os dados intermediários");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeAllIntermediateData();
        }
    }

    /**
     * The same instance serves the toolbar button and the step popup item.
     * configureActionEnabledStates enables it only while the selection starts with a step cell.
     */
    private class ActionRunDataFlow extends AbstractAction {
        public ActionRunDataFlow() {
            putValue(Action.NAME, "Carregar componente");
            putValue(Action.SHORT_DESCRIPTION, "Carregar componenete");
            putValue(Action.SMALL_ICON, AppUiIcons.RELOAD);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            runDataFlow();
        }
    }

    private class ActionRemoveSelectedCells extends AbstractAction {
        public ActionRemoveSelectedCells() {
            putValue(Action.NAME, "Remover");
            putValue(Action.SHORT_DESCRIPTION, "Remover componentes selecionados");
            putValue(Action.SMALL_ICON, AppUiIcons.REMOVE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeSelectedCells();
        }
    }

    private class ActionZoomIn extends AbstractAction {
        public ActionZoomIn() {
            putValue(Action.NAME, "Aumentar Zoom");
            putValue(Action.SHORT_DESCRIPTION, "Aumentar Zoom");
            putValue(Action.SMALL_ICON, AppUiIcons.ZOOM_IN);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            graphComponent.zoomIn();
        }
    }

    private class ActionZoomOut extends AbstractAction {
        public ActionZoomOut() {
            putValue(Action.NAME, "Diminuir Zoom");
            putValue(Action.SHORT_DESCRIPTION, "Diminuir Zoom");
            putValue(Action.SMALL_ICON, AppUiIcons.ZOOM_OUT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            graphComponent.zoomOut();
        }
    }

    private class ActionZoomActual extends AbstractAction {
        public ActionZoomActual() {
            putValue(Action.NAME, "Zoom 100%");
            putValue(Action.SHORT_DESCRIPTION, "Zoom 100%");
            putValue(Action.SMALL_ICON, AppUiIcons.ZOOM_ACTUAL);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            graphComponent.zoomActual();
        }
    }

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
     * One instance per spec listed in the add-component menu. It creates a cell that holds only
     * the spec; the DataStep is built when the cell is first selected.
     */
    private class ActionAddDataStepCell extends AbstractAction {
        private Spec spec;

        public ActionAddDataStepCell(Spec spec) {
            this.spec = spec;
            putValue(Action.NAME, spec.getName());
            putValue(Action.SHORT_DESCRIPTION, spec.getName());
            putValue(Action.SMALL_ICON, spec.getDefaultSmallIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addDataStepCell(spec);
        }
    }

    /**
     * Menu action that sets the link's source qualifier. It then pushes the new label through the
     * graph model so the edge text is updated and repainted.
     */
    private class ActionSetSourceQualifier extends AbstractAction {
        private DataLinkCell dataLinkCell;
        private Enum qualifier;

        public ActionSetSourceQualifier(DataLinkCell dataLinkCell, Enum qualifier) {
            this.dataLinkCell = dataLinkCell;
            this.qualifier = qualifier;
            putValue(Action.NAME, qualifier.toString());
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            dataLinkCell.getDataLink().setSourceQualifier(qualifier);
            // Setting the value through the model, not on the cell directly, makes the graph fire
            // a change and redraw the edge label from formatValue.
            graph.getModel().setValue(dataLinkCell, dataLinkCell.formatValue());
        }
    }

    /**
     * Same as the source qualifier action, but for the target end of the link.
     */
    private class ActionSetTargetQualifier extends AbstractAction {
        private DataLinkCell dataLinkCell;
        private Enum qualifier;

        public ActionSetTargetQualifier(DataLinkCell dataLinkCell, Enum qualifier) {
            this.dataLinkCell = dataLinkCell;
            this.qualifier = qualifier;
            putValue(Action.NAME, qualifier.toString());
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            dataLinkCell.getDataLink().setTargetQualifier(qualifier);
            graph.getModel().setValue(dataLinkCell, dataLinkCell.formatValue());
        }
    }

    private class ActionCopyComponent extends AbstractAction {
        public ActionCopyComponent() {
            putValue(Action.NAME, "Criar cópia...");
            putValue(Action.SHORT_DESCRIPTION, "Criar cópia...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            copySelectedComponent();
        }
    }

    private class ActionListDataStepOutputFields extends AbstractAction {
        public ActionListDataStepOutputFields() {
            putValue(Action.NAME, "Listar campos de saída...");
            putValue(Action.SHORT_DESCRIPTION, "Listar campos de saída...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            listDataStepOutputFields();
        }
    }

    /**
     * Wraps the context given to setModelContext and delegates every call to it. The only extra
     * work is in notifyNodeAdded, which first mirrors the added node into the diagram.
     */
    private class DataFlowModelContext implements ModelContext {
        private ModelContext modelContext;

        public DataFlowModelContext(ModelContext modelContext) {
            this.modelContext = modelContext;
        }

        @Override
        public ModelInfo getModelInfo() {
            return modelContext.getModelInfo();
        }

        @Override
        public Model getModel() {
            return modelContext.getModel();
        }

        @Override
        public boolean needsModelUpdate() {
            return modelContext.needsModelUpdate();
        }

        @Override
        public EngineService getEngineService() {
            return modelContext.getEngineService();
        }

        @Override
        public EnginePermissionsInfo getPermissionsInfo() {
            return modelContext.getPermissionsInfo();
        }

        @Override
        public boolean isEmbeddedEngine() {
            return modelContext.isEmbeddedEngine();
        }

        @Override
        public void notifyNodeAdded(Node addedNode) {
            // A step added from outside gets a cell at its stored position with status CLEAR. It
            // is also put in the map, so later links and status updates can find it.
            if (addedNode instanceof DataStep) {
                // node is a DataStep
                DataStep dataStep = (DataStep) addedNode;

                // create diagram cell correspondent to this data step and
                // insert it into diagram
                graph.getModel().beginUpdate();
                try {
                    DataStepStatus status = DataStepStatus.CLEAR;
                    DataStepCell cell = new DataStepCell(
                            dataStep.getPositionX(), dataStep.getPositionY(),
                            dataStep, status);
                    graph.addCell(cell);

                    // insert data step cell into map
                    dataStepCellsMap.put(dataStep.getId(), cell);
                } finally {
                    graph.getModel().endUpdate();
                }
            } else if (addedNode instanceof DataLink) {
                // node is a DataLink
                DataLink dataLink = (DataLink) addedNode;

                // create diagram cell correspondent to this data link and
                // insert it into diagram
                graph.getModel().beginUpdate();
                try {
                    // A link that lacks a source or target step gets no edge, but it is still
                    // forwarded to the wrapped context below.
                    if (dataLink.getSourceStep() != null
                            && dataLink.getTargetStep() != null) {
                        // Both endpoint cells are looked up by step id, so the steps must already
                        // have been added to the map.
                        DataStepCell sourceCell = dataStepCellsMap
                                .get(dataLink.getSourceStep().getId());
                        DataStepCell targetCell = dataStepCellsMap
                                .get(dataLink.getTargetStep().getId());
                        DataLinkCell linkCell = new DataLinkCell(dataLink);
                        graph.addEdge(linkCell, null, sourceCell, targetCell,
                                null);
                        // Sending the new edge to the back draws it underneath the step cells it
                        // connects.
                        graph.orderCells(true,
                                new Object[] { linkCell });
                    }
                } finally {
                    graph.getModel().endUpdate();
                }
            }

            // notify parent model context
            modelContext.notifyNodeAdded(addedNode);
        }

        @Override
        public void updateModel() throws AppException {
            modelContext.updateModel();
        }

        @Override
        public void navigateTo(Node node) {
            modelContext.navigateTo(node);
        }

        @Override
        public NodeDetailsPanelManager getPanelManager() {
            return modelContext.getPanelManager();
        }

        @Override
        public CacheProvider getCacheProvider() {
            return modelContext.getCacheProvider();
        }

        @Override
        public void changeModelStorage() {
            modelContext.changeModelStorage();
        }
    }

    /**
     * Only the static layout and menus are built here. The graph and its listeners do not exist
     * until setNode calls initDiagram.
     */
    public DataFlowEditorPanel() {
        initComponents();

        // configure the split panes
        GuiBuilder.configureSplitPane(jSplitPaneDiagram);
        GuiBuilder.configureSplitPane(jSplitPaneTopDown);

        // create data flow palette
        palette = new DataFlowPalette();
        // The palette sits to the right of the diagram. initDiagram later puts the graph component
        // on the left side of the same split pane.
        jSplitPaneDiagram.setRightComponent(palette);

        // create actions and popup menus
        initActionsAndPopupMenus();

        // set the clicked location to null
        clickedLocation = null;
    }

    /**
     * The cast requires a DataFlow. Each call builds a completely new graph, cell map and listener
     * set for that flow, then shows the flow edit panel because nothing is selected yet.
     */
    @Override
    public void setNode(Node node) {
        // store reference to node
        dataFlow = (DataFlow) node;

        // create data flow diagram
        initDiagram();

        // configure edit panel and embed it into data flow panel
        dataFlowEditPanel.setNode(dataFlow);
        jPanelEdit.removeAll();
        jPanelEdit.add(dataFlowEditPanel);

        // adjust full screen setting
        if (isFullScreen()) {
            // The toggle button is unselected first so that it agrees with the restored layout,
            // since setFullScreen does not touch the button.
            toggleButtonFullScreen.setSelected(false);
            setFullScreen(false);
        }

        // configure action enabled states
        configureActionEnabledStates();
    }

    @Override
    public Node getNode() {
        return dataFlow;
    }

    /**
     * The superclass stores the wrapper, so getModelContext() in this panel returns
     * DataFlowModelContext and node additions reach the diagram. The flow edit panel receives the
     * context exactly as it was passed in.
     */
    @Override
    public void setModelContext(ModelContext modelContext) {
        super.setModelContext(new DataFlowModelContext(modelContext));

        // create and configure the edit panel
        dataFlowEditPanel = new DataFlowEditPanel();
        dataFlowEditPanel.setModelContext(modelContext);
    }

    /**
     * Prepares this panel and then the embedded flow edit panel. Step edit panels are prepared
     * separately when they are selected.
     */
    @Override
    public void prepare() {
        super.prepare();
        dataFlowEditPanel.prepare();
    }

    /**
     * Each action instance is shared between the toolbar and one or more popup menus, so enabling
     * or disabling it affects every place it appears. The items added here to popupMenuDataLink
     * are thrown away, because configurePopupMenuDataLink rebuilds that menu each time it is
     * shown.
     */
    private void initActionsAndPopupMenus() {
        // create popup menus
        popupMenuDataFlow = new JPopupMenu();
        popupMenuDataLink = new JPopupMenu();
        popupMenuDataStep = new JPopupMenu();
        popupMenuMultiSelection = new JPopupMenu();

        // create actions and add them to menus and toolbar
        actionRunDataFlow = new ActionRunDataFlow();
        jToolBar.add(GuiBuilder.createToolBarButton(actionRunDataFlow, false));
        menuItemLoadComponent = new JMenuItem(actionRunDataFlow);
        popupMenuDataStep.add(menuItemLoadComponent);
        popupMenuDataFlow.add(createAddComponentsMenu());
        actionSelectAll = new ActionSelectAll();
        popupMenuDataFlow.add(actionSelectAll);
        actionCopyComponent = new ActionCopyComponent();
        popupMenuDataStep.add(actionCopyComponent);
        actionListDataStepOutputFields = new ActionListDataStepOutputFields();
        popupMenuDataStep.add(actionListDataStepOutputFields);
        popupMenuDataStep.addSeparator();
        actionRemoveSelectedIntermediateData = new ActionRemoveSelectedIntermediateData();
        popupMenuDataStep.add(actionRemoveSelectedIntermediateData);
        popupMenuMultiSelection.add(actionRemoveSelectedIntermediateData);
        popupMenuDataStep.addSeparator();
        popupMenuMultiSelection.addSeparator();
        actionRemoveSelectedCells = new ActionRemoveSelectedCells();
        popupMenuDataLink.add(actionRemoveSelectedCells);
        popupMenuDataStep.add(actionRemoveSelectedCells);
        popupMenuMultiSelection.add(actionRemoveSelectedCells);
        actionRemoveAllIntermediateData = new ActionRemoveAllIntermediateData();
        popupMenuDataFlow.add(actionRemoveAllIntermediateData);
        jToolBar.addSeparator();
        popupMenuDataFlow.addSeparator();
        actionZoomIn = new ActionZoomIn();
        jToolBar.add(actionZoomIn);
        popupMenuDataFlow.add(actionZoomIn);
        actionZoomOut = new ActionZoomOut();
        jToolBar.add(actionZoomOut);
        popupMenuDataFlow.add(actionZoomOut);
        actionZoomActual = new ActionZoomActual();
        jToolBar.add(actionZoomActual);
        popupMenuDataFlow.add(actionZoomActual);
        ActionToggleFullScreen actionToggleFullScreen = new ActionToggleFullScreen();
        toggleButtonFullScreen = GuiBuilder.createToolBarToggleButton(
                actionToggleFullScreen, false);
        jToolBar.addSeparator();
        jToolBar.add(toggleButtonFullScreen);

        // configure tool bar
        GuiBuilder.configureToolBar(jToolBar);
    }

    /**
     * Builds one submenu per editable child spec group of DataFlow, skipping the group with an
     * empty key. Specs with a deprecated main class are left out unless the configuration asks to
     * show them. A group is added only if it still has entries after filtering.
     */
    private JMenu createAddComponentsMenu() {
        try {
            boolean showDeprecatedNodes = AppUiConfig.isShowDeprecatedNodes();
            JMenu menuAddComponents = new JMenu("Adicionar componente");
            Spec dataFlowSpec = SpecRegistry.get(DataFlow.class);
            for (String group : dataFlowSpec.getEditableChildSpecGroups()) {
                if (!group.isEmpty()) {
                    String groupName = dataFlowSpec.getGroupName(group);
                    JMenu menuGroup = new JMenu(groupName);
                    for (Spec spec : dataFlowSpec.getEditableChildSpecs(group)) {
                        if (spec.isMainClassDeprecated()
                                && !showDeprecatedNodes) {
                            continue;
                        }
                        ActionAddDataStepCell actionAddDataStepCell = new ActionAddDataStepCell(
                                spec);
                        menuGroup.add(actionAddDataStepCell);
                    }
                    if (menuGroup.getMenuComponentCount() > 0) {
                        menuAddComponents.add(menuGroup);
                    }
                }
            }
            return menuAddComponents;
        } catch (Exception ex) {
            // On any failure the error is shown and null is returned in place of the menu.
            GuiHelper.showError(this,
                    "Erro na criação do submenu de adição de componentes.", ex);
            return null;
        }
    }

    /**
     * getSelectionCell gives the first selected cell, so a multi-selection that starts with a step
     * cell also enables the run action. runDataFlow checks the selection count again before doing
     * anything.
     */
    private void configureActionEnabledStates() {
        // configure action states
        if (graph.getSelectionCell() instanceof DataStepCell) {
            actionRunDataFlow.setEnabled(true);
        } else {
            actionRunDataFlow.setEnabled(false);
        }
    }

    /**
     * Builds the graph for dataFlow and registers its listeners: selection drives the edit area,
     * removal and moves update the flow, and mouse events record click points and open popups. It
     * then asks the engine which steps hold data, creates one cell per step and one edge per
     * complete link inside a single model update, and sets up the status and editing listeners and
     * the delete keys.
     */
    private void initDiagram() {
        // create diagram
        graph = new DataFlowGraph();
        graphComponent = new DataFlowGraphComponent(graph);
        // Swing shows tooltips only for components registered with the shared ToolTipManager, so
        // cell tooltips need this call.
        ToolTipManager.sharedInstance().registerComponent(graphComponent);
        GuiBuilder.configureScrollPane(graphComponent, 10);

        // add listeners to graph
        graph.getSelectionModel().addListener(mxEvent.CHANGE,
                new mxIEventListener() {
                    @Override
                    public void invoke(Object source, mxEventObject evt) {
                        try {
                            // clear editing data step cell
                            clearEditingDataStepCell();

                            // remove compromized intermediate data
                            removeCompromizedIntermediateData();

                            if (graph.getSelectionCount() == 1) {
                                Object selectedCell = graph.getSelectionCell();
                                if (selectedCell instanceof DataStepCell) {
                                    DataStepCell selectedDataStepCell = (DataStepCell) selectedCell;

                                    jPanelEdit.removeAll();

                                    // A cell created from the palette or the add menu holds only a
                                    // spec. Its DataStep is built here on first selection, with
                                    // the next default child name and the cell's position. The
                                    // geometry is truncated by the int cast, so x 37.9 becomes 37.
                                    if (selectedDataStepCell.getDataStep() == null) {
                                        // the selected cell does not yet have
                                        // a data step

                                        try {
                                            // create a new data step based on
                                            // the cell spec
                                            DataStep dataStep = (DataStep) NodeBuilder
                                                    .createDefaultInstance(selectedDataStepCell
                                                            .getSpec());
                                            dataStep.setName(NodeUtil
                                                    .getNextChildDefaultName(
                                                            dataFlow,
                                                            selectedDataStepCell
                                                                    .getSpec()));
                                            dataStep.setPositionX((int) selectedDataStepCell
                                                    .getGeometry().getX());
                                            dataStep.setPositionY((int) selectedDataStepCell
                                                    .getGeometry().getY());

                                            // add new data step to data flow
                                            dataFlow
                                                    .getChildren()
                                                    .add(dataStep);

                                            // link new data step to the cell
                                            selectedDataStepCell
                                                    .setDataStep(dataStep);
                                            selectedDataStepCell.setValue(dataStep
                                                    .getName());

                                            // store the relationship between
                                            // data step and cell
                                            dataStepCellsMap.put(
                                                    dataStep.getId(),
                                                    selectedDataStepCell);

                                            // update cell
                                            graph.getModel().beginUpdate();
                                            graph.getModel().setValue(
                                                    selectedDataStepCell,
                                                    dataStep.getName());
                                            graph.getModel().endUpdate();

                                        } catch (Exception ex) {
                                            GuiHelper.showError(
                                                    DataFlowEditorPanel.this,
                                                    ex);
                                        }
                                    }

                                    // get the data step edit panel for the
                                    // selected data step cell
                                    DataStepEditPanel editPanel = selectedDataStepCell
                                            .getEditPanel();
                                    if (editPanel == null) {
                                        // create the edit panel
                                        editPanel = new DataStepEditPanel(
                                                selectedDataStepCell
                                                        .getDataStep(),
                                                getModelContext(),
                                                dataStepStatusListener);
                                        selectedDataStepCell
                                                .setEditPanel(editPanel);
                                    }

                                    // make the data tab available if the status
                                    // is DATA
                                    if (selectedDataStepCell.getStatus() == DataStepStatus.DATA) {
                                        editPanel.setOutputDataVisible(true);
                                    } else {
                                        editPanel.setOutputDataVisible(false);
                                    }

                                    // prepare edit panel to be displayed
                                    editPanel.prepare();

                                    // add data step edit panel to edit panel
                                    // container
                                    jPanelEdit.add(editPanel);

                                    // start listening to this data step
                                    editingDataStepCell = selectedDataStepCell;
                                    editingDataStepCell.getDataStep()
                                            .addNodeListener(
                                                    editingDataStepListener);

                                    // set the online help to the selected data
                                    // step
                                    OnlineHelp.setRootID("node_"
                                            + selectedDataStepCell
                                            .getDataStep().getSpec()
                                            .getId());
                                } else if (selectedCell instanceof DataLinkCell) {
                                    jPanelEdit.removeAll();

                                    DataLinkCell dataLinkCell = (DataLinkCell) selectedCell;
                                    // An edge the user has just drawn has no DataLink. One is
                                    // created here from the steps of its two end cells, and both
                                    // ends must be step cells.
                                    if (dataLinkCell.getDataLink() == null) {
                                        // the data link cell has not a
                                        // corresponding data link

                                        DataStep sourceDataStep = null;
                                        DataStep targetDataStep = null;

                                        // get source data step cell
                                        if (!(dataLinkCell.getSource() instanceof DataStepCell)) {
                                            // For an invalid end the listener shows an error and
                                            // returns at once, skipping the revalidation, repaint
                                            // and action-state update further down.
                                            GuiHelper
                                                    .showError(
                                                            DataFlowEditorPanel.this,
                                                            "Invalid edge source cell.");
                                            return;
                                        }
                                        DataStepCell sourceCell = (DataStepCell) dataLinkCell
                                                .getSource();
                                        sourceDataStep = sourceCell
                                                .getDataStep();

                                        // get target data step cell
                                        if (!(dataLinkCell.getTarget() instanceof DataStepCell)) {
                                            GuiHelper
                                                    .showError(
                                                            DataFlowEditorPanel.this,
                                                            "Invalid edge target cell.");
                                            return;
                                        }
                                        DataStepCell targetCell = (DataStepCell) dataLinkCell
                                                .getTarget();
                                        targetDataStep = targetCell
                                                .getDataStep();

                                        // create the new data link
                                        DataLink dataLink = DataLink
                                                .createInstance(
                                                        sourceDataStep,
                                                        targetDataStep);

                                        // add new data link to data flow
                                        dataFlow.getLinks().add(dataLink);
                                        dataLinkCell.setDataLink(dataLink);
                                        // The edge label is set through the model so that the
                                        // qualifier text produced by formatValue appears, and the
                                        // edge is then sent behind the step cells.
                                        graph.getModel().setValue(
                                                dataLinkCell,
                                                dataLinkCell.formatValue());
                                        graph.orderCells(true,
                                                new Object[] { dataLinkCell });
                                    }

                                    // set the online help to the selected data
                                    // link
                                    OnlineHelp.setRootID("node_"
                                            + dataLinkCell.getDataLink()
                                            .getSpec().getId());
                                }
                            } else if (graph.getSelectionCount() > 1) {
                                // With several cells selected, no edit panel is shown and the help
                                // root is set to "blank".
                                jPanelEdit.removeAll();
                                OnlineHelp.setRootID("blank");
                            } else {
                                // remove all components from the edit panel
                                // container
                                jPanelEdit.removeAll();

                                // add data flow edit panel to the edit panel
                                // container
                                jPanelEdit.add(dataFlowEditPanel);

                                // set the online help to the data flow
                                OnlineHelp.setRootID("node_"
                                        + dataFlow.getSpec().getId());
                            }

                            // validate and repaint edit panel
                            jPanelEdit.validate();
                            jPanelEdit.repaint();
                            graphComponent.repaint();

                            // configure action enabled states
                            configureActionEnabledStates();
                        } catch (Exception ex) {
                            // Clearing the selection fires this listener again with nothing
                            // selected, which falls back to the flow edit panel.
                            GuiHelper
                                    .showError(DataFlowEditorPanel.this,
                                            "Erro na seleção de componentes.",
                                            ex);
                            graph.clearSelection();
                        }
                    }
                });
        // Keeps the flow, the cell map and the set of cleared steps in step with cells removed
        // from the diagram. This includes edges removed along with a step cell. The "cells"
        // property may be absent, in which case nothing changes.
        graph.addListener(mxEvent.CELLS_REMOVED, new mxIEventListener() {
            @Override
            public void invoke(Object source, mxEventObject evt) {
                try {
                    Object[] removedCells = (Object[]) evt
                            .getProperty("cells");
                    if (removedCells != null) {
                        for (Object cell : removedCells) {
                            if (cell instanceof DataStepCell) {
                                // the cell is a DataStepCell
                                DataStepCell dataStepCell = (DataStepCell) cell;

                                // remove data step from data flow
                                dataFlow.getSteps().remove(
                                        dataStepCell.getDataStep());

                                // remove it from the map
                                dataStepCellsMap.remove(dataStepCell
                                        .getDataStep().getId());

                                // remove it from the list of compromized
                                // intermediate data
                                intermediateDataRemovedDataSteps
                                        .remove(dataStepCell.getDataStep());
                            } else if (cell instanceof DataLinkCell) {
                                // the cell is a DataLinkCell
                                DataLinkCell dataLinkCell = (DataLinkCell) cell;

                                // remove data link from data flow
                                dataFlow.getLinks().remove(
                                        dataLinkCell.getDataLink());
                            }
                        }
                    }
                } catch (Exception ex) {
                    GuiHelper.showError(DataFlowEditorPanel.this,
                            "Erro na remoção de componentes.", ex);
                }
            }
        });
        // Copies each moved step cell's geometry back into its DataStep, with fractions truncated
        // by the int cast. Cells whose step has not been created yet are skipped.
        graph.addListener(mxEvent.CELLS_MOVED, new mxIEventListener() {
            @Override
            public void invoke(Object source, mxEventObject evt) {
                try {
                    Object[] movedCells = (Object[]) evt.getProperty("cells");
                    if (movedCells != null) {
                        for (Object cell : movedCells) {
                            if (cell instanceof DataStepCell) {
                                // the cell is a DataStepCell
                                DataStepCell dataStepCell = (DataStepCell) cell;
                                // update data step position according to new
                                // cell location
                                if (dataStepCell.getDataStep() != null) {
                                    dataStepCell.getDataStep().setPositionX(
                                            (int) dataStepCell.getGeometry()
                                                    .getX());
                                    dataStepCell.getDataStep().setPositionY(
                                            (int) dataStepCell.getGeometry()
                                                    .getY());
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    GuiHelper.showError(DataFlowEditorPanel.this,
                            "Erro na movimentação de componentes.", ex);
                }
            }
        });
        // Both press and release are checked because Swing reports the popup trigger on press on
        // some platforms and on release on others. Every event also records the point for the
        // add-component menu.
        graphComponent.getGraphControl().addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        clickedLocation = e.getPoint();
                        if (e.isPopupTrigger()) {
                            showPopupMenu(e);
                        }
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                        clickedLocation = e.getPoint();
                        if (e.isPopupTrigger()) {
                            showPopupMenu(e);
                        }
                    }
                });

        // get the set of data step ids with associated data
        Set<String> dataStepIdsWithData = new HashSet<String>();
        try {
            GetDataFlowRuntimeDetailsOperation operation = new GetDataFlowRuntimeDetailsOperation(
                    getModelContext().getModel().getId(), dataFlow.getId());
            GetDataFlowRuntimeDetailsResult result = (GetDataFlowRuntimeDetailsResult) getModelContext()
                    .getEngineService().executeOperation(operation);
            if (result != null) {
                dataStepIdsWithData.addAll(result.getDataStepIdsWithData());
            }
        } catch (Exception ex) {
            GuiHelper
                    .showError(
                            this,
                            "Erro na obtenção de informações sobre os dados do Fluxo de Dados.",
                            ex);
        }

        // create editor for data flow
        dataStepCellsMap = new HashMap<String, DataStepCell>();
        graph.getModel().beginUpdate();
        try {
            for (DataStep dataStep : dataFlow.getSteps()) {
                // create data step cell
                DataStepStatus status = DataStepStatus.CLEAR;
                if (dataStepIdsWithData.contains(dataStep.getId())) {
                    status = DataStepStatus.DATA;
                }
                DataStepCell cell = new DataStepCell(dataStep.getPositionX(),
                        dataStep.getPositionY(), dataStep, status);

                // add data step cell to the diagram
                graph.addCell(cell);

                // insert data step cell into map
                dataStepCellsMap.put(dataStep.getId(), cell);
            }

            // workaround for data flow with invalid data links
            ListMap<DataLink> invalidDataLinks = null;

            for (DataLink dataLink : dataFlow.getLinks()) {
                if (dataLink.getSourceStep() != null
                        && dataLink.getTargetStep() != null) {
                    DataStepCell sourceCell = dataStepCellsMap.get(dataLink
                            .getSourceStep().getId());
                    DataStepCell targetCell = dataStepCellsMap.get(dataLink
                            .getTargetStep().getId());
                    DataLinkCell linkCell = new DataLinkCell(dataLink);
                    graph.addEdge(linkCell, null, sourceCell, targetCell, null);
                    graph.orderCells(true, new Object[] { linkCell });
                } else {
                    if (invalidDataLinks == null) {
                        invalidDataLinks = new ArrayListMap<DataLink>();
                    }
                    invalidDataLinks.add(dataLink);
                }
            }
            if ((invalidDataLinks != null)
                    && GuiHelper
                            .showConfirmation(
                                    this,
                                    "Este Fluxo de Dados possui conexões inválidas de componentes.\n"
                                            + "Deseja removê-las para corrigir o problema?")) {
                for (DataLink invalidDataLink : invalidDataLinks) {
                    dataFlow.getLinks().remove(invalidDataLink);
                }
            }
        } finally {
            // Closing the update in finally restores the model's update level even if building the
            // cells throws.
            graph.getModel().endUpdate();
        }

        // display the diagram in the editor panel
        jSplitPaneDiagram.setLeftComponent(graphComponent);

        // enable rubber band selection
        new mxRubberband(graphComponent);

        // create objects to handle data step state changes
        dataStepStatusListener = new DataStepStatusListener() {
            @Override
            public void updateStatus(DataStep dataStep, DataStepStatus status) {
                DataStepCell cell = dataStepCellsMap.get(dataStep.getId());
                if (cell != null) {
                    // set cell status to the provided one
                    graph.setCellStatus(status, new Object[] { cell });
                } else {
                    logger.warning("Tried to update an invalid DataStepCell status.");
                }
            }
        };
        editingDataStepCell = null;
        intermediateDataRemovedDataSteps = new HashSet<DataStep>();
        // Decides from each event whether the editing step's data is still valid. A property
        // change to name, positionX or positionY keeps the data. Any other property, any other
        // event type, or an event whose node is not a DataStep clears it. For example, renaming
        // only relabels the cell, while changing any other property removes its engine data.
        editingDataStepListener = new NodeListener() {
            @Override
            public void changed(NodeEvent e) {
                // if any change other than name or position occurs to the
                // editing data step then we need to remove intermediate data
                // after processing this event
                if (e.getNode() instanceof DataStep) {
                    if (e.getType() == NodeEvent.NodeEventType.PROPERTY_CHANGED) {
                        if (!((e.getPropertyEvent().getProperty().getId()
                                .equals("name"))
                                || (e.getPropertyEvent().getProperty().getId()
                                .equals("positionX")) || (e
                                .getPropertyEvent().getProperty().getId()
                                .equals("positionY")))) {
                            removeIntermediateData();
                        }
                    } else {
                        removeIntermediateData();
                    }
                } else {
                    removeIntermediateData();
                }

                // check for name change
                if ((e.getNode() instanceof DataStep)
                        && e.isPropertyChanged("name")) {
                    // get reference to the changed data step
                    DataStep changedDataStep = (DataStep) e.getNode();

                    // get the cell that correspond to the data step that was
                    // changed
                    DataStepCell cell = dataStepCellsMap.get(changedDataStep.getId());
                    if (cell != null) {
                        // change cell display value
                        graph.getModel().beginUpdate();
                        graph.getModel().setValue(cell, changedDataStep.getName());
                        graph.getModel().endUpdate();

                        // refresh the subtitle of the data step panel that this
                        // data step corresponds to
                        if (cell.getEditPanel() != null) {
                            cell.getEditPanel().refreshSubtitle();
                        }
                    }
                }
            }

            // remove intermediate data related to the editing data step
            private void removeIntermediateData() {
                try {
                    if (editingDataStepCell != null) {
                        intermediateDataRemovedDataSteps
                                .add(editingDataStepCell.getDataStep());
                        removeDataStepCellIntermediateData(editingDataStepCell);
                    }
                } catch (Exception ex) {
                    GuiHelper
                            .showError(
                                    DataFlowEditorPanel.this,
                                    "Erro na atualização do status do componente.",
                                    ex);
                }
            }
        };
        
        // define keystroke for deletion
        KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
                0);
        graphComponent.getInputMap().put(deleteKeyStroke, "Delete");
        graphComponent.getActionMap().put("Delete", actionRemoveSelectedCells);
        
        // backspace also triggers deletion
        KeyStroke backspaceKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
        graphComponent.getInputMap().put(backspaceKeyStroke, "Delete");
    }

    /**
     * Chooses a popup from the current selection: the flow menu when nothing is selected, the step
     * or link menu for a single cell, and the multi-selection menu otherwise. A single selection
     * that is neither kind of cell shows nothing.
     */
    private void showPopupMenu(MouseEvent e) {
        if (graph.getSelectionCount() == 0) {
            // data flow pop up menu
            popupMenuDataFlow.show(e.getComponent(), e.getX(), e.getY());
        } else if (graph.getSelectionCount() == 1) {
            if (graph.getSelectionCell() instanceof DataStepCell) {
                // data step pop up menu
                popupMenuDataStep.show(e.getComponent(), e.getX(), e.getY());
            } else if (graph.getSelectionCell() instanceof DataLinkCell) {
                // data link pop up menu
                DataLinkCell dataLinkCell = (DataLinkCell) graph
                        .getSelectionCell();
                configurePopupMenuDataLink(dataLinkCell);
                popupMenuDataLink.show(e.getComponent(), e.getX(), e.getY());
            }
        } else {
            // multi selection pop up menu
            popupMenuMultiSelection.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Rebuilds the link menu from the link's possible qualifiers, with a radio item for each one.
     * An item is preselected when it is the current qualifier. The separator appears only if at
     * least one qualifier submenu was added. For example, no source qualifiers and two target
     * qualifiers give only the input submenu, a separator and the remove item.
     */
    private void configurePopupMenuDataLink(DataLinkCell dataLinkCell) {
        // clear the menu
        popupMenuDataLink.removeAll();

        // get the data link
        DataLink dataLink = dataLinkCell.getDataLink();

        // configure source qualifier menu items
        List<Enum> sourceQualifiers = dataLink.getPossibleSourceQualifiers();
        if (!sourceQualifiers.isEmpty()) {
            JMenu menuSourceQualifiers = new JMenu("Saída");
            for (Enum qualifier : sourceQualifiers) {
                JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(
                        new ActionSetSourceQualifier(dataLinkCell, qualifier));
                if (qualifier == dataLink.getSourceQualifier()) {
                    menuItem.setSelected(true);
                }
                menuSourceQualifiers.add(menuItem);
            }
            popupMenuDataLink.add(menuSourceQualifiers);
        }

        // configure target qualifier menu items
        List<Enum> targetQualifiers = dataLink.getPossibleTargetQualifiers();
        if (!targetQualifiers.isEmpty()) {
            JMenu menuTargetQualifiers = new JMenu("Entrada");
            for (Enum qualifier : targetQualifiers) {
                JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(
                        new ActionSetTargetQualifier(dataLinkCell, qualifier));
                if (qualifier == dataLink.getTargetQualifier()) {
                    menuItem.setSelected(true);
                }
                menuTargetQualifiers.add(menuItem);
            }
            popupMenuDataLink.add(menuTargetQualifiers);
        }

        // configure delete menu item
        if (!(sourceQualifiers.isEmpty() && targetQualifiers.isEmpty())) {
            popupMenuDataLink.addSeparator();
        }
        popupMenuDataLink.add(actionRemoveSelectedCells);
    }

    /**
     * Asks the engine which steps hold data and splits all cells into DATA and CLEAR. A null
     * result sets everything to CLEAR. Afterwards a single selected step that has data gets its
     * output tab shown; a tab that is already shown is never hidden here.
     */
    private void refreshDataStepCellsStatus() {
        try {
            GetDataFlowRuntimeDetailsOperation operation = new GetDataFlowRuntimeDetailsOperation(
                    getModelContext().getModel().getId(), dataFlow.getId());
            GetDataFlowRuntimeDetailsResult result = (GetDataFlowRuntimeDetailsResult) getModelContext()
                    .getEngineService().executeOperation(operation);
            List<DataStepCell> dataCells = new ArrayList<DataStepCell>();
            List<DataStepCell> nonDataCells = new ArrayList<DataStepCell>();
            if (result != null) {
                for (DataStepCell cell : dataStepCellsMap.values()) {
                    if (result.getDataStepIdsWithData().contains(
                            cell.getDataStep().getId())) {
                        dataCells.add(cell);
                    } else {
                        nonDataCells.add(cell);
                    }
                }
            } else {
                nonDataCells.addAll(dataStepCellsMap.values());
            }
            if (!dataCells.isEmpty()) {
                graph.setCellStatus(DataStepStatus.DATA, dataCells.toArray());
            }
            if (!nonDataCells.isEmpty()) {
                graph.setCellStatus(DataStepStatus.CLEAR, nonDataCells.toArray());
            }
            if (graph.getSelectionCount() == 1
                    && graph.getSelectionCell() instanceof DataStepCell) {
                DataStepCell dataStepCell = (DataStepCell) graph
                        .getSelectionCell();
                if (dataStepCell.getStatus() == DataStepStatus.DATA) {
                    dataStepCell.getEditPanel().setOutputDataVisible(true);
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this,
                    "Erro na atualização dos status dos componentes.", ex);
        }
    }

    /**
     * Checks the local cell statuses first, so the engine is called only when some step has data
     * and the user confirms. The operation targets the whole flow, not a list of steps, and
     * statuses are then read back from the engine.
     */
    private void removeAllIntermediateData() {
        // check whether there are data steps with data to remove
        boolean hasIntermediateData = false;
        for (DataStepCell cell : dataStepCellsMap.values()) {
            if (cell.getStatus() == DataStepStatus.DATA) {
                hasIntermediateData = true;
                break;
            }
        }
        if (!hasIntermediateData) {
            GuiHelper.showWarning(this,
                    "Nenhum dado intermediário para remover.");
        } else if (GuiHelper.showConfirmation(this,
                "Confirma a remoção de todos os dados intermediários?")) {
            try {
                RemoveIntermediateDataOperation operation = new RemoveIntermediateDataOperation(
                        getModelContext().getModel().getId(), dataFlow.getId());
                getModelContext().getEngineService().executeOperation(
                        operation);
                refreshDataStepCellsStatus();
            } catch (Exception ex) {
                GuiHelper.showError(this,
                        "Erro na remoção dos dados intermediários.", ex);
            }
        }
    }

    /**
     * Sends the engine only the selected step cells whose status is DATA. Link cells and steps
     * without data are ignored, and the user is warned if nothing remains.
     */
    private void removeSelectedIntermediateData() {
        try {
            // get data steps with data related to the selected cells
            List<DataStep> selectedDataStepsWithData = new ArrayList<DataStep>();
            for (Object cell : graph.getSelectionCells()) {
                if (cell instanceof DataStepCell) {
                    DataStepCell dataStepCell = (DataStepCell) cell;
                    if (dataStepCell.getStatus() == DataStepStatus.DATA) {
                        selectedDataStepsWithData.add(dataStepCell.getDataStep());
                    }
                }
            }

            if (selectedDataStepsWithData.isEmpty()) {
                GuiHelper.showWarning(this,
                        "Nenhum dado intermediário para remover.");
                return;
            }

            RemoveIntermediateDataOperation operation = new RemoveIntermediateDataOperation(
                    getModelContext().getModel().getId(), dataFlow.getId(),
                    selectedDataStepsWithData);
            getModelContext().getEngineService().executeOperation(operation);

            // if currently editing the selected data step, then must call
            // setOutputDataVisible setting it to false
            if (editingDataStepCell != null
                    && editingDataStepCell.getEditPanel() != null
                    && editingDataStepCell.getEditPanel()
                    .isOutputDataVisible()) {
                editingDataStepCell.getEditPanel().setOutputDataVisible(false);
            }

            refreshDataStepCellsStatus();
        } catch (Exception ex) {
            GuiHelper.showError(this,
                    "Erro na remoção dos dados intermediários.", ex);
        }
    }

    // removes those intermediate data that have been compromized
    private void removeCompromizedIntermediateData() {
        // check if there are data steps that had their intermediate data
        // compromized that should be removed
        if (!intermediateDataRemovedDataSteps.isEmpty()) {
            try {
                // get data step cells with intermediate data that should be
                // removed because they have as ancestor a data step that had
                // its intermediate data removed
                Set<DataStepCell> compromizedDataStepCells = new HashSet<DataStepCell>();
                for (DataStep modifiedDataStep : intermediateDataRemovedDataSteps) {
                    for (DataStep outputDataStep : dataFlow
                            .getOutputSteps(modifiedDataStep)) {
                        getCompromizedDataStepCellsWithIntermediateData(
                                outputDataStep, compromizedDataStepCells);
                    }
                }

                if (!compromizedDataStepCells.isEmpty()) {
                    // close compromized data step output data visualization
                    // panels
                    for (DataStepCell compromizedCell : compromizedDataStepCells) {
                        if (compromizedCell.getEditPanel() != null) {
                            compromizedCell.getEditPanel()
                                    .setOutputDataVisible(false);
                        }
                    }

                    // remove compromized data steps intermediate data in the
                    // engine
                    Set<DataStep> compromizedDataSteps = new HashSet<DataStep>();
                    for (DataStepCell compromizedDataStepCell : compromizedDataStepCells) {
                        compromizedDataSteps.add(compromizedDataStepCell
                                .getDataStep());
                    }
                    RemoveIntermediateDataOperation operation = new RemoveIntermediateDataOperation(
                            getModelContext().getModel().getId(),
                            dataFlow.getId(), compromizedDataSteps);
                    getModelContext().getEngineService().executeOperation(
                            operation);

                    // set compromized data step cells status to CLEAR
                    graph.setCellStatus(DataStepStatus.CLEAR,
                            compromizedDataStepCells.toArray());
                }
                intermediateDataRemovedDataSteps.clear();
            } catch (Exception ex) {
                GuiHelper
                        .showError(
                                this,
                                "Erro na atualização dos status dos componentes afetados pelas alterações recentes.",
                                ex);
            }
        }
    }

    /**
     * Depth-first walk over the output steps that adds every cell with DATA status to the result.
     * There is no visited set, so a step reached by several paths is walked more than once; the
     * result set removes the duplicates. A step without a cell throws, which aborts the whole
     * cascade in the caller.
     */
    private void getCompromizedDataStepCellsWithIntermediateData(
            DataStep fromDataStep, Set<DataStepCell> compromizedDataStepCells) {
        DataStepCell fromDataStepCell = dataStepCellsMap.get(fromDataStep.getId());
        if (fromDataStepCell != null) {
            // add compromized data step with intermediate data
            if (fromDataStepCell.getStatus() == DataStepStatus.DATA) {
                compromizedDataStepCells.add(fromDataStepCell);
            }

            // visit each output step and add it also to compromized data step
            // cells
            for (DataStep outputStep : dataFlow.getOutputSteps(fromDataStep)) {
                getCompromizedDataStepCellsWithIntermediateData(outputStep,
                        compromizedDataStepCells);
            }
        } else {
            throw new RuntimeException("Célula não encontrada para o componente: "
                    + fromDataStep.getName());
        }
    }

    /**
     * Runs the flow up to the single selected step. It updates the model if needed, clears the
     * step's own data, lets the user confirm the output qualifiers, starts an engine task and
     * waits in a dialog. Each early return and each error path still restores the cursor in the
     * finally block.
     */
    private void runDataFlow() {
        if (graph.getSelectionCount() == 0) {
            GuiHelper.showWarning(this,
                    "Selecione um componente para carregar.");
            return;
        } else if (graph.getSelectionCount() > 1) {
            GuiHelper.showWarning(this,
                    "Selecione apenas um componente para carregar.");
            return;
        } else if (!(graph.getSelectionCell() instanceof DataStepCell)) {
            GuiHelper
                    .showWarning(
                            this,
                            "O componente selecionado não é carregável.\nSelecione um componente válido para carregar.");
            return;
        }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // check if model needs an update
            if (getModelContext().needsModelUpdate()) {
                getModelContext().updateModel();
                // If the model still needs an update after updateModel returns, the update did not
                // take place, so the run stops.
                if (getModelContext().needsModelUpdate()) { // check if model
                    // update was
                    // cancelled
                    return;
                }
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // remove intermediate data of the selected data step
            DataStepCell selectedDataStepCell = (DataStepCell) graph
                    .getSelectionCell();
            if (selectedDataStepCell != null) {
                removeDataStepCellIntermediateData(selectedDataStepCell);
            }

            // get the selected data step
            DataStep selectedDataStep = (selectedDataStepCell == null ? null
                    : selectedDataStepCell.getDataStep());

            // get output qualifiers for the task
            List<Enum> outputQualifiers = new ArrayList<Enum>();
            // Qualifiers matter only for steps that declare possible output qualifiers; other
            // steps skip the dialog and send an empty list. For a linked step, the distinct source
            // qualifiers of its outgoing links are preselected: two links both using qualifier Q1
            // give [Q1]. An unlinked step gets its default qualifier, or every possible one when
            // there is no default.
            if (selectedDataStep != null
                    && !selectedDataStep.getPossibleOutputQualifiers()
                    .isEmpty()) {
                // get the output steps of the selected data step
                ListMap<DataStep> outputSteps = dataFlow
                        .getOutputSteps(selectedDataStep);
                if (!outputSteps.isEmpty()) {
                    // if the data step has output data steps, then get the
                    // selected output qualifiers from the data links
                    for (DataStep outputStep : outputSteps) {
                        DataLink link = dataFlow.getLink(selectedDataStep,
                                outputStep);
                        if (!outputQualifiers.contains(link
                                .getSourceQualifier())) {
                            outputQualifiers.add(link.getSourceQualifier());
                        }
                    }
                } else {
                    // there are no output steps; add the default output
                    // qualifier, or all possible ones if there is none
                    Enum defaultOutputQualifier = selectedDataStep
                            .getNextDefaultOutputQualifier();
                    if (defaultOutputQualifier != null) {
                        outputQualifiers.add(defaultOutputQualifier);
                    } else {
                        outputQualifiers.addAll(selectedDataStep
                                .getPossibleOutputQualifiers());
                    }
                }

                // ask the user to select outputs
                OutputQualifiersSelectionDialog qualifiersDlg = new OutputQualifiersSelectionDialog(
                        SwingUtilities.getWindowAncestor(this));
                if (!qualifiersDlg.showOkDialog(selectedDataStep
                                .getPossibleOutputQualifiers(), outputQualifiers)) {
                    return;
                }
                outputQualifiers = qualifiersDlg.getSelectedQualifiers();
            }

            // configure the task
            DataFlowTaskConfig taskConfig = new DataFlowTaskConfig(
                    Integer.MAX_VALUE,
                    (selectedDataStep == null ? null : selectedDataStep.getId()),
                    true, outputQualifiers);

            // start data flow task execution
            String taskTicket = getModelContext()
                    .getEngineService()
                    .startTask(
                            getModelContext().getModel().getId(),
                            dataFlow.getId(),
                            taskConfig);

            // wait until task execution is done
            if (runDataStepDialog == null) {
                runDataStepDialog = new RunDataStepDialog(
                        SwingUtilities.getWindowAncestor(this));
            }
            // Only a dialog that ends with OK leads to a status refresh. After the refresh, a
            // selected step with new data reloads its output and switches to the output tab.
            if (runDataStepDialog.showOkDialog(getModelContext()
                    .getEngineService(), getModelContext().getModel().getId(), dataFlow.getId(),
                    taskTicket)) {
                // update output data step personal editor with the possible
                // newly created data
                refreshDataStepCellsStatus();
                if (graph.getSelectionCount() == 1
                        && graph.getSelectionCell() instanceof DataStepCell) {
                    DataStepCell dataStepCell = (DataStepCell) graph
                            .getSelectionCell();
                    if (dataStepCell.getStatus() == DataStepStatus.DATA) {
                        dataStepCell.getEditPanel().refreshOutputData();
                        dataStepCell.getEditPanel().selectOutputDataTab();
                    }
                }
            }
        } catch (ParallelTasksNotAllowedException ex) {
            // Starting a task while another one is running is reported as a warning, not as an
            // error.
            GuiHelper.showWarning(this, AppUiBundle
                    .getString("MESSAGE_PARALLEL_TASKS_NOT_ALLOWED"));
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * If the child is the flow itself, the request is passed to the flow edit panel. Otherwise the
     * method walks up the parents until it finds the direct child of the flow. For a step, it
     * selects the step's cell and forwards the request to that step's panel. For a link, it only
     * clears the selection. Any other child, or a node that never reaches the flow, throws.
     */
    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        if (childNode.getId().equals(dataFlow.getId())) {
            dataFlowEditPanel.selectChildNode(childNode, propertyId);
        } else {
            // walk up the ancestors until the direct child of the data flow
            Node currentNode = childNode;
            while (currentNode != null) {
                Node parentNode = currentNode.getParent();
                if ((parentNode != null) && parentNode.equals(dataFlow)) {
                    if (currentNode instanceof DataStep) {
                        DataStep dataStep = (DataStep) currentNode;
                        DataStepCell dataStepCell = dataStepCellsMap.get(dataStep
                                .getId());
                        if (dataStepCell != null) {
                            // Selecting the cell runs the selection listener straight away, and
                            // that listener creates the step's edit panel if needed, so the panel
                            // exists when the call is forwarded below.
                            graph.setSelectionCell(dataStepCell);
                            graphComponent.scrollCellToVisible(dataStepCell,
                                    true);
                            dataStepCell.getEditPanel().selectChildNode(
                                    childNode, propertyId);
                        }
                    } else if (currentNode instanceof DataLink) {
                        graph.clearSelection();
                    } else {
                        graph.clearSelection();
                        throw new RuntimeException("Invalid child node.");
                    }
                    return;
                }
                currentNode = parentNode; // point to the parent node of the
                // current node
            }
            throw new RuntimeException("Invalid child node.");
        }
    }

    /**
     * No separate flag is kept: the panel counts as full screen whenever the edit area is hidden.
     */
    private boolean isFullScreen() {
        return !jPanelEdit.isVisible();
    }

    private void toggleFullScreen() {
        setFullScreen(!isFullScreen());
    }

    /**
     * Full screen saves the top-down divider size, sets both dividers to zero width and moves them
     * to proportion 1.0, the far bottom and right edge. This gives the diagram all the space and
     * hides the edit area and the palette. Leaving restores the saved size on both panes and moves
     * each divider back to its last location. Both callers check isFullScreen first, so the size
     * is always saved before it is restored.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // configure the divider size layout property
            defaultDividerSize = jSplitPaneTopDown.getDividerSize();
            jSplitPaneTopDown.setDividerSize(0);
            jSplitPaneTopDown.setDividerLocation(1.0);

            // hide the data flow edit panel
            jPanelEdit.setVisible(false);

            // hide the data flow palette
            jSplitPaneDiagram.setDividerSize(0);
            jSplitPaneDiagram.setDividerLocation(1.0);
            palette.setVisible(false);
        } else {
            // restore the divider size layout property
            jSplitPaneTopDown.setDividerSize(defaultDividerSize);
            jSplitPaneTopDown.setDividerLocation(jSplitPaneTopDown
                    .getLastDividerLocation());

            // show the data flow edit panel
            jPanelEdit.setVisible(true);

            // show the data flow palette
            jSplitPaneDiagram.setDividerSize(defaultDividerSize);
            jSplitPaneDiagram.setDividerLocation(jSplitPaneDiagram
                    .getLastDividerLocation());
            palette.setVisible(true);
        }
    }

    /**
     * Does something only when exactly one step cell is selected. The dialog lists the fields the
     * step reports and is rebuilt on each call.
     */
    private void listDataStepOutputFields() {
        if (graph.getSelectionCount() == 1
                && graph.getSelectionCell() instanceof DataStepCell) {
            // gets data step
            DataStepCell selectedCell = (DataStepCell) graph.getSelectionCell();
            DataStep selectedDataStep = selectedCell.getDataStep();

            DataStepOutputFieldsDialog dataStepOutputFieldsDialog = new DataStepOutputFieldsDialog(
                    SwingUtilities.getWindowAncestor(this));
            dataStepOutputFieldsDialog.showOkDialog(selectedDataStep
                    .getFields());
        }
    }

    /**
     * Copies the single selected step under the name the user enters; a cancelled or empty name
     * does nothing. The copy is offset by 48 on each axis, so a step at (100, 60) gets a copy at
     * (148, 108). It has no links and starts as CLEAR.
     */
    private void copySelectedComponent() {
        if (graph.getSelectionCount() == 1
                && graph.getSelectionCell() instanceof DataStepCell) {
            // gets data step
            DataStepCell selectedCell = (DataStepCell) graph.getSelectionCell();
            DataStep selectedDataStep = selectedCell.getDataStep();

            // ask for the name of the new component
            String name = new NameInputDialog(
                    SwingUtilities.getWindowAncestor(this)).showDialog(
                    "Nome do novo componente", "Nome", "Cópia de "
                            + selectedDataStep.getName());
            if ((name != null) && !name.isEmpty()) {
                // create the data step copy
                DataStep dataStepCopy = NodeUtil.copy(selectedDataStep);
                dataStepCopy.setName(name);
                dataStepCopy.setPositionX(selectedDataStep.getPositionX() + 48);
                dataStepCopy.setPositionY(selectedDataStep.getPositionY() + 48);

                // add data step copy to the data flow
                dataFlow.getSteps().add(dataStepCopy);

                // create a data step cell for the copy
                DataStepCell dataStepCell = new DataStepCell(dataStepCopy
                        .getPositionX(), dataStepCopy.getPositionY(),
                        dataStepCopy, DataStepStatus.CLEAR);

                // make the copy visible in the diagram
                graph.addCell(dataStepCell);
                // Selecting the new cell runs the selection listener, which builds the copy's edit
                // panel.
                graph.setSelectionCell(dataStepCell);
                graphComponent.scrollCellToVisible(dataStepCell);

                // insert data step copy cell into map
                dataStepCellsMap.put(dataStepCopy.getId(), dataStepCell);
            }
        }
    }

    private void selectAllCells() {
        graph.selectAll();
    }

    /**
     * Places a new spec-only cell 12 units up and left of the last click, limited at 0. A click at
     * (5, 30) gives (0, 18). Selecting it runs the listener that creates the DataStep.
     */
    private void addDataStepCell(Spec spec) {
        try {
            // create a new empty cell
            double x = Math.max(clickedLocation.getX() - 12, 0);
            double y = Math.max(clickedLocation.getY() - 12, 0);
            DataStepCell dataStepCell = new DataStepCell(x, y, spec);

            // add the new cell to the diagram
            graph.addCell(dataStepCell);
            graph.setSelectionCell(dataStepCell);
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na adição do componente.", ex);
        }
    }

    /**
     * Flushes pending edits in the flow panel and in every step panel cached on a cell, not only
     * in the panel currently shown.
     */
    @Override
    public void stopEdit() {
        super.stopEdit();

        // stop edits in the data flow edit panel
        dataFlowEditPanel.stopEdit();

        // stop edits of all data steps personal editor panels
        for (DataStepCell cell : dataStepCellsMap.values()) {
            if (cell.getEditPanel() != null) {
                cell.getEditPanel().stopEdit();
            }
        }
    }

    /**
     * Stops and releases the shown step panel and detaches the change listener. release is used,
     * not dispose, so the panel stays cached on the cell for the next selection.
     */
    private void clearEditingDataStepCell() {
        if (editingDataStepCell != null) {
            if (editingDataStepCell.getEditPanel() != null) {
                editingDataStepCell.getEditPanel().stopEdit();
                editingDataStepCell.getEditPanel().release();
            }
            editingDataStepCell.getDataStep().removeNodeListener(
                    editingDataStepListener);
        }
        editingDataStepCell = null;
    }

    /**
     * Pending downstream data is cleared first, while the engine context is still in use. Then the
     * editing listener is detached and every cached panel and the flow panel are disposed before
     * the superclass.
     */
    @Override
    public void dispose() {
        removeCompromizedIntermediateData();
        clearEditingDataStepCell();

        // dispose all data steps personal editor panels
        for (DataStepCell cell : dataStepCellsMap.values()) {
            if (cell.getEditPanel() != null) {
                cell.getEditPanel().dispose();
            }
        }

        // dispose the data flow edit panel
        dataFlowEditPanel.dispose();

        super.dispose();
    }

    /**
     * Acts only when the cell's panel exists and is showing output data. It removes that step's
     * engine data, hides the view and sets the cell to CLEAR. A cell with DATA status whose panel
     * was never created is left unchanged here.
     */
    private void removeDataStepCellIntermediateData(DataStepCell dataStepCell) {
        try {
            if ((dataStepCell.getEditPanel() != null)
                    && (dataStepCell.getEditPanel().isOutputDataVisible())) {
                RemoveIntermediateDataOperation operation = new RemoveIntermediateDataOperation(
                        getModelContext().getModel().getId(), dataFlow.getId(),
                        dataStepCell.getDataStep().getId());
                getModelContext().getEngineService().executeOperation(
                        operation);
                dataStepCell.getEditPanel().setOutputDataVisible(false);
                graph.setCellStatus(DataStepStatus.CLEAR,
                        new Object[] { dataStepCell });
            }
        } catch (Exception ex) {
            GuiHelper.showError(this,
                    "Erro na remoção dos dados intermediários.", ex);
        }
    }

    /**
     * Removes each selected step or link, then runs the downstream cascade once for all the steps
     * recorded along the way.
     */
    private void removeSelectedCells() {
        for (Object cell : graph.getSelectionCells()) {
            if (cell instanceof DataStepCell) {
                removeDataStepCell((DataStepCell) cell);
            } else if (cell instanceof DataLinkCell) {
                removeDataLinkCell((DataLinkCell) cell);
            }
        }
        removeCompromizedIntermediateData();
    }

    /**
     * The link's target loses its input, so its shown data is cleared and the step is recorded for
     * the cascade. The cast assumes the target is a step cell.
     */
    private void removeDataLinkCell(DataLinkCell dataLinkCell) {
        // remove intermediate data from target data step
        DataStepCell targetCell = (DataStepCell) dataLinkCell.getTarget();
        if (targetCell != null) {
            removeDataStepCellIntermediateData(targetCell);
            intermediateDataRemovedDataSteps.add(targetCell.getDataStep());
        }

        // remove data link cell from diagram
        graph.removeCells(new Object[] { dataLinkCell });
    }

    /**
     * Direct output steps lose their input, so their shown data is cleared and they are recorded
     * for the cascade. Removing with includeEdges true also removes the connected edges, and the
     * CELLS_REMOVED listener then deletes those links and the step from the flow.
     */
    private void removeDataStepCell(DataStepCell dataStepCell) {
        // remove intermediate data from all directly dependent output steps
        ListMap<DataStep> outputSteps = dataFlow.getOutputSteps(dataStepCell
                .getDataStep());
        for (DataStep outputStep : outputSteps) {
            DataStepCell outputCell = dataStepCellsMap.get(outputStep.getId());
            if (outputCell != null) {
                removeDataStepCellIntermediateData(outputCell);
            }
        }
        intermediateDataRemovedDataSteps.addAll(outputSteps);

        // remove cell from diagram
        graph.removeCells(new Object[] { dataStepCell }, true);

        // dispose the data step edit panel
        if (dataStepCell.getEditPanel() != null) {
            dataStepCell.getEditPanel().dispose();
        }

        // remove intermediate data from the engine
        removeDataStepCellIntermediateData(dataStepCell);
    }

    /**
     * Builds the static layout. The toolbar sits above a vertical split whose top holds the
     * diagram split pane and whose bottom holds jPanelEdit. A resize weight of 1.0 gives extra
     * space to the top and to the left, and the top part starts 300 pixels high.
     */
    private void initComponents() { //GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        jSplitPaneTopDown = new JSplitPane();
        jSplitPaneDiagram = new JSplitPane();
        jTabbedPaneDiagram = new JTabbedPane();
        jPanelEdit = new JPanel();
        jToolBar = new JToolBar();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        jSplitPaneTopDown.setDividerLocation(300);
        jSplitPaneTopDown.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPaneTopDown.setResizeWeight(1.0);
        jSplitPaneTopDown.setOneTouchExpandable(true);

        jSplitPaneDiagram.setResizeWeight(1.0);
        jSplitPaneDiagram.setOneTouchExpandable(true);
        // The tabbed pane fills the left side only until initDiagram puts the graph component
        // there.
        jSplitPaneDiagram.setLeftComponent(jTabbedPaneDiagram);

        jSplitPaneTopDown.setTopComponent(jSplitPaneDiagram);

        // The minimum size limits how far the divider can squeeze the edit area while it is
        // visible.
        jPanelEdit.setMinimumSize(new Dimension(100, 100));
        jPanelEdit.setLayout(new BorderLayout());
        // In a vertical split the right component is placed at the bottom, so the edit area goes
        // below the diagram.
        jSplitPaneTopDown.setRightComponent(jPanelEdit);

        jPanel1.add(jSplitPaneTopDown, BorderLayout.CENTER);

        jToolBar.setRollover(true);
        jPanel1.add(jToolBar, BorderLayout.PAGE_START);

        add(jPanel1, BorderLayout.CENTER);

    }//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel jPanel1;
    /**
     * Holds whichever edit panel the selection calls for, and its visibility is the full-screen
     * flag read by isFullScreen.
     */
    private JPanel jPanelEdit;
    private JSplitPane jSplitPaneDiagram;
    private JSplitPane jSplitPaneTopDown;
    private JTabbedPane jTabbedPaneDiagram;
    private JToolBar jToolBar;
    // End of variables declaration//GEN-END:variables
}
