package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.tree.AbstractLeafTreeItem;
import com.jalvelio.platform.app.ui.util.tree.AbstractTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemCellRenderer;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemModel;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.element.Relation;
import com.jalvelio.platform.core.node.element.RelationStep;
import com.jalvelio.platform.core.node.element.RelationStepTemplate;
import com.jalvelio.platform.core.node.element.RelationUtil;
import com.jalvelio.platform.core.node.lang.Filter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel that shows the steps of a relation as a tree and allows them to be edited.
 *
 */
public class RelationEditPanel extends JPanel {
	
    /**
     * This exception tells the user that the user provided an invalid relation configuration.
     */
    public static class InvalidRelationConfigurationException extends RuntimeException {
        
        public InvalidRelationConfigurationException(String message) {
            super(message);
        }

    }

    /**
     * This nested class is used to set a filter to a relation
     */
    private class ActionSetFilter extends AbstractAction {

        private RelationStepTreeItem treeItem;
        private Filter filter;

        public ActionSetFilter(RelationStepTreeItem treeItem, Filter filter) {
            super();
            this.treeItem = treeItem;
            this.filter = filter;

            if (filter != null) {
                putValue(NAME, filter.getName());
            } else {
                // A null filter yields the "no filter" entry; choosing it clears the step's target
                // filter.
                putValue(NAME, AppUiBundle.getString("RelationEditPanel_TEXT_NO_FILTER"));
            }
        } 

        @Override
        public void actionPerformed(ActionEvent e) {
            setRelationStepTreeItemFilter(treeItem, filter);
        }

    }

    /**
     * This is a tree item returned to a UI tree when the real tree item could not be found.
     */
    private static class InvalidStepTreeItem extends AbstractLeafTreeItem implements TreeItem {

        private String displayName;

        public InvalidStepTreeItem(TreeItem parent) {
            super(parent);
            displayName = AppUiBundle.getString("TEXT_INVALID_NODE");
        }

        @Override
        public Icon getIcon() {
            return AppUiIcons.STATUS_ERROR;
        }

        @Override
        public String toString() {
            return displayName;
        }
        
    }

    /**
     * Base tree item for the relation tree; its children are the possible next steps of its entity.
     * @see RelationEditPanel.RelationStepTreeItem
     * @see RelationEditPanel.RelationTreeItem
     */
    private abstract class AbstractRelationTreeItem extends AbstractTreeItem implements TreeItem {

        private List<TreeItem> children = null;

        public AbstractRelationTreeItem(TreeItem parent) {
            super(parent);
        }

