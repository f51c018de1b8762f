/*
 * A node details panel that adds one tab for each child node that has a details panel and whose
 * spec id is not ignored. The tabs are built once, on the first setNode. Later setNode calls reuse
 * the child panels and rebind each one to the child at the same index. Model context, prepare,
 * stopEdit and dispose are passed on to every child panel. selectChildNode walks up from any
 * descendant to find the direct child's tab.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.core.node.Node;

import java.util.LinkedHashMap;
import java.util.Set;

public class TabbedChildrenNodeDetailsPanel extends DefaultNodeDetailsPanel {

	/**
	 * The key is the child's index among the children at the first setNode. Later nodes are
	 * matched to panels by that same index. The map is null until the first setNode.
	 */
	private LinkedHashMap<Integer, NodeDetailsPanel> childrenPanelsMap;

	private Set<String> ignoredChildSpecIds;

	public TabbedChildrenNodeDetailsPanel() {
		this(true);
	}

	public TabbedChildrenNodeDetailsPanel(boolean showPropertiesPanel) {
		super(showPropertiesPanel);
		this.childrenPanelsMap = null;
	}

	/**
	 * childrenPanelsMap also starts null here, by field default.
	 */
	public TabbedChildrenNodeDetailsPanel(boolean showPropertiesPanel, Set<String> ignoredChildSpecIds) {
		this.ignoredChildSpecIds = ignoredChildSpecIds;
	}

	@Override
	public void setModelContext(ModelContext modelContext) {
		//Must call super first because it will assign modelContext used to create childPanels
		super.setModelContext(modelContext);

		// Before the first setNode there are no child panels to update.
		if (this.childrenPanelsMap != null) {
			for (NodeDetailsPanel panel : childrenPanelsMap.values()) {
				panel.setModelContext(modelContext);
			}
		}
	}

	@Override
	public void setNode(Node node) {
		super.setNode(node);

		// The tabs are built only once; later calls skip this block and just rebind the existing
		// panels.
		if (this.childrenPanelsMap == null) {
			this.childrenPanelsMap = new LinkedHashMap<Integer, NodeDetailsPanel>();
			for (int i = 0; i < node.getChildren().getCount(); i++) {
				Node childNode = node.getChildren().get(i);
				if ((this.ignoredChildSpecIds == null) || !this.ignoredChildSpecIds.contains(childNode.getSpec().getId())) {
					// Needs the model context to be set before the first setNode, because
					// getModelContext is read here.
					NodeDetailsPanel detailsPanel = this.getModelContext().getPanelManager().getPanelForNode(childNode);
					if (detailsPanel != null) {
						detailsPanel.setModelContext(this.getModelContext());
						super.addTab(childNode.getName(), detailsPanel);
						this.childrenPanelsMap.put(i, detailsPanel);
					}
				}
			}
			// Lays the panel out again so the newly added tabs appear.
			this.validate();
		}

		// Indices with no panel, because the child was ignored or had no panel, are skipped.
		for (int i = 0; i < node.getChildren().getCount(); i++) {
			NodeDetailsPanel childDetailsPanel = this.childrenPanelsMap.get(i);
			if (childDetailsPanel != null) {
				Node childNode = node.getChildren().get(i);
				childDetailsPanel.setNode(childNode);
			}
		}
	}

	@Override
	public void selectChildNode(Node childNode, String propertyId) {
		// The panel's own node is handled by the base class.
		if (childNode.getId().equals(this.getNode().getId())) {
			super.selectChildNode(childNode, propertyId);
		} else {
			Node parentNode;
			Node currentChildNode = childNode;
			// Walks up the parents until the direct child of this node is found. For example, with
			// C under B under this node: C's parent B is not this node, so the loop moves up to B.
			// B's parent is this node, so B's tab is selected and C is passed down to B's panel.
			// Reaching the root without a match throws.
			while (currentChildNode != null) {
				parentNode = currentChildNode.getParent();
				if ((parentNode != null) && (parentNode.equals(this.getNode()))) {
					for (NodeDetailsPanel childPanel : this.childrenPanelsMap.values()) {
						if (childPanel.getNode().equals(currentChildNode)) {
							this.setSelectedTab(childPanel);
							if (!currentChildNode.equals(childNode)) {
								childPanel.selectChildNode(childNode, propertyId);
							}
							return;
						}
					}
				}
				currentChildNode = parentNode;
			}
			throw new RuntimeException("Invalid child node.");
		}
	}

	@Override
	public void prepare() {
		super.prepare();
		// Needs setNode to have run first, because childrenPanelsMap is null before that.
		for (NodeDetailsPanel detailsPanel : this.childrenPanelsMap.values()) {
			detailsPanel.prepare();
		}
	}

	@Override
	public void stopEdit() {
		super.stopEdit();
		for (NodeDetailsPanel detailsPanel : this.childrenPanelsMap.values()) {
			detailsPanel.stopEdit();
		}
	}

	@Override
	public void dispose() {
		// The base class is disposed first, then each child panel.
		super.dispose();
		for (NodeDetailsPanel detailsPanel : this.childrenPanelsMap.values()) {
			detailsPanel.dispose();
		}
	}
}
