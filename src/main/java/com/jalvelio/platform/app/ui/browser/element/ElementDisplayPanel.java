/*
 * Shows an element site's data in a tabbed Swing panel. The "Dados" tab holds a card area that
 * switches between an optional HTML view, a tree view and a table view, and entities also get
 * relation and picture tabs. The constructor builds the components, creates the view actions (the
 * HTML one only when the engine is not embedded), then calls load() to fill the cards and pick the
 * first view. The view actions and load() all set selectedViewPanel, which the Explore button and
 * double clicks read to open a linked element's site. configureToolbarEnabledStates runs after
 * every view change so the Explore button follows the shown view.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.PictureUtil;
import com.jalvelio.platform.core.node.element.Relation;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

class ElementDisplayPanel extends JPanel {

    /**
     * Source of the element, its data and the browser; every navigation from this panel goes
     * through it.
     */
    private final ElementSite elementSite;
    private static final String TREE_VIEW = "tree";
    private static final String TABLE_VIEW = "table";
    private static final String HTML_VIEW = "html";
    private final ButtonGroup viewButtonGroup;
    private TreeElementViewPanel treeViewPanel;
    private TableElementViewPanel tableViewPanel;
    private HtmlElementViewPanel htmlViewPanel;
    /**
     * Card currently shown. It is null until load() picks one, and it is read by
     * exploreSelectedField and configureToolbarEnabledStates.
     */
    private ElementViewPanel selectedViewPanel;
    /**
     * Created only when the element is an Entity, so it stays null for other elements.
     */
    private EntityRelationsPanel entityRelationsPanel;
    /**
     * Created only for entities that have at least one picture.
     */
    private PictureRelationsPanel pictureRelationsPanel;

    public ElementDisplayPanel(ElementSite elementSite) {
        this.elementSite = elementSite;
        // Starts as null so that load() can tell whether an earlier step has already chosen a
        // view.
        selectedViewPanel = null;
        // Must run first, because the toolbar, the card panel and the tabs used below are created
        // there.
        initComponents();
        JPopupMenu viewPopupMenu = new JPopupMenu();
        // The group makes the view menu items mutually exclusive, so only one view is checked at a
        // time.
        viewButtonGroup = new ButtonGroup();
        // The HTML view is offered only when the engine is not embedded; otherwise actionHtmlView
        // is null and the menu holds only the tree and table items.
        if (!elementSite.getBrowser().getContext().isEmbeddedEngine()) {
            actionHtmlView = new ActionHtmlView();
            JRadioButtonMenuItem viewHtmlMenuItem = new JRadioButtonMenuItem(actionHtmlView);
            viewPopupMenu.add(viewHtmlMenuItem);
            viewButtonGroup.add(viewHtmlMenuItem);
        } else {
            actionHtmlView = null;
        }
        actionTreeView = new ActionTreeView();
        JRadioButtonMenuItem viewTreeMenuItem = new JRadioButtonMenuItem(actionTreeView);
        viewPopupMenu.add(viewTreeMenuItem);
        viewButtonGroup.add(viewTreeMenuItem);
        actionTableView = new ActionTableView();
        JRadioButtonMenuItem viewTableMenuItem = new JRadioButtonMenuItem(actionTableView);
        viewPopupMenu.add(viewTableMenuItem);
        viewButtonGroup.add(viewTableMenuItem);
        JPopupButton viewPopupButton = GuiBuilder.createPopupButton("Visualização", viewPopupMenu, AppUiIcons.VIEW);
        jToolBar.addSeparator();
        jToolBar.add(viewPopupButton);
        GuiBuilder.configureToolBar(jToolBar);
        // Runs after the actions exist, because it enables them and marks the initially selected
        // one.
        load();
        /*
         * Entidades podem ter múltiplos relacionamentos.
         */
        Element element = elementSite.getElement();
        // Only entities get the relations tab, since they can have several relationships.
        if (element instanceof Entity) {
            entityRelationsPanel = new EntityRelationsPanel(elementSite);
            jTabbedPaneMain.addTab("Relacionamentos", entityRelationsPanel);
            // The "Fotografias" tab is added only for a nonzero count; an entity with zero
            // pictures gets no such tab.
            if (PictureUtil.getEntityPictures((Entity) element).size() > 0) {
                pictureRelationsPanel = new PictureRelationsPanel(elementSite);
                jTabbedPaneMain.addTab("Fotografias", pictureRelationsPanel);
            }
        }
    }

    private void load() {
        try {
            // One listener is shared by all three views: a double click explores the selected
            // field, and exploreField explores a field by its id.
            ElementViewPanel.ElementViewListener listener = new ElementViewPanel.ElementViewListener() {
                @Override
                public void doubleClicked() {
                    exploreSelectedField();
                }

                @Override
                public void selectionChanged() {
                }

                @Override
                public void exploreField(String fieldId) {
                    try {
                        ElementSite newSite = elementSite.exploreField(fieldId);
                        newSite.getBrowser().updateAutoLinks();
                        newSite.getBrowser().goTo(newSite);
                    } catch (Exception ex) {
                        // Failures inside the view callback are shown in a dialog instead of being
                        // propagated to the view.
                        GuiHelper.showError(ElementDisplayPanel.this, ex);
                    }
                }
            };
            // Same embedded-engine check as the constructor, which guarantees actionHtmlView is
            // non-null here.
            if (!elementSite.getBrowser().getContext().isEmbeddedEngine()) {
                htmlViewPanel = null;
                // Disabled first so that the HTML menu item stays greyed out when the site has no
                // HTML view data.
                actionHtmlView.setEnabled(false);
                // When HTML data exist, the HTML card is added, shown and selected, so it takes
                // priority over the tree and table views.
                if (!elementSite.getHtmlViewDatas().isEmpty()) {
                    htmlViewPanel = new HtmlElementViewPanel(listener, elementSite.getBrowser(), elementSite.getHtmlVisualizations(), elementSite.getHtmlViewDatas());
                    jPanelViews.add(htmlViewPanel, HTML_VIEW);
                    actionHtmlView.setEnabled(true);
                    CardLayout cardLayout = (CardLayout) jPanelViews.getLayout();
                    cardLayout.show(jPanelViews, HTML_VIEW);
                    selectedViewPanel = htmlViewPanel;
                    // Setting SELECTED_KEY checks the radio menu item bound to this action,
                    // keeping the menu in step with the visible card.
                    actionHtmlView.putValue(AbstractAction.SELECTED_KEY, true);
                    selectedViewPanel = htmlViewPanel;
                }
            }
            treeViewPanel = null;
            actionTreeView.setEnabled(false);
            // The tree view is always built, from the element's fields and the site's element
            // data.
            treeViewPanel = new TreeElementViewPanel(listener, elementSite.getElement().getFields(), elementSite.getElementData());
            jPanelViews.add(treeViewPanel, TREE_VIEW);
            actionTreeView.setEnabled(true);
            // With no HTML card the tree is the first card added, and CardLayout shows the first
            // card by default, so no show call is needed here.
            if (htmlViewPanel == null) {
                actionTreeView.putValue(AbstractAction.SELECTED_KEY, true);
                selectedViewPanel = treeViewPanel;
            }
            tableViewPanel = new TableElementViewPanel(listener, elementSite.getElement().getFields(), elementSite.getElementData());
            jPanelViews.add(tableViewPanel, TABLE_VIEW);
            // The table is shown and selected only if neither earlier step has chosen a view.
            if (selectedViewPanel == null) {
                actionTableView.putValue(AbstractAction.SELECTED_KEY, true);
                CardLayout cardLayout = (CardLayout) jPanelViews.getLayout();
                cardLayout.show(jPanelViews, TABLE_VIEW);
                selectedViewPanel = tableViewPanel;
            }
            // Runs once a view is selected, because it reads selectedViewPanel.
            this.configureToolbarEnabledStates();
        } catch (Exception ex) {
            // Any failure is wrapped as unchecked, so the constructor fails instead of leaving a
            // half-built panel.
            throw new RuntimeException("Erro na carga do painel.", ex);
        }
    }

    private void configureToolbarEnabledStates() {
        // Explore is enabled only when the shown view can report a selected field.
        jButtonExplore.setEnabled(selectedViewPanel.supportsSelectedField());
    }
    /*
     ***************************************************************************
     *  View
     ***************************************************************************
     */
    private final ActionHtmlView actionHtmlView;
    private final ActionTreeView actionTreeView;
    private final ActionTableView actionTableView;

    private class ActionHtmlView extends AbstractAction {

        public ActionHtmlView() {
            super("Visualização web");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Each view action switches the card, records the new selected panel and refreshes the
            // toolbar; the button group updates the radio check.
            CardLayout cardLayout = (CardLayout) jPanelViews.getLayout();
            cardLayout.show(jPanelViews, HTML_VIEW);
            selectedViewPanel = htmlViewPanel;
            configureToolbarEnabledStates();
        }
    }

    private class ActionTreeView extends AbstractAction {

        public ActionTreeView() {
            super("Visualização hierárquica");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            CardLayout cardLayout = (CardLayout) jPanelViews.getLayout();
            cardLayout.show(jPanelViews, TREE_VIEW);
            selectedViewPanel = treeViewPanel;
            configureToolbarEnabledStates();
        }
    }

    private class ActionTableView extends AbstractAction {

        public ActionTableView() {
            super("Visualização em tabela");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            CardLayout cardLayout = (CardLayout) jPanelViews.getLayout();
            cardLayout.show(jPanelViews, TABLE_VIEW);
            selectedViewPanel = tableViewPanel;
            configureToolbarEnabledStates();
        }
    }

    private void exploreSelectedField() {
        try {
            // Nothing to explore before a view has been selected.
            if (selectedViewPanel == null) {
                return;
            }
            ElementField selectedField = selectedViewPanel.getSelectedField();
            // Only link fields can be explored; any other selection, or no selection, gets a
            // warning pointing to the bold entity fields.
            if (selectedField == null || !(selectedField instanceof LinkField)) {
                GuiHelper.showWarning(this, "Selecione um campo referente a uma Entidade, identificado pelo texto em negrito.");
                return;
            }
            LinkField linkField = (LinkField) selectedField;
            // A link field without a linked element is ignored without any message.
            if (linkField.getLinkedElement() == null) {
                return;
            }

            // A null value means the field is empty, so the user is warned with the field's name
            // instead of opening a site.
            Object selectedValue = selectedViewPanel.getSelectedFieldValue();
            if (selectedValue != null) {
                // Opens a site for the field id, navigates to it, then refreshes the browser's
                // automatic links.
                ElementSite newSite = elementSite.exploreField(selectedField.getId());
                elementSite.getBrowser().goTo(newSite);
                elementSite.getBrowser().updateAutoLinks();
            } else {
                GuiHelper.showWarning(this, "O campo '" + selectedField.getName() + "' está vazio.");
                return;
            }
        } catch (Exception ex) {
            // Errors from opening or navigating are shown in a dialog rather than thrown from the
            // UI event.
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * Explora o relacionamento da entidade pelo painel de relacionamentos.
     */
    public void exploreEntityRelation(Relation relation, LinkAttribute linkAttribute) {
        // Relies on entityRelationsPanel, which exists only when the element is an entity.
        entityRelationsPanel.exploreEntityRelation(relation, linkAttribute);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jTabbedPaneMain = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jPanelViews = new javax.swing.JPanel();
        jToolBar = new javax.swing.JToolBar();
        jButtonExplore = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        // CardLayout lets the three views share one area, switched by the TREE_VIEW, TABLE_VIEW
        // and HTML_VIEW names.
        jPanelViews.setLayout(new java.awt.CardLayout());
        jPanel1.add(jPanelViews, java.awt.BorderLayout.CENTER);

        jButtonExplore.setIcon(com.jalvelio.platform.app.ui.resource.AppUiIcons.EXPLORE);
        jButtonExplore.setText("Explorar");
        // The Explore button follows the same path as a double click in a view.
        jButtonExplore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExploreActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonExplore);

        jPanel1.add(jToolBar, java.awt.BorderLayout.PAGE_START);

        // "Dados" is always the first tab; the constructor appends the relation and picture tabs
        // after it.
        jTabbedPaneMain.addTab("Dados", jPanel1);

        add(jTabbedPaneMain, java.awt.BorderLayout.CENTER);
    }

    private void jButtonExploreActionPerformed(java.awt.event.ActionEvent evt) {
        exploreSelectedField();
    }

    private javax.swing.JButton jButtonExplore;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelViews;
    private javax.swing.JTabbedPane jTabbedPaneMain;
    private javax.swing.JToolBar jToolBar;
}