        /**
         * Children are computed on first access and then cached, so later changes to the entity's
         * possible next steps are not picked up. Later inserts such as addInvalidStepChild go into
         * this same cached list.
         */
        public List<TreeItem> getChildren() {
            if (children == null) {
                try {
                    // The wait cursor is shown on the panel while the next steps are computed. The
                    // finally block restores the default cursor even if RelationUtil throws; in
                    // that case children stays an empty list and is not retried.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    children = new ArrayList<TreeItem>();
                    for (RelationStepTemplate childStepTemplate : RelationUtil.getPossibleNextSteps(getEntity())) {
                        children.add(new RelationStepTreeItem(this, childStepTemplate));
                    }
                } finally {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
            return children;
        }

        @Override
        public int getChildCount() {
            return getChildren().size();
        }

        @Override
        public TreeItem getChild(int index) {
            return getChildren().get(index);
        }

        @Override
        public int getIndexOfChild(TreeItem child) {
            return getChildren().indexOf(child);
        }

        @Override
        public Icon getIcon() {
            Entity entity = getEntity();
            if (entity != null) {
                return entity.getIcon(IconType.SMALL);
            }
            return null;
        }
        
        /**
         * Adds an invalid step to the children of this tree item.
         * The invalid step is added at the first position.
         */
        public InvalidStepTreeItem addInvalidStepChild() {
            InvalidStepTreeItem invalidStepTreeItem = new InvalidStepTreeItem(this);
            // Inserting at index 0 shifts every other child up by one. getChild and
            // getIndexOfChild read the same list, so they stay consistent.
            getChildren().add(0,invalidStepTreeItem);
            return invalidStepTreeItem;
        }

        protected abstract Entity getEntity();
        
    }

    /**
     * This tree item represents the start of the tree and represents the main entity
     * @see RelationEditPanel.RelationStepTreeItem
     */
    private class RelationTreeItem extends AbstractRelationTreeItem implements TreeItem {

        private Entity rootEntity;
        
        public RelationTreeItem(TreeItem root, Entity rootEntity) {
            super(root);
            this.rootEntity = rootEntity;
        }

        @Override
        protected Entity getEntity() {
            return rootEntity;
        }
        
        @Override
        public boolean isLeaf() {
            return false;
        }
        
        @Override
        public String toString() {
            return entity.getName();
        }

        @Override
        public Icon getIcon() {
            return entity.getIcon(IconType.SMALL);
        }
        
    }
    
    /**
     * This tree item represents a single relation step
     * @see RelationEditPanel.RelationTreeItem
     */
    private class RelationStepTreeItem extends AbstractRelationTreeItem implements TreeItem {

        private boolean leaf;
        private boolean readOnlyStep;
        private RelationStepTemplate stepTemplate;
        
        public RelationStepTreeItem(TreeItem parent, RelationStepTemplate stepTemplate) {
            super(parent);
            this.stepTemplate = stepTemplate;
        }

        @Override
        protected Entity getEntity() {
            return stepTemplate.getTargetEntity();
        }
        
        public void setStepTemplate(RelationStepTemplate stepTemplate) {
            this.stepTemplate = stepTemplate;
        }
        
        public RelationStepTemplate getStepTemplate() {
            return stepTemplate;
        }
        
        public boolean isInvalidTargetFilter() {
            return stepTemplate.isInvalidTargetFilter();
        }
        
        public void setInvalidTargetFilter(boolean invalidTargetFilter) {
            stepTemplate.setInvalidTargetFilter(invalidTargetFilter);
        }
        
        public void setTargetFilter(Filter targetFilter) {
            stepTemplate.setTargetFilter(targetFilter);
        }
        
        @Override
        public boolean isLeaf() {
            return leaf;
        }
        
        public void setLeaf(boolean leaf) {
            this.leaf = leaf;
        }
        
        public boolean isReadOnlyStep() {
			return readOnlyStep;
		}

		public void setReadOnlyStep(boolean readOnlyStep) {
			this.readOnlyStep = readOnlyStep;
		}

		@Override
        public String toString() {
            return stepTemplate.getName();
        }

    }
    
    /**
     * The tree cell renderer of the UI tree
     */
    public class RelationsTreeItemCellRenderer extends DefaultTreeItemCellRenderer {
        
        private Font plainFont = null;
        private Font boldFont = null;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            
            // The fonts are taken from the first rendered cell and reused. load installs a new
            // renderer each time, so they are derived again per load.
            if (plainFont == null) {
                plainFont = getFont();
                boldFont = plainFont.deriveFont(Font.BOLD);
            }

            TreeItem currentTreeItem = (TreeItem) value;
            
            setFont(plainFont);
            Color foregroundColor = getForeground();
            // Unselected items are grey by default. Only items on a relation path, or marked by
            // the read-only rules below, get a stronger colour.
            if (!selected) {
                foregroundColor = Color.LIGHT_GRAY;
            }
            
            if (editable) {
                if (tree.getSelectionPaths() != null) {
                    // Check if this tree item is a child of a selected path
                    for (TreePath treePath : tree.getSelectionPaths()) {
                        // isDescendant is true when the selected path runs through this item. So
                        // this item and every ancestor of a selected step are drawn bold, not only
                        // the selected step.
                        if (currentTreeItem.getTreePath().isDescendant(treePath)) {
                            // This tree item belongs to the selected path, therefore the tree item is part of the current relation.
                            setFont(boldFont);
                            if (!selected) {
                                foregroundColor = relationStepColor;
                            }
                            break;
                        }
                    }
                }
            }else {
                // In read-only mode nothing can be selected, so the styling comes from flags set
                // while loading. An invalid target filter takes precedence over the read-only
                // marker.
                if (currentTreeItem instanceof RelationStepTreeItem) {
                    RelationStepTreeItem relationTreeItem = (RelationStepTreeItem) currentTreeItem;
                    if (relationTreeItem.isInvalidTargetFilter()) {
                        setFont(boldFont);
                        foregroundColor = Color.RED;
                    } else if (relationTreeItem.isReadOnlyStep()) {
                        setFont(boldFont);
                        foregroundColor = relationStepColor;
                    }
                } else if (currentTreeItem instanceof RelationTreeItem) {
                    setFont(boldFont);
                    foregroundColor = relationStepColor;
                } else if (currentTreeItem instanceof InvalidStepTreeItem) {
                    setFont(boldFont);
                    foregroundColor = Color.RED;
                }
            }
            
            setForeground(foregroundColor);

            return this;
        }

    }

