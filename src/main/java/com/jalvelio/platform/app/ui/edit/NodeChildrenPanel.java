/*
 * Shows a node's children as rows in a table at the top of a split pane, with a toolbar and popup
 * menu that add, remove, copy and reorder them, and shows the details panel of a single selected
 * child below. Selecting exactly one row asks the model context's panel manager for a panel, binds
 * it to that child, prepares it and registers a listener so the row and subtitle follow later
 * changes to the child. setNode must be called before the table is used: it builds the table model
 * and the add menu and resets the selection, with isLoading muting the selection handler
 * meanwhile. The nested actions only forward to private methods, which delegate to
 * NodeChildrenTableModel and then restore the selection by row index. prepare, stopEdit and
 * dispose are passed on to the child panel currently shown.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.NameInputDialog;
import com.jalvelio.platform.app.ui.util.OnlineHelp;
import com.jalvelio.platform.app.ui.util.SubtitledPanel;
import com.jalvelio.platform.app.ui.util.action.ActionAddChildNode;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.PersistableNode;
import com.jalvelio.platform.core.node.Spec;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NodeChildrenPanel extends NodeDetailsPanel { 
    
    
    /**
     * Created once per child spec by AddNodeActionFactory, so each entry of the add menu runs
     * addChildNode on this panel with its own spec.
     */
    private class MyActionAddChildNode extends ActionAddChildNode{
        
        public MyActionAddChildNode(Spec spec) {
            super(spec);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            addChildNode(getSpec());
        }
    }
    
    private class ActionMoveChildNodeUp extends AbstractAction{

        public ActionMoveChildNodeUp() {
            super(AppUiBundle.ACTION_MOVE_UP);
            this.putValue(Action.SHORT_DESCRIPTION, AppUiBundle.ACTION_MOVE_UP);
            this.putValue(Action.SMALL_ICON, AppUiIcons.ARROW_1_UP);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            moveSelectedChildNodesUp();
        }
    }
    
    private class ActionMoveChildNodeDown extends AbstractAction{

        public ActionMoveChildNodeDown() {
            super(AppUiBundle.ACTION_MOVE_DOWN);
            this.putValue(Action.SHORT_DESCRIPTION, AppUiBundle.ACTION_MOVE_DOWN);
            this.putValue(Action.SMALL_ICON, AppUiIcons.ARROW_1_DOWN);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            moveSelectedChildNodesDown();
        }
    }
    
    private class ActionRemoveSelectedChildNodes extends AbstractAction{

        public ActionRemoveSelectedChildNodes() {
            super(AppUiBundle.ACTION_REMOVE);
            this.putValue(Action.SHORT_DESCRIPTION, AppUiBundle.ACTION_REMOVE);
            this.putValue(Action.SMALL_ICON, AppUiIcons.REMOVE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeSelectedChildNodes();
        }
    }
    
    /**
     * Enabled only while exactly one row is selected; see configureActionEnabledStates.
     */
    private class ActionCopySelectedChildNode extends AbstractAction{

        public ActionCopySelectedChildNode() {
            super("Criar cópia...");
            this.putValue(Action.SHORT_DESCRIPTION, "Criar cópia...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            copySelectedChildNode();
        }
    }
    
    /**
     * Handed to AddNodeChildrenHelper so that each menu entry it builds for a child spec becomes a
     * MyActionAddChildNode bound to this panel.
     */
    private class AddNodeActionFactory implements AddNodeChildrenHelper.ActionFactory{

        @Override
        public Action newAction(Spec childSpec) {
            return new MyActionAddChildNode(childSpec);
        }
    }
    
    private ActionMoveChildNodeUp actionMoveChildNodeUp;
    private ActionMoveChildNodeDown actionMoveChildNodeDown;
    private ActionRemoveSelectedChildNodes actionRemoveSelectedChildNodes;
    private ActionCopySelectedChildNode actionCopySelectedChildNode;
    
    private JSplitPane splitPane;
    
    private PropertyTable table;
    private NodeChildrenTableModel tableModel;
    private JPanel panelTop;
    private SubtitledPanel panelBottom;
    
    private NodeDetailsPanel selectedNodeDetailsPanel;
    
    private JPopupButton popupButtonAddChildNode;
    
    private Node node;
    private Node selectedChild;
    /**
     * One listener instance is reused for every selection; it is detached from the previous child
     * before it is attached to the next, so a child that is no longer selected stops refreshing
     * the table.
     */
    private NodeListener selectedChildListener;
    
    private JPopupMenu popupMenu;
    private JToolBar toolBar;
    
    private AddNodeActionFactory addNodeActionFactory = new AddNodeActionFactory();
    
    /**
     * True while setNode replaces the table model; replacing the model can fire selection events,
     * and without this flag the handler would treat them as a user selection and build a details
     * panel for a stale row.
     */
    private boolean isLoading = false;
    
    
    public NodeChildrenPanel() {
        super(new BorderLayout());
        
        // Must run before the split pane is built, because it creates panelTop, and it calls
        // configureToolbar, which creates the actions the popup menu reuses.
        initTopComponent();
        initBottomComponent();
        
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        GuiBuilder.configureSplitPane(splitPane);
        splitPane.setTopComponent(panelTop);
        splitPane.setBottomComponent(panelBottom);
        this.add(splitPane, BorderLayout.CENTER);
        
        selectedChildListener = new NodeListener(){
            
            @Override
            public void changed(NodeEvent e) {
                // The changed node is looked up among the current node's children; an index of -1,
                // such as for a node no longer in that list, refreshes no row.
                int childIndex = getNode().getChildren().indexOf(e.getNode());
                if(childIndex >= 0){
                    tableModel.fireTableRowsUpdated(childIndex, childIndex);
                }
                // The subtitle is updated only when the name property of the currently selected
                // child changes, compared by id.
                if(selectedChild != null && e.getNode().getId().equals(selectedChild.getId()) && e.isPropertyChanged("name")){
                    panelBottom.setSubtitle(selectedChild.getName());
                    panelBottom.validate();
                    panelBottom.repaint();
                }
            }
        };
    }
    
   
    /**
     * Creates the actions that initTopComponent then adds to the popup menu, so it has to run
     * before that menu is built; the add button's menu is filled later in setNode, since the child
     * specs on offer depend on the node.
     */
    public void configureToolbar(){
        toolBar = new JToolBar();
        
        panelTop.add(toolBar, BorderLayout.NORTH);
        
        popupButtonAddChildNode = new JPopupButton();
        popupButtonAddChildNode.setIcon(AppUiIcons.ADD);
        popupButtonAddChildNode.setToolTipText(AppUiBundle.ACTION_ADD);
        toolBar.add(popupButtonAddChildNode);
        
        actionRemoveSelectedChildNodes = new ActionRemoveSelectedChildNodes();
        toolBar.add(GuiBuilder.createToolBarButton(actionRemoveSelectedChildNodes, true));
        
        toolBar.addSeparator();
        
        actionMoveChildNodeUp = new ActionMoveChildNodeUp();
        toolBar.add(GuiBuilder.createToolBarButton(actionMoveChildNodeUp, true));
        
        actionMoveChildNodeDown = new ActionMoveChildNodeDown();
        toolBar.add(GuiBuilder.createToolBarButton(actionMoveChildNodeDown, true));
        
        GuiBuilder.configureToolBar(toolBar);
    }
    
    private void initTopComponent(){
        
        panelTop = new JPanel(new BorderLayout());
        
        configureToolbar();
        
        // The menu shares action instances with the toolbar, so enabling or disabling an action
        // affects both places at once.
        popupMenu = new JPopupMenu();
        actionCopySelectedChildNode = new ActionCopySelectedChildNode();
        popupMenu.add(actionMoveChildNodeUp);
        popupMenu.add(actionMoveChildNodeDown);
        popupMenu.add(actionCopySelectedChildNode);
        popupMenu.addSeparator();
        popupMenu.add(actionRemoveSelectedChildNodes);

        table = new PropertyTable();
        // Several rows may be selected, but a details panel is shown only when exactly one is.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
  
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            @Override
            public void valueChanged(ListSelectionEvent e){
                // Skips intermediate events while a selection is still being dragged, and all
                // events fired while setNode is rebuilding the table.
                if(!e.getValueIsAdjusting() && !isLoading){
                    try{
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        
                        // The previous panel is stopped and disposed first; the panel manager may
                        // hand back the same instance, which then stays in panelBottom and is set
                        // up again for the new child.
                        if(selectedNodeDetailsPanel != null){
                            selectedNodeDetailsPanel.stopEdit();
                            selectedNodeDetailsPanel.dispose();
                        }
                        
                        if(selectedChild != null)
                            selectedChild.removeNodeListener(selectedChildListener);
                        
                        if(table.getSelectedRowCount() == 1){
                            try {
                                int index = table.getSelectedRow();
                                // The table row index is used directly as the child index, so rows
                                // must stay in the same order as node.getChildren().
                                selectedChild = node.getChildren().get(index);
                                NodeDetailsPanel panel = getModelContext().getPanelManager().getPanelForNode(selectedChild);
                                // The component is swapped only when a different panel comes back;
                                // clearPanelBottom also resets selectedNodeDetailsPanel to null
                                // before the new one is stored.
                                if(panel != selectedNodeDetailsPanel){
                                    clearPanelBottom();
                                    selectedNodeDetailsPanel = panel;
                                    panelBottom.add(selectedNodeDetailsPanel, BorderLayout.CENTER);
                                }
                                panelBottom.setSubtitle(selectedChild.getName());
                                // The context is set before the node, then the subclass hook runs,
                                // and prepare comes last, so the panel is fully configured when it
                                // prepares.
                                selectedNodeDetailsPanel.setModelContext(getModelContext());
                                selectedNodeDetailsPanel.setNode(selectedChild);
                                childNodePanelCreated(selectedNodeDetailsPanel);

                                selectedNodeDetailsPanel.prepare();
                                selectedChild.addNodeListener(selectedChildListener);
                                
                                // Help is keyed by the selected child's spec id; with no single
                                // selection the else branch falls back to the parent's spec id.
                                OnlineHelp.setRootID("node_"+selectedChild.getSpec().getId());
                                
                            } catch (Exception ex) {
                                // On failure the bottom panel is emptied so that no partly
                                // configured panel stays on screen.
                                GuiHelper.showError(NodeChildrenPanel.this, "Erro na exibição do painel de edição.", ex);
                                clearPanelBottom();
                            }
                        }else{
                            selectedChild = null;
                            clearPanelBottom();
                            OnlineHelp.setRootID("node_"+node.getSpec().getId());
                        }

                        panelBottom.validate();
                        panelBottom.repaint();

                        // Action states are refreshed after every handled selection change,
                        // whether one, several or no rows are selected.
                        configureActionEnabledStates();
                    }finally{
                        // Done in finally so that an exception does not leave the wait cursor
                        // showing.
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
                                
            }
        });
        
        table.setComponentPopupMenu(popupMenu);
        
        JScrollPane scrollPaneTop = GuiBuilder.createScrollPane(table);
        panelTop.add(scrollPaneTop, BorderLayout.CENTER);
        
    }

    // Hook for subclasses, called after the selected child's panel is set up; does nothing by default.
    protected void childNodePanelCreated(NodeDetailsPanel panel) {
    }

        
    private void initBottomComponent(){
        panelBottom = new SubtitledPanel();
    }
    
    /**
     * Remove is enabled only when every selected child is removable according to the children
     * list, and copy only for a single row; with three rows selected and one of them not
     * removable, remove is disabled.
     */
    private void configureActionEnabledStates(){
        if(table.getSelectedRowCount() == 1){
            Node childNode = node.getChildren().get(table.getSelectedRow());
            actionRemoveSelectedChildNodes.setEnabled(node.getChildren().isRemoveable(childNode));
            actionCopySelectedChildNode.setEnabled(true);
        }else if(table.getSelectedRowCount() > 1){
            boolean canRemoveAll = true;
            for(int i : table.getSelectedRows()){
                Node childNode = node.getChildren().get(i);
                if(!node.getChildren().isRemoveable(childNode)){
                    canRemoveAll = false;
                    break;
                }
            }
            actionRemoveSelectedChildNodes.setEnabled(canRemoveAll);
            actionCopySelectedChildNode.setEnabled(false);
        }else{
            actionRemoveSelectedChildNodes.setEnabled(false);
            actionCopySelectedChildNode.setEnabled(false);
        }        
    }
    
    
    /**
     * Takes a JSplitPane orientation constant such as JSplitPane.HORIZONTAL_SPLIT.
     */
    public void setSplitOrientation(int orientation){
        splitPane.setOrientation(orientation);
    }
    
    @Override
    public void setNode(Node node) {
        // Set first so that selection events caused by replacing the model are ignored, and reset
        // in finally even if building the menu or model fails.
        isLoading = true;
        try{
            this.node = node;
            
            // Detaches the listener from the child selected under the previous node.
            if(selectedChild != null){
                selectedChild.removeNodeListener(selectedChildListener);
                selectedChild = null;
            }
            
            popupButtonAddChildNode.setPopupMenu(AddNodeChildrenHelper.buildPopupMenuAddNode(node, addNodeActionFactory));

            tableModel = new NodeChildrenTableModel(node);
            table.setModel(tableModel);
            clearPanelBottom();
            
            // The divider is put back at 300 pixels each time a node is loaded.
            splitPane.setDividerLocation(300);
            
            configureActionEnabledStates();
        }finally{
            isLoading = false;
        }
    }
    
    @Override
    public Node getNode() {
        return node;
    }
    
    /**
     * Does not revalidate; callers that need the change on screen follow it with validate and
     * repaint.
     */
    private void clearPanelBottom(){
        panelBottom.setSubtitle(null);
        if (selectedNodeDetailsPanel != null) {
            panelBottom.remove(selectedNodeDetailsPanel);
            selectedNodeDetailsPanel = null;
        }        
    }
    
    @Override
    public void selectChildNode(Node childNode, String propertyId) {
            
        // Selecting the node itself only clears the table selection, because it has no row of its
        // own.
        if(childNode.getId().equals(node.getId())){
            table.clearSelection();
            return;
        }
        
        // Walks up from childNode until it reaches a direct child of this node, so for a path node
        // > A > B, selectChildNode(B) selects A's row and then asks A's details panel to select B.
        Node currentNode = childNode;
        while(currentNode != null){
            Node parentNode = currentNode.getParent();
            if(parentNode != null && parentNode.equals(node)){
                int index = node.getChildren().indexOf(currentNode); 
                if(index >= 0){
                    table.scrollCellToVisible(index, 0);
                    table.setRowSelectionInterval(index, index);
                    // setRowSelectionInterval fires the selection listener synchronously, so by
                    // this point the panel for that row has been built, unless the row was already
                    // selected and no event fired.
                    if(selectedNodeDetailsPanel != null){
                        selectedNodeDetailsPanel.selectChildNode(childNode, propertyId);
                    }
                    return;
                }else{
                    table.clearSelection();
                    throw new RuntimeException("O item não foi encontrado.");
                }
            }
            currentNode = parentNode;
        }
        // Reached when childNode is not a descendant of this node.
        throw new RuntimeException("O item não foi encontrado.");
    }
    
    private void addChildNode(Spec childSpec) {
        
        try {
            
            UiSpec newUiSpec = UiSpecRegistry.get(childSpec);
            int newChildIndex = -1;
            // The child's UiSpec decides whether a name is asked for; a cancelled dialog or an
            // empty name aborts without adding anything.
            if(newUiSpec.getAskForName()){
                String defaultName = NodeUtil.getNextChildDefaultName(node, childSpec);
                NameInputDialog dlg = new NameInputDialog(SwingUtilities.getWindowAncestor(this));
                String name = dlg.showDialog(
                    "Adição de "+childSpec.getName(),
                    "Nome:",
                    defaultName);

                if(name == null || name.isEmpty()){
                    return;
                }

                newChildIndex = tableModel.addChildNode(childSpec, name);
                
            }else{
                newChildIndex = tableModel.addChildNode(childSpec);
            }
            
            // Selecting the returned index makes the selection listener open the new child's
            // details panel.
            table.setRowSelectionInterval(newChildIndex, newChildIndex);
            table.scrollCellToVisible(newChildIndex, 0);

        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } 
    }

    private void moveSelectedChildNodesUp() {
        
        try{
            if(table.getSelectedRowCount() > 0){
                
                // All selected rows are checked first; if any of them cannot move up, for example
                // the first row, nothing moves at all.
                for(int index : table.getSelectedRows()){
                    if(!tableModel.isChildNodeMoveableUp(index)){
                        return;
                    }
                }
                
                int[] currentIndices =  table.getSelectedRows();
                
                int[] newIndices = Arrays.copyOf(currentIndices, currentIndices.length);
                        
                // Rows are handled from top to bottom; if each move swaps a row with the one
                // above, this order keeps adjacent selected rows, such as 2 and 3, in their
                // relative order.
                for(int c = 0; c < currentIndices.length; c++){
                    int index = currentIndices[c];
                    int newIndex = tableModel.moveChildNodeUp(index);
                    // An unchanged index stops the loop, and the rows not yet handled keep their
                    // old indices in newIndices.
                    if(newIndex == index){
                        break;
                    }
                    newIndices[c] = newIndex;
                }
                
                // The selection is rebuilt from the new indices so the moved rows stay selected;
                // each added interval fires the listener, which shows a panel only while one row
                // is selected.
                table.clearSelection();
                for(int index : newIndices){
                    table.addRowSelectionInterval(index, index);
                }
                // Scrolls to the topmost moved row.
                table.scrollCellToVisible(newIndices[0], 0);
            }else{
                GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
            }

        }catch(Exception ex){
            GuiHelper.showError(this, AppUiBundle.MESSAGE_ERROR_MOVING_ITMES_UP, ex);
        }
    }
    
    private void moveSelectedChildNodesDown() {
        
        try{
            if(table.getSelectedRowCount() > 0){
                
                for(int index : table.getSelectedRows()){ 
                    if(!tableModel.isChildNodeMoveableDown(index)){
                        return;
                    }
                }
                
                int[] currentIndices =  table.getSelectedRows(); 
                
                int[] newIndices = Arrays.copyOf(currentIndices, currentIndices.length);
                        
                // Runs from bottom to top, mirroring the upward move, so a lower selected row
                // moves down before the row above it does.
                for(int c = currentIndices.length-1; c >= 0; c--){
                    int index = currentIndices[c];
                    int newIndex = tableModel.moveChildNodeDown(index);
                    if(newIndex == index){
                        break;
                    }
                    newIndices[c] = newIndex;
                }
                
                table.clearSelection();
                for(int index : newIndices){ 
                    table.addRowSelectionInterval(index, index);
                }
                // Scrolls to the lowest moved row.
                table.scrollCellToVisible(newIndices[newIndices.length-1], 0);
            }else{
                GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
            }

        }catch(Exception ex){
            GuiHelper.showError(this, AppUiBundle.MESSAGE_ERROR_MOVING_ITMES_DOWN, ex);
        }
    }
    
    private void removeSelectedChildNodes() {
        // -1 means no row is selected; otherwise all selected rows are removed in one call after
        // the user confirms.
        if(table.getSelectedRow() == -1){
            GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
        }else if(table.getSelectedRow() >= 0 && GuiHelper.showConfirmation(this, AppUiBundle.MESSAGE_CONFIRMATION_REMOVE_SELECTED_ITEMS)){
            
            tableModel.removeChildNodes(table.getSelectedRows());
        }
    }
        
    private void copySelectedChildNode(){
        if(selectedChild != null)
        try{
            NameInputDialog dlg = new NameInputDialog(SwingUtilities.getWindowAncestor(this));
            // The suggested name is built from the selected child's name.
            String name = dlg.showDialog("Nome do novo item", "Nome", "Cópia de "+selectedChild.getName());
            if(name != null && !name.isEmpty()){
                // The copy is renamed before it is added, and for persistable nodes the
                // persistence name copied from the original is replaced.
                Node childCopy = NodeUtil.copy(selectedChild);
                childCopy.setName(name);
                
                if(childCopy instanceof PersistableNode){
                    PersistableNode persistableChildCopy = (PersistableNode)childCopy;
                    persistableChildCopy.setPersistenceName("");
                }
                
                int index = tableModel.addChildNode(childCopy);
                // Selecting the new row opens its panel through the selection listener; unlike
                // addChildNode, it does not scroll to the row.
                table.setRowSelectionInterval(index, index);
            }
        }catch(Exception ex){
            GuiHelper.showError(this, ex);
        }
    }

    @Override
    public void prepare() {
        // Forwards to the child panel currently shown, so it is prepared together with this panel.
        super.prepare();
        if(selectedNodeDetailsPanel != null)
            selectedNodeDetailsPanel.prepare();
    }
    
    @Override
    public void stopEdit() {
        super.stopEdit();
        if(selectedNodeDetailsPanel != null)
            selectedNodeDetailsPanel.stopEdit();    
    }
    
    @Override
    public void dispose() {
        // Also detaches the listener from the selected child; the fields themselves keep their
        // values.
        super.dispose();
        if(selectedNodeDetailsPanel != null)
            selectedNodeDetailsPanel.dispose();
        if(selectedChild != null)
            selectedChild.removeNodeListener(selectedChildListener);
    }


    public JToolBar getToolBar() {
        return toolBar;
    }


    /**
     * Only replaces the field; the toolbar already added to panelTop stays on screen.
     */
    public void setToolBar(JToolBar toolBar) {
        this.toolBar = toolBar;
    }

    
    
}
