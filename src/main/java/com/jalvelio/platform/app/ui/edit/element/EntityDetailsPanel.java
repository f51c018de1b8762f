/*
 * Edits an Entity node through five child panels, one per sub-node: field group, filters,
 * relations, HTML views and presentations. The childrenPanels list holds them in tab order. Model
 * context, prepare, stopEdit and dispose calls run on the parent first, then go to each child
 * panel. In embedded engine mode, setNode hides the HTML views tab when the entity has no views
 * and restores it at its original index otherwise. selectChildNode climbs a node's parent chain to
 * find which tab owns it.
 */
package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.EntityFieldGroupDetailsPanel;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodeChildrenPanel;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity details editor.
 */
public class EntityDetailsPanel extends DefaultNodeDetailsPanel<Entity> {
    private final NodeChildrenPanel fieldsPanel;
    private final NodeChildrenPanel filtersPanel;
    private final NodeChildrenPanel relationsPanel;
    private final NodeChildrenPanel htmlViewsPanel;
    private final NodeChildrenPanel presentationsPanel;
    /**
     * Tracks whether the HTML views tab is attached, so removeTab and insertTab each run only on a
     * real change of state and never twice in a row.
     */
    private boolean isHtmlViewsPanelVisible;
    /**
     * Recorded while the tab is attached, just after relations; insertTab uses it to put the tab
     * back between relations and presentations.
     */
    private final int htmlViewsPanelIndex;
    /**
     * Holds every child panel, including a hidden HTML views panel, so lifecycle calls still reach
     * it when its tab is removed.
     */
    private final List<NodeDetailsPanel> childrenPanels = new ArrayList<NodeDetailsPanel>();


    /**
     * Creates a new instance of <code>EntityDetailsPanel</code>.
     */
    public EntityDetailsPanel() {
        super();

        fieldsPanel = new EntityFieldGroupDetailsPanel();
        childrenPanels.add(fieldsPanel);
        addTab("Campos", fieldsPanel);

        filtersPanel = new NodeChildrenPanel();
        childrenPanels.add(filtersPanel);
        addTab("Filtros", filtersPanel);

        relationsPanel = new NodeChildrenPanel();
        childrenPanels.add(relationsPanel);
        addTab("Relacionamentos", relationsPanel);

        htmlViewsPanel = new NodeChildrenPanel();
        childrenPanels.add(htmlViewsPanel);
        addTab("Telas", htmlViewsPanel);
        htmlViewsPanelIndex = getTabIndex(htmlViewsPanel);
        isHtmlViewsPanelVisible = true;

        presentationsPanel = new NodeChildrenPanel();
        childrenPanels.add(presentationsPanel);
        addTab("Apresentações", presentationsPanel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModelContext(ModelContext modelContext) {
        super.setModelContext(modelContext);
        for (NodeDetailsPanel detailsPanel : childrenPanels) {
            detailsPanel.setModelContext(modelContext);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNode(Entity node) {
        super.setNode(node);

        // Outside embedded engine mode the tab and its flag are left as they are.
        if (getModelContext().isEmbeddedEngine()) {
            if (node.getHtmlViews().isEmpty()) {
                if (isHtmlViewsPanelVisible) {
                    removeTab(htmlViewsPanel);
                    isHtmlViewsPanelVisible = false;
                }
            } else {
                if (!isHtmlViewsPanelVisible) {
                    insertTab("Telas", htmlViewsPanel, htmlViewsPanelIndex);
                    isHtmlViewsPanelVisible = true;
                }
            }
        }

        fieldsPanel.setNode(node.getFieldGroup());
        filtersPanel.setNode(node.getFilters());
        relationsPanel.setNode(node.getRelations());
        // The HTML views panel gets its node even while its tab is hidden, so it is current if the
        // tab is re-inserted.
        htmlViewsPanel.setNode(node.getHtmlViews());
        presentationsPanel.setNode(node.getPresentations());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // Selecting the entity itself is handled by the default panel.
        if (childNode.getId().equals(getNode().getId())) {
            super.selectChildNode(childNode, propertyId);
        } else {
            Node currentChildNode = childNode;
            Node parentNode;
            // Climbs towards the root until the current node's parent is this entity. For a field
            // inside the field group, the first step stops at that field. The next step stops at
            // the field group, whose panel is the fields tab.
            while (currentChildNode != null) {
                parentNode = currentChildNode.getParent();
                if (parentNode != null) {
                    if (parentNode.equals(getNode())) {
                        for (NodeDetailsPanel childPanel : childrenPanels) {
                            if (childPanel.getNode().equals(currentChildNode)) {
                                setSelectedTab(childPanel);
                                if (!currentChildNode.equals(childNode)) {
                                    // The child node is a grand+ child, so propagates the event.
                                    childPanel.selectChildNode(childNode, propertyId);
                                }
                                return;
                            }
                        }
                    }
                }
                currentChildNode = parentNode;
            }
            // Reached when no ancestor is a direct child of this entity, or when no child panel
            // holds the matching sub-node.
            throw new RuntimeException("Invalid child node.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare() {
        // Children are prepared after the parent, in tab order; stopEdit and dispose below follow
        // the same order.
        super.prepare();
        for (NodeDetailsPanel detailsPanel : childrenPanels) {
            detailsPanel.prepare();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopEdit() {
        super.stopEdit();
        for (NodeDetailsPanel detailsPanel : childrenPanels) {
            detailsPanel.stopEdit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        super.dispose();
        for (NodeDetailsPanel detailsPanel : childrenPanels) {
            detailsPanel.dispose();
        }
    }
}