    // The main entity
    private Entity entity;
    
    // True if user is allowed to edit the relation
    private boolean editable;
    
    private DefaultTreeItemModel treeModelRelationDetails;
    private RelationTreeItem mainRelationTreeItem;
    private Color relationStepColor;
    /**
     * While true, selection changes made during loading do not reach the change listeners.
     */
    private boolean loading;
    
    private List<ChangeListener> changeListeners;

    public RelationEditPanel() {
        initComponents();

        // Setup the scroll panes
        GuiBuilder.configureScrollPane(jScrollPane);

        loading = false;
        relationStepColor = Color.BLUE;
    }
    
    public void setRelationStepColor(Color relationStepColor) {
        this.relationStepColor = relationStepColor;
    }

    public Color getRelationStepColor() {
		return relationStepColor;
	}
    
    /**
     * The list is created lazily. The same listener may be added twice and is then notified twice.
     */
    public void addChangeListener(ChangeListener listener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<ChangeListener>();
        }
        changeListeners.add(listener);
    }
    
    public boolean removeChangeListener(ChangeListener listener) {
        if (changeListeners != null) {
            return changeListeners.remove(listener);
        }
        return false;
    }
    
    private void fireChanged() {
        if (changeListeners != null && !changeListeners.isEmpty()) {
            for (ChangeListener changeListener : changeListeners) {
                // Each listener gets its own event instance, with this panel as the source.
                changeListener.stateChanged(new ChangeEvent(this));
            }
        }
    }
    
    /**
     * This loads in the main tree for editing the main entity relations.
     * @param entity the main entity the edit make relations to
     */
    public void load(boolean editable, Entity entity) {
        // The relation passed on is null, so the entity set here is the one shown. Calling
        // load(editable, relation) with a null relation instead keeps the entity of the previous
        // load.
        this.entity = entity;
        load(editable, null, null);
    }
    
    /**
     * This loads in a main relation that can also be edited.
     * @param relation the relation to be edited
     */
    public void load(boolean editable, Relation relation) {
        load(editable, relation, null);
    }

