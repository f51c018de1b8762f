/*
 * Shows the relations that can be explored from the displayed entity in a tree on the left and
 * edits the selected one in a RelationEditPanel on the right. Row 0 of the tree is a placeholder
 * for building a new relation. It is followed by the entity's own relations and then by the
 * relations of each entity reached through a link attribute. Selecting a row loads it into the
 * edit panel. The toolbar either opens a new browser site for the selected relation or saves the
 * edited configuration as a new relation in the editing model. ignoreRelationsSelectionChange is
 * shared by the edit panel's change listener and the tree selection handler, so that edits are not
 * overwritten by a reload.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.browser.Browser;
import com.jalvelio.platform.app.ui.browser.Link;
import com.jalvelio.platform.app.ui.browser.element.group.EntityRelationsSite;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.element.RelationEditPanel;
import com.jalvelio.platform.app.ui.edit.element.RelationEditPanel.InvalidRelationConfigurationException;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.NameInputDialog;
import com.jalvelio.platform.app.ui.util.tree.AbstractLeafTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemCellRenderer;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemModel;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityBag;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.element.Relation;
import com.jalvelio.platform.core.resource.CoreIcons;
import com.jalvelio.platform.core.runtime.element.RelationSearch;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays relations defined on entity site and on linked entity sites.
 * Allows adding new relations and exploring related records.
 */
@SuppressWarnings("serial")
public class EntityRelationsPanel extends javax.swing.JPanel {

    private ElementSite elementSite;
    private DefaultTreeItemModel treeModelRelations;
    /**
     * Placeholder item with no relation, added first so that it is always row 0 while the root is
     * hidden; the handlers below rely on row 0 meaning "new relation".
     */
    private RelationTreeItem userDefinedRelationTreeItem;
    private RelationEditPanel relationEditPanel;
    /**
     * While true, jTreeRelationsValueChanged does nothing, so selection changes made by the code
     * itself do not reload the edit panel.
     */
    private boolean ignoreRelationsSelectionChange;

