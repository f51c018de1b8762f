/*
 * Shows a node's children as rows of a property table, with a toolbar button for adding children
 * and an optional alert panel above. setNode replaces the table model with a new
 * NodeChildrenTableModel and rebuilds the add menu from the node's spec. The current node is read
 * back from that model. Double-clicking a row, or adding a child, moves the model context to that
 * child.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.action.ActionAddChildNode;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.Spec;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ListChildrenNodeDetailsPanel extends NodeDetailsPanel<Node> {

    private JPanel alertPanel;

    private final JPanel mainPanel;
    private final JToolBar toolBar;
    private final JScrollPane scrollPane;
    private final PropertyTable table;

    /**
     * Created by setNode. getNode reads the node from it, so getNode throws NullPointerException
     * until setNode has run.
     */
    private NodeChildrenTableModel tableModel;

    private final JPopupButton popupButtonAddChildNode;

    private final AddNodeChildrenHelper.ActionFactory addNodeActionFactory = new AddNodeChildrenHelper.ActionFactory() {
        @Override
        public Action newAction(Spec childSpec) {
            return new MyActionAddChildNode(childSpec);
        }
    };

    private class MyActionAddChildNode extends ActionAddChildNode {
        public MyActionAddChildNode(Spec spec) {
            super(spec);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addChildNode(getSpec());
        }
    }

    public ListChildrenNodeDetailsPanel() {
        super(new BorderLayout());

        this.mainPanel = new JPanel(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        this.toolBar = GuiBuilder.createToolBar();

        this.popupButtonAddChildNode = GuiBuilder.createToolBarPopupButton(null, null, AppUiIcons.ADD);
        toolBar.add(this.popupButtonAddChildNode);
        mainPanel.add(toolBar, BorderLayout.NORTH);

        table = new PropertyTable();
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);

        // Double click on a row navigates to the corresponding child node
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    if (e.getClickCount() == 2) {
                        if (table.getSelectedRow() >= 0) {
                            // The selected row index is used directly as an index into the node's
                            // children, so rows must keep the same order as the children.
                            Node selectedNode = getNode().getChildren().get(table.getSelectedRow());
                            getModelContext().navigateTo(selectedNode);
                        }
                    }
                }

            }
        });


        scrollPane = GuiBuilder.createScrollPane(table);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
    }

    public JPanel getAlertPanel() {
        return alertPanel;
    }

    /**
     * Swaps out any earlier alert panel at the top; the main panel stays in the center.
     */
    public void setAlertPanel(JPanel alertPanel) {
        if (this.alertPanel != null) {
            remove(this.alertPanel);
        }

        this.alertPanel = alertPanel;

        add(alertPanel, BorderLayout.NORTH);
    }

    /**
     * Ignores both arguments.
     */
    @Override
    public void selectChildNode(Node childNode, String propertyId) {
    }

    @Override
    public void setNode(Node node) {
        tableModel = new NodeChildrenTableModel(node);
        table.setModel(tableModel);

        JPopupMenu popupMenuAddChildNode = AddNodeChildrenHelper.buildPopupMenuAddNode(
                node, addNodeActionFactory );
        popupButtonAddChildNode.setPopupMenu(popupMenuAddChildNode);
        // The add button is hidden when the rebuilt menu has no components at all.
        if (popupMenuAddChildNode.getComponentCount() > 0) {
            popupButtonAddChildNode.setVisible(true);
        } else {
            popupButtonAddChildNode.setVisible(false);
        }

    }

    @Override
    public Node getNode() {
        return tableModel.getNode();
    }

    /**
     * Adds under the node held by the current table model. A null result means the name dialog was
     * cancelled or left empty, or the addition failed; in that case nothing is notified.
     */
    private void addChildNode(Spec childSpec) {
        Node childNode = AddNodeChildrenHelper.addChildNode(this, getNode(), childSpec);
        if (childNode != null) {
            getModelContext().notifyNodeAdded(childNode);
            getModelContext().navigateTo(childNode);
        }
    }
}