    /**
     * This loads in a main relation that can also be edited.
     * @param relation the relation to be edited
     * @param linkAttribute
     */
    public void load(boolean editable, Relation relation, LinkAttribute linkAttribute) {
        // Important. This makes sure we do not fire changed events when loading the relation.
        loading = true;
        try {
             this.editable = editable;
             // A relation always overrides the entity with its own.
             if (relation != null)
                this.entity = relation.getEntity();

             // Each load builds a fresh root, model and renderer, so no expansion, selection or
             // cached children survive from a previous load.
             DefaultTreeItem root = new DefaultTreeItem<>();
             mainRelationTreeItem = new RelationTreeItem(root, entity);
             root.addChild(mainRelationTreeItem);

             // Create the model
             treeModelRelationDetails = new DefaultTreeItemModel(root);

             // Setup the details tree
             if(editable) {
                 DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
                 // Discontiguous selection lets the user pick several leaf steps. Each selected
                 // path becomes a separate branch of the relation in updateRelation.
                 selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
                 jTree.setSelectionModel(selectionModel);
             }else {
                 // With a null selection model JTree uses an empty selection model, so nothing can
                 // be selected. That is why read-only mode marks steps with flags instead of
                 // selection.
                 jTree.setSelectionModel(null);
             }
             jTree.setModel(treeModelRelationDetails);
             jTree.setCellRenderer(new RelationsTreeItemCellRenderer());
             
             if (relation!= null) {
                 // This must run after the model is installed on the tree, because it adds
                 // selection paths and makes paths visible on jTree.
                 configureRelationDetailsTree(relation, linkAttribute);
             }
        }finally {
            loading = false;
        }
    }
    
    /**
     * Creates a popup menu the step node on mouse clicks
     */
    private JPopupMenu createRelationPopupMenu(final RelationStepTreeItem treeItem) {
        JPopupMenu popupMenu = new JPopupMenu();

        // Create the filter menu
        JMenu filterMenu = new JMenu(AppUiBundle.getString("RelationEditPanel_TEXT_FILTER"));
        filterMenu.add(new ActionSetFilter(treeItem, null));

        //Add separator between no filter and filters
        filterMenu.addSeparator();
        
        int count = 1;
        JMenu currentMenu = filterMenu;
        for (Filter filter : treeItem.getStepTemplate().getTargetEntity().getFilters()) {
            
            // Each menu level holds at most 30 filters before a nested "more" submenu is opened.
            // For example, 75 filters give 30 in the filter menu, 30 in the first "more" menu and
            // 15 in a second "more" menu nested inside it.
            if (count > 30) {
                // Must add more menu
                JMenu newMenu = new JMenu(AppUiBundle.getString("TEXT_MENUITEM_MORE"));
                currentMenu.addSeparator();
                currentMenu.add(newMenu);
                currentMenu = newMenu;
                count = 1;
            }
            
            currentMenu.add(new ActionSetFilter(treeItem, filter));
            
            count++;
        }
        
        popupMenu.add(filterMenu);

        return popupMenu;
    }

    /**
     * This is called to setup the relation details tree for this entity.
     */
    private void configureRelationDetailsTree(Relation relation, LinkAttribute linkAttribute) {
        // Notifies the tree that the whole subtree below the main item may have changed before
        // paths are selected or expanded.
        treeModelRelationDetails.treeItemStructureChanged(mainRelationTreeItem);
        
        // Start at the top of the tree
        TreeItem initialTreeItem = mainRelationTreeItem;

        //Check if this relation is related via linkAttribute. If so try to select all steps on the way to the parent entity
		if (linkAttribute != null) {
			// Walks down the tree along the link attribute hierarchy. At each level the child
			// whose link field id matches the last id part of the attribute id becomes the new
			// starting point. If no child matches, the starting point stays where it is, and the
			// relation steps are then matched from that level.
			for (ElementField field : ElementFieldUtil.getFieldHierachy(linkAttribute)) {
				LinkAttribute linkAttributeToAdd = (LinkAttribute) field;
				for (int i = 0; i < initialTreeItem.getChildCount(); i++) {
					RelationStepTreeItem childTreeItem = (RelationStepTreeItem) initialTreeItem.getChild(i);
					// In read-only mode each child examined here is made a leaf, so it cannot be
					// expanded. The matching child is turned back into an expandable, read-only
					// step.
					if (!editable) {
						childTreeItem.setLeaf(true);
					}
					if (childTreeItem instanceof RelationStepTreeItem) {
						RelationStepTreeItem childRelationStepTreeItem = childTreeItem;
						if (childRelationStepTreeItem.getStepTemplate().getLinkField().getId()
								.equals(NodeUtil.getLastIdPart(linkAttributeToAdd.getId()))) {
							// Found the next child in the hierarchy
							initialTreeItem = childRelationStepTreeItem;
							// lock last step that represents the linkAttribute
							if (!editable) {
								childRelationStepTreeItem.setLeaf(false);
								childRelationStepTreeItem.setReadOnlyStep(true);
							}
							break; //Skip the rest because we found the relation we were searching for.
						}
					}
				}
			}
		}
        
        // Recursive process each step
        for (RelationStep relationStep : relation.getSteps()) {
            // Steps are matched below the item reached by the link attribute walk, not always
            // below the main entity.
            configureRelationDetailsTreeItem(initialTreeItem, relationStep);
        }
    }
    