    /**
     * Configures relations
     * 
     * @param elementSite site of the displayed entity
     */
    public EntityRelationsPanel(ElementSite elementSite) {
        // The order matters: initComponents creates the Swing fields configured next, and
        // relationEditPanel must exist before init(), because init selects row 0 and the selection
        // handler calls relationEditPanel.load.
        this.elementSite = elementSite;
        initComponents();
        GuiBuilder.configureScrollPane(jScrollPaneLeft);
        GuiBuilder.configureToolBar(jToolBar);
        GuiBuilder.configureSplitPane(jSplitPane);
        relationEditPanel = new RelationEditPanel();
        // When the user changes the edit panel, the selection moves to the placeholder row to show
        // that the configuration is now a new one. The flag stops that selection from reloading
        // the panel and discarding the edit, and the finally block clears it even if
        // setSelectionRow throws.
        relationEditPanel.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                ignoreRelationsSelectionChange = true;
                try {
                    jTreeRelations.setSelectionRow(0);
                } finally {
                    ignoreRelationsSelectionChange = false;
                }
            }
        });
        jPanelRight.add(relationEditPanel, BorderLayout.CENTER);
        init();
    }

    /**
     * Toolbar action that runs exploreSelectedRelation.
     */
    private class ActionExploreSelectedRelation extends AbstractAction {

        public ActionExploreSelectedRelation() {
            super(AppUiBundle.ACTION_EXPLORE);
            putValue(Action.SMALL_ICON, AppUiIcons.EXPLORE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            exploreSelectedRelation();
        }
    }

    /**
     * Toolbar action that runs addNewRelationToEditingModel.
     */
    private class ActionSaveNewRelation extends AbstractAction {

        public ActionSaveNewRelation() {
            super(AppUiBundle.getString("EntityRelationsPanel_ACTION_SAVE_RELATION"));
            putValue(Action.SMALL_ICON, AppUiIcons.CHECK);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addNewRelationToEditingModel();
        }
    }

    private void init() {
        initRelationsTree();
        // Because the flag is false here, this selection fires jTreeRelationsValueChanged, which
        // loads the edit panel with a blank relation for the displayed entity.
        jTreeRelations.setSelectionRow(0);
        // --- toolbar
        jToolBar.add(GuiBuilder.createToolBarButton(new ActionExploreSelectedRelation(), false));
        jToolBar.addSeparator();
        jToolBar.add(GuiBuilder.createToolBarButton(new ActionSaveNewRelation(), false));
    }

    /**
     * The tree is built only when the displayed element is an Entity; otherwise the JTree keeps
     * the model created in initComponents. Children are added in a fixed order: the placeholder
     * first, then the entity's own relations, then the linked entities' relations.
     */
    private void initRelationsTree() {
        ignoreRelationsSelectionChange = false;
        Element element = elementSite.getElement();
        if (element instanceof Entity) {
            Entity entity = (Entity) element;
            DefaultTreeItem root = new DefaultTreeItem<TreeItem, Object>("Root");
            userDefinedRelationTreeItem = new RelationTreeItem(root);
            root.addChild(userDefinedRelationTreeItem);
            for (Relation relation : entity.getRelations()) {
                RelationTreeItem relationTreeItem = new RelationTreeItem(root, relation);
                root.addChild(relationTreeItem);
            }
            // Each link attribute of any field scope contributes every relation of its linked
            // entity. The attribute is stored on the item so that exploring can later use the
            // link's field value as the key.
            for (ElementField field : entity.getFields(Element.FieldScope.ALL, LinkAttribute.class)) {
                LinkAttribute linkAttribute = (LinkAttribute) field;
                for (Relation relation : linkAttribute.getLinkedEntity().getRelations()) {
                    RelationTreeItem groupRelationTreeItem = new RelationTreeItem(root, relation, linkAttribute);
                    root.addChild(groupRelationTreeItem);
                }
            }
            treeModelRelations = new DefaultTreeItemModel(root);
            // Hiding the root makes its first child, the placeholder, row 0.
            jTreeRelations.setRootVisible(false);
            jTreeRelations.setShowsRootHandles(false);
            jTreeRelations.setModel(treeModelRelations);
            jTreeRelations.setCellRenderer(new DefaultTreeItemCellRenderer());
        }
    }

    /**
     * Leaf tree item. A null relation marks the new-relation placeholder, and a non-null
     * linkAttribute marks a relation that belongs to an entity reached through that attribute.
     */
    private class RelationTreeItem extends AbstractLeafTreeItem implements TreeItem {

        private Relation relation;
        private LinkAttribute linkAttribute;

        public RelationTreeItem(TreeItem parent) {
            super(parent);
            relation = null;
            linkAttribute = null;
        }

        public RelationTreeItem(TreeItem parent, Relation relation, LinkAttribute linkAttribute) {
            super(parent);
            this.relation = relation;
            this.linkAttribute = linkAttribute;
        }

        public RelationTreeItem(TreeItem parent, Relation relation) {
            this(parent, relation, null);
        }

        public Relation getRelation() {
            return relation;
        }

        public LinkAttribute getLinkAttribute() {
            return linkAttribute;
        }

        @Override
        public Icon getIcon() {
            if (relation != null) {
                return relation.getIcon(IconType.SMALL);
            } else {
                return CoreIcons.STAR;
            }
        }

        @Override
        public String toString() {
            // The text is the placeholder caption, the plain relation name, or the attribute and
            // relation names combined with NodeUtil.joinNames for linked relations.
            if (relation == null) {
                return AppUiBundle.getString("EntityRelationsPanel_TEXT_NEW_RELATION");
            } else {
                if (linkAttribute == null) {
                    return relation.getName();
                } else {
                    return NodeUtil.joinNames(linkAttribute.getName(), relation.getName());
                }
            }
        }
    }

    /**
     * Any selected row is enough; only its presence is checked. The edit panel is validated before
     * the name dialog opens, so an invalid configuration ends as a warning without prompting. A
     * null name from the dialog is treated as cancel. If the context returns no editing model,
     * nothing is added and no message is shown.
     */
    private void addNewRelationToEditingModel() {
        try {
            RelationTreeItem selectedRelationTreeItem = (RelationTreeItem) jTreeRelations.getLastSelectedPathComponent();
            if (selectedRelationTreeItem != null) {
                relationEditPanel.validateRelation();
                NameInputDialog dlg = new NameInputDialog(SwingUtilities.getWindowAncestor(this));
                String relationName = dlg.showDialog(
                        AppUiBundle.getString("EntityRelationsPanel_DIALOG_ADD_RELATION_TITLE"),
                        AppUiBundle.getString("EntityRelationsPanel_DIALOG_ADD_RELATION_LABEL"),
                        AppUiBundle.getString("EntityRelationsPanel_DIALOG_ADD_RELATION_DEFAULT_NAME"));
                if (relationName != null) {
                    ModelContext editingModelContext = elementSite.getBrowser().getContext().editModel();
                    if (editingModelContext != null) {
                        // The entity is looked up by id in the editing model instead of using
                        // elementSite's element, so the new relation is added to the model being
                        // edited.
                        Entity editingEntity = editingModelContext.getModel().getEntities()
                                .getById(elementSite.getElement().getId());
                        Relation relation = new Relation();
                        relation.setName(relationName);
                        // The relation is attached to the entity before the edit panel updates it
                        // and before listeners are notified and navigation happens.
                        editingEntity.getRelations().add(relation);
                        relationEditPanel.updateRelation(relation);
                        editingModelContext.notifyNodeAdded(relation);
                        editingModelContext.navigateTo(relation);
                        GuiHelper.showInformation(this,
                                AppUiBundle.getString("EntityRelationsPanel_MESSAGE_NEW_RELATION_ADDED"));
                    }
                }

            }
        } catch (InvalidRelationConfigurationException ex) {
            // This catch must come before the generic one: configuration problems are shown as
            // warnings, and all other failures as errors.
            GuiHelper.showWarning(this, ex);
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    private void exploreSelectedRelation() {
        try {
            RelationTreeItem selectedRelationTreeItem = (RelationTreeItem) jTreeRelations.getLastSelectedPathComponent();
            if (selectedRelationTreeItem != null) {
                // Row 0 explores the unsaved configuration currently in the edit panel; any other
                // row explores the stored relation of the selected item.
                if (jTreeRelations.getLeadSelectionRow() == 0) {
                    exploreAdHocRelation();
                } else {
                    exploreEntityRelation(selectedRelationTreeItem.getRelation(), selectedRelationTreeItem
                            .getLinkAttribute());
                }
            }
        } catch (InvalidRelationConfigurationException ex) {
            GuiHelper.showWarning(this, ex);
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * Builds a throwaway Relation inside an EntityBag for the displayed entity, so it is never
     * added to the model, and has the edit panel apply its settings to it. It then searches with
     * the displayed record's key value. InvalidRelationConfigurationException is rethrown
     * unchanged so the caller can show a warning, and other failures are wrapped with a localized
     * message.
     */
    private void exploreAdHocRelation() throws InvalidRelationConfigurationException {
        try {
            Relation relation = new Relation();
            EntityBag entityBag = new EntityBag((Entity) elementSite.getElement());
            entityBag.addNodeToBag(relation);
            relationEditPanel.updateRelation(relation);
            RelationSearch relationSearch = new RelationSearch(relation, elementSite.getElementData().getKeyValue());
            Browser browser = elementSite.getBrowser();
            EntityRelationsSite entityRelationsSite = new EntityRelationsSite(relationSearch, relation
                    .getTargetEntity());
            // The new site is added at position 1 relative to elementSite, then linked to it,
            // loaded and shown, in that order.
            browser.addSite(entityRelationsSite, elementSite, 1);
            browser.addLink(new Link(elementSite, entityRelationsSite));
            browser.loadSite(entityRelationsSite.getId());
            browser.goTo(entityRelationsSite);
        } catch (InvalidRelationConfigurationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(AppUiBundle.getString("EntityRelationsPanel_MESSAGE_ERROR_EXPLORING"), ex);
        }
    }

    /**
     * For an own relation the key is the displayed record's key value. For a linked relation it is
     * that record's value of the link attribute, which is the key in the linked entity. The link
     * label matches the tree text. Every failure, including InvalidRelationConfigurationException,
     * is wrapped in a RuntimeException, so exploreSelectedRelation reports it as an error.
     */
    public void exploreEntityRelation(Relation relation, LinkAttribute linkAttribute) {
        try {
            Browser browser = elementSite.getBrowser();
            Entity targetEntity = relation.getTargetEntity();
            ElementFieldUtil.getDefaultElementFieldsForDisplay(targetEntity);
            Object keyValue = null;
            if (linkAttribute == null) {
                keyValue = elementSite.getElementData().getKeyValue();
            } else {
                keyValue = elementSite.getElementData().getFieldValue(linkAttribute);
            }
            EntityRelationsSite entityRelationsSite = new EntityRelationsSite(relation.getEntity().getId(), keyValue,
                    relation.getId(), relation.getTargetEntity());
            browser.addSite(entityRelationsSite, elementSite, 1);
            String linkName = null;
            if (linkAttribute == null) {
                linkName = relation.getName();
            } else {
                linkName = NodeUtil.joinNames(linkAttribute.getName(), relation.getName());
            }
            browser.addLink(new Link(elementSite, entityRelationsSite, linkName));
            browser.loadSite(entityRelationsSite.getId());
            browser.goTo(entityRelationsSite);
        }
        // --- General exception (not InvalidRelationConfigurationException)
        catch (Exception ex) {
            throw new RuntimeException(AppUiBundle.getString("EntityRelationsPanel_MESSAGE_ERROR_EXPLORING"), ex);
        }
    }

    // <editor-fold defaultstate="collapsed"
    // desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelMain = new javax.swing.JPanel();
        jToolBar = new javax.swing.JToolBar();
        jSplitPane = new javax.swing.JSplitPane();
        jScrollPaneLeft = new javax.swing.JScrollPane();
        jTreeRelations = new javax.swing.JTree();
        jPanelRight = new javax.swing.JPanel();
        jPanelRightTop = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        jPanelMain.setLayout(new java.awt.BorderLayout());

        jToolBar.setFloatable(false);
        jPanelMain.add(jToolBar, java.awt.BorderLayout.PAGE_START);

        jSplitPane.setBorder(null);
        jSplitPane.setDividerLocation(AppUiConstants.DEFAULT_HORIZONTAL_DIVIDER_LOCATION);

        // Every selection change goes through jTreeRelationsValueChanged, which consults
        // ignoreRelationsSelectionChange.
        jTreeRelations.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTreeRelationsValueChanged(evt);
            }
        });
        jScrollPaneLeft.setViewportView(jTreeRelations);

        jSplitPane.setLeftComponent(jScrollPaneLeft);

        jPanelRight.setLayout(new java.awt.BorderLayout());

        jPanelRightTop.setLayout(new java.awt.GridBagLayout());

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | java.awt.Font.BOLD));
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
        jLabel1.setText(bundle.getString("EntityRelationsPanel_LABEL_RELATION_CONFIG")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelRightTop.add(jLabel1, gridBagConstraints);

        jPanelRight.add(jPanelRightTop, java.awt.BorderLayout.PAGE_START);

        jSplitPane.setRightComponent(jPanelRight);

        jPanelMain.add(jSplitPane, java.awt.BorderLayout.CENTER);

        add(jPanelMain, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only the first selected row is used. Row 0 loads a blank relation for the displayed entity,
     * which is cast to Entity. Other rows load the item's relation together with its link
     * attribute. Failures are shown with GuiHelper.showError instead of being propagated.
     */
    private void jTreeRelationsValueChanged(javax.swing.event.TreeSelectionEvent evt) {// GEN-FIRST:event_jTreeRelationsValueChanged
        // Relations tree selection change
        if (!ignoreRelationsSelectionChange) {
            if (jTreeRelations.getSelectionCount() > 0) {
                try {
                    int selectedRow = jTreeRelations.getSelectionRows()[0];
                    if (selectedRow == 0) {
                        relationEditPanel.load(true, (Entity) elementSite.getElement());

                    } else {
                        TreeItem treeItem = (TreeItem) jTreeRelations.getLastSelectedPathComponent();
                        if (treeItem instanceof RelationTreeItem) {
                            RelationTreeItem relationTreeItem = (RelationTreeItem) treeItem;
                            relationEditPanel.load(true, relationTreeItem.getRelation(), relationTreeItem
                                    .getLinkAttribute());
                        }

                    }
                } catch (Exception ex) {
                    GuiHelper.showError(this, AppUiBundle.getString("EntityRelationsPanel_LABEL_RELATION_CONFIG"), ex);
                }
            }
        }
    }// GEN-LAST:event_jTreeRelationsValueChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JPanel jPanelRight;
    private javax.swing.JPanel jPanelRightTop;
    private javax.swing.JScrollPane jScrollPaneLeft;
    private javax.swing.JSplitPane jSplitPane;
    private javax.swing.JToolBar jToolBar;
    private javax.swing.JTree jTreeRelations;
    // End of variables declaration//GEN-END:variables
}