    /**
     * Finds the child whose template matches the step on direction, target entity id and link
     * field id. A step with a null target entity or null link field never matches and becomes an
     * invalid placeholder.
     */
    private void configureRelationDetailsTreeItem(TreeItem parentTreeItem, RelationStep childRelationStep) {
        // Find the correct child tree item to select
        for (int i = 0; i < parentTreeItem.getChildCount(); i++) {
            
            if (!(parentTreeItem.getChild(i) instanceof RelationStepTreeItem)) {
                continue;
            }
            RelationStepTreeItem childTreeItem = (RelationStepTreeItem) parentTreeItem.getChild(i);
            RelationStepTemplate childStepTemplate = childTreeItem.getStepTemplate();
            
            if (childRelationStep.isForwardLink() == childStepTemplate.isForwardLink()
                    && childRelationStep.getTargetEntity() != null
                    && childRelationStep.getTargetEntity().getId().equals(childStepTemplate.getTargetEntity().getId())
                    && childRelationStep.getLinkField() != null
                    && childRelationStep.getLinkField().getId().equals(childStepTemplate.getLinkField().getId())) {
                // Found the next element in a path
                
                // Handle the special case when the step references a target filter id but the filter could not be resolved.
                String targetFilterId = (String) childRelationStep.getProperties().getById("targetFilterId").getValue();
                // The step names a target filter id, but no filter object was resolved for it. The
                // item is flagged, so the renderer shows it in red in read-only mode, and the
                // template's filter is left untouched.
                if (targetFilterId != null && !targetFilterId.isEmpty()
                        && childRelationStep.getTargetFilter() == null) {
                    childTreeItem.setInvalidTargetFilter(true);
                } else {
                    childTreeItem.setInvalidTargetFilter(false);
                    childTreeItem.setTargetFilter(childRelationStep.getTargetFilter());
                }
                
                // Check if the element is added or it is part of the hierarchy in order to reach the last element.
                if (!childRelationStep.getSteps().isEmpty()) { 
                    // Intermediate steps are not selected. In read-only mode they stay expandable
                    // and are marked read-only so the path is still highlighted. In edit mode they
                    // are highlighted because a selected descendant passes through them.
                    if (!editable) {
                        childTreeItem.setLeaf(false);//Just make the normal step available
                        childTreeItem.setReadOnlyStep(true);
                    }
                    
                    //The relation has children. Process them recursively.
                    for (RelationStep step : childRelationStep.getSteps()) {
                        configureRelationDetailsTreeItem(childTreeItem, step);
                    }
                }else {
                    if (editable) {
                        // Only the last step of each path is selected; updateRelation rebuilds the
                        // intermediate steps from the tree parents. This selection triggers
                        // jTreeValueChanged, but loading suppresses the change event.
                        jTree.addSelectionPath(childTreeItem.getTreePath());
                    } else {
                        childTreeItem.setReadOnlyStep(true);
                        // makeVisible expands all ancestors, so the whole read-only path is shown.
                        jTree.makeVisible(childTreeItem.getTreePath());
                    }
                }
                
                // Found the correct tree item, therefore the method can be exited.
                return;
            }
        }
        
        // If the method is not exited at this point, than the child tree item is missing -> This is an invalid state.
        
        // Try to add the missing tree item to signal to the user that there is an invalid state
        if (parentTreeItem instanceof AbstractRelationTreeItem) {
            // A step with no matching child is shown as an error placeholder at the top of its
            // parent. Its nested steps are not processed. An invalid placeholder that stays
            // selected makes validateRelation fail.
            InvalidStepTreeItem invalidStepTreeItem = ((AbstractRelationTreeItem) parentTreeItem).addInvalidStepChild();
            if (editable) {
                jTree.addSelectionPath(invalidStepTreeItem.getTreePath());
            }else {
                jTree.makeVisible(invalidStepTreeItem.getTreePath());
            }
        }
    }
    
    private void setRelationStepTreeItemFilter(RelationStepTreeItem treeItem, Filter filter) {
        try {
            // Choosing a filter, including "no filter" (null), clears the invalid flag before
            // repainting and notifying listeners. Any failure is shown as an error dialog instead
            // of being propagated.
            treeItem.setTargetFilter(filter);
            treeItem.setInvalidTargetFilter(false);
            treeModelRelationDetails.treeItemChanged(treeItem);
            fireChanged();
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * This validates the current relation. This is signalled to the users by throwing an InvalidRelationConfigurationException. 
     * @throws RelationEditPanel.InvalidRelationConfigurationException
     */
    public void validateRelation() throws RelationEditPanel.InvalidRelationConfigurationException {
        validateRelationAndGetTargetEntity();
    }

    /**
     * This validates the current relation. This is signalled to the users by throwing an InvalidRelationConfigurationException. 
     * @return the target entity of the selected relation
     * @throws RelationEditPanel.InvalidRelationConfigurationException
     */
    private Entity validateRelationAndGetTargetEntity() throws RelationEditPanel.InvalidRelationConfigurationException {
        try {
            TreePath[] selectedPaths = jTree.getSelectionPaths();
            // A null or empty selection means no relation was defined. In read-only mode the
            // selection is always empty, so validation always fails there.
            if (selectedPaths == null || selectedPaths.length <= 0) {
                throw new InvalidRelationConfigurationException(AppUiBundle.getString("RelationEditPanel_MESSAGE_NO_RELATION_DEFINED"));
            }

            Entity targetEntity = null;

            // All selected steps must lead to the same target entity
            for (TreePath treePath : selectedPaths) {
                TreeItem treeItem = (TreeItem) treePath.getLastPathComponent();
                // Selecting the main entity item or an invalid placeholder is rejected; only step
                // items can end a relation.
                if (!(treeItem instanceof RelationStepTreeItem)) {
                    throw new InvalidRelationConfigurationException(AppUiBundle.getString("RelationEditPanel_MESSAGE_INVALID_RELATION"));
                }
                RelationStepTreeItem relationStepTreeItem = (RelationStepTreeItem) treeItem;
                
                // All selected paths must end at the same target entity, compared by id. For
                // example, two paths ending at entities with ids A and A pass; ids A and B fail.
                if (targetEntity != null 
                        && !targetEntity.getId().equals(relationStepTreeItem.getStepTemplate().getTargetEntity().getId()) ) {
                    throw new InvalidRelationConfigurationException(AppUiBundle.getString("RelationEditPanel_MESSAGE_INVALID_RELATION"));
                }
                
                targetEntity = relationStepTreeItem.getStepTemplate().getTargetEntity();
            }

            return targetEntity;

        } catch (InvalidRelationConfigurationException ex) {
            // Configuration errors are rethrown unchanged, so callers can tell them apart from the
            // wrapped unexpected errors below.
            throw ex;
        } catch (Exception ex) {
            // Convert any other occuring exception in a runtime exception.
            throw new RuntimeException(AppUiBundle.getString("RelationEditPanel_MESSAGE_ERROR_VALIDATE_RELATION"), ex);
        }
    }

    /**
     * This updates the relation from the relation step tree.
     * @param relation the relation that will be updated
     */
    public void updateRelation(Relation relation) throws RelationEditPanel.InvalidRelationConfigurationException {
        try {
            
            // Validate the configuration before the existing steps of the relation are cleared.
            validateRelation();
            
            // Clear the relation. Reset it to a new one.
            relation.getSteps().clear();
            
            TreePath[] selectedPaths = jTree.getSelectionPaths();
            Map<RelationStepTreeItem, RelationStep> relationStepMap = new HashMap<RelationStepTreeItem, RelationStep>();
            // Will handle multiple paths here
            for (TreePath treePath : selectedPaths) {
                RelationStepTreeItem relationStepTreeItem = (RelationStepTreeItem) treePath.getLastPathComponent();
                
                // Recursively create all steps from children so the referenced entity can be created.
                buildRelationFromSelectedTreeItem(relation, relationStepMap, relationStepTreeItem);
            }
            
        } catch (InvalidRelationConfigurationException ex) {
            throw ex;
        } catch (Exception ex) {
            // Convert any other occuring exception in a runtime exception.
            throw new RuntimeException(AppUiBundle.getString("RelationEditPanel_MESSAGE_ERROR_UPDATE_RELATION"), ex);
        }
    }

    /**
     * This is a helper function that builds a new relation step from the selected tree item. It also
     * automatically will attach this step to the correct parent step or add it to the relation as a main step.
     */
    private RelationStep buildRelationFromSelectedTreeItem(Relation relation, Map<RelationStepTreeItem, RelationStep> relationStepMap, RelationStepTreeItem relationStepTreeItem) {
        
        // Create the step and add it to the cached step map.
        RelationStep relationStep = new RelationStep(relationStepTreeItem.getStepTemplate());
        // The step is cached before the parent is resolved, so a parent already built for an
        // earlier path is reused.
        relationStepMap.put(relationStepTreeItem, relationStep);
        
        // Add this step to it's parent step (if it has one). Or add this to the relation as a main step
        if (relationStepTreeItem.getParent() instanceof RelationStepTreeItem) {
            RelationStepTreeItem parentRelationStepTreeItem = (RelationStepTreeItem) relationStepTreeItem.getParent();
            
            // Search the cached step map for this parent
            RelationStep parentRelationStep = relationStepMap.get(parentRelationStepTreeItem);
            // Missing parents are built recursively up to the main entity item. There the chain is
            // attached to the relation as a main step.
            if (parentRelationStep == null) {
                // Create the parent step. Needed to get to the step.
                parentRelationStep = buildRelationFromSelectedTreeItem(relation, relationStepMap, parentRelationStepTreeItem);
            }

            // Attach this step to it's parent.
            parentRelationStep.getSteps().add(relationStep);
        } else if (relationStepTreeItem.getParent() instanceof RelationTreeItem) {
            // Attach this step as relation step
            relation.getSteps().add(relationStep);
        }
        
        return relationStep;
    }

    /**
     * Removes the model from the tree.
     */
    public void clear() {
        jTree.setModel(null);
    }

    /**
     * This processes the mouse events for the tree, and brings up a context menu for setting the step filter.
     */
    private void processTreeMouseEvent(MouseEvent evt) {
        // Swing reports the popup trigger on press on some platforms and on release on others,
        // which is why both mouse events are routed here.
        if (evt.isPopupTrigger()) {
            // Select the item in the tree
            int row = jTree.getRowForLocation(evt.getX(), evt.getY());

            // A popup click outside any row clears the selection. A click on a row replaces the
            // whole selection with that row, including any other selected steps.
            if (row < 0) {
                jTree.clearSelection();
            } else {
                jTree.setSelectionRow(row);
            }

            // Create/Show the popup
            TreeItem selectedTreeItem = (TreeItem) jTree.getLastSelectedPathComponent();
            // In read-only mode nothing can be selected, so no popup appears.
            if (selectedTreeItem != null && selectedTreeItem instanceof RelationStepTreeItem) {
                JPopupMenu popupMenu = createRelationPopupMenu((RelationStepTreeItem) selectedTreeItem);
                popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        }
    }

    /**
     * Creates a popup menu for the filter button clicks.
     */
    private JPopupMenu createFilterPopupMenu(final RelationStepTreeItem treeItem) {
        JPopupMenu filterMenu = new JPopupMenu();
        
        // Add the filter menu
        filterMenu.add(new ActionSetFilter(treeItem, null));

        //Add separator between no filter and filters
        filterMenu.addSeparator();
        
        // Add an entry for each filter of the target entity
        for (Filter filter : treeItem.getStepTemplate().getTargetEntity().getFilters()) {
            filterMenu.add(new ActionSetFilter(treeItem, filter));
        }
        
        return filterMenu;
    }
    
    private void showFilterMenu(Object source) {
        // Select the item in the tree
        TreeItem selectedTreeItem = (TreeItem) jTree.getLastSelectedPathComponent();
        if (selectedTreeItem != null && selectedTreeItem instanceof RelationStepTreeItem) {
            JPopupMenu popupMenu = createFilterPopupMenu((RelationStepTreeItem) selectedTreeItem);
            // The source must be a JButton. The menu opens below the button, a third of its width
            // from the left.
            popupMenu.show((JButton)source, ((JButton)source).getWidth()/3, ((JButton)source).getHeight());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jScrollPane = new JScrollPane();
        jTree = new JTree();

        setLayout(new BorderLayout());

        jTree.setRootVisible(false);
        jTree.setShowsRootHandles(true);
        jTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
            }

            @Override
            public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
                jTreeTreeWillExpand(evt);
            }
        });
        jTree.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                jTreeMousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                jTreeMouseReleased(evt);
            }
        });
        jTree.addTreeExpansionListener(new TreeExpansionListener() {

            @Override
            public void treeCollapsed(TreeExpansionEvent evt) {
            }

            @Override
            public void treeExpanded(TreeExpansionEvent evt) {
                jTreeTreeExpanded(evt);
            }
        });
        jTree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent evt) {
                jTreeValueChanged(evt);
            }
        });

        jScrollPane.setViewportView(jTree);

        add(jScrollPane, java.awt.BorderLayout.CENTER);

    }

    private void jTreeMousePressed(MouseEvent evt) {
        processTreeMouseEvent(evt);
    }

    private void jTreeMouseReleased(MouseEvent evt) {
        processTreeMouseEvent(evt);
    }

    private void jTreeValueChanged(TreeSelectionEvent evt) {
        // Trigger an update so that all tree items selected agains to repaint.
        if (jTree.getSelectionPaths() != null) {
            // Every item on every selected path is repainted, so the renderer's bold styling of
            // ancestors follows the new selection.
            for (TreePath treePath : jTree.getSelectionPaths()) {
                // Update each item in the path
                for (Object object : treePath.getPath()) {
                    TreeItem treeItem = (TreeItem) object;
                    treeModelRelationDetails.treeItemChanged(treeItem);
                }
            }
        }
        
        // Do a simple trigger to tell the dialog that something has changed and this could
        // impact the selectability of the OK or other buttons.
        if (!loading) {
            fireChanged();
        }
    }

    private void jTreeTreeExpanded(TreeExpansionEvent evt) {
        setCursor(Cursor.getDefaultCursor());
    }

    private void jTreeTreeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
        // The wait cursor set before expansion is reset in jTreeTreeExpanded. getChildren also
        // resets it when it first computes children.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    private JScrollPane jScrollPane;
    private JTree jTree;
}
