/*
 * Node editor for an HtmlView with two tabs: a tree-based configuration panel and a rendered HTML
 * preview. The configuration panel holds the node, and the editing lifecycle calls are forwarded
 * to it. The preview is re-rendered when its tab is selected, but only if a change on the node has
 * marked it stale since the last render. A NodeListener added in prepare and removed in dispose
 * gives that stale signal, so prepare must come after setNode.
 */
package com.jalvelio.platform.app.ui.edit.element.html;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.TreeNodeDetailsPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.element.html.HtmlView;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HtmlViewDetailsPanel extends NodeDetailsPanel {

    private JTabbedPane tabbedPane = new JTabbedPane();
    private TreeNodeDetailsPanel detailsPanel;
    private HtmlViewPreviewPanel previewPanel;
    private NodeListener htmlViewListener;

    public HtmlViewDetailsPanel() {
        super(new BorderLayout());

        add(tabbedPane, BorderLayout.CENTER);

        detailsPanel = new TreeNodeDetailsPanel();
        tabbedPane.addTab("Configuração", detailsPanel);

        previewPanel = new HtmlViewPreviewPanel();
        tabbedPane.addTab("Preview", previewPanel);

        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Selecting the preview tab starts the render. refreshHtml does nothing when the
                // preview is not stale, so switching tabs again without edits costs little. The
                // finally block restores the cursor even if rendering throws.
                if (tabbedPane.getSelectedComponent().equals(previewPanel)) {
                    try {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        previewPanel.refreshHtml();
                    } finally {
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        });

        htmlViewListener = new NodeListener() {

            @Override
            public void changed(NodeEvent e) {
                // Only marks the preview as stale; rendering waits until the preview tab is next
                // selected.
                previewPanel.invalidateHtml();
            }
        };
    }

    @Override
    public void setModelContext(ModelContext modelContext) {
        super.setModelContext(modelContext);
        detailsPanel.setModelContext(modelContext);
    }

    @Override
    public void setNode(Node node) {
        // super.setNode is not called here. The node is held by detailsPanel, and getNode reads it
        // back from there.
        detailsPanel.setNode(node);
        // The cast requires an HtmlView node. setHtmlVisualization also renders the preview right
        // away.
        previewPanel.setHtmlVisualization((HtmlView) node);
        // Every new node opens on the configuration tab, and selecting index 0 does not start a
        // preview render.
        tabbedPane.setSelectedIndex(0);
    }

    @Override
    public Node getNode() {
        return detailsPanel.getNode();
    }

    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        detailsPanel.selectChildNode(childNode, propertyId);
    }

    @Override
    public void prepare() {
        super.prepare();
        detailsPanel.prepare();

        // getNode reads from detailsPanel, so setNode must have run first. dispose removes this
        // same listener instance.
        getNode().addNodeListener(htmlViewListener);
    }

    @Override
    public void stopEdit() {
        super.stopEdit();
        detailsPanel.stopEdit();
    }

    @Override
    public void dispose() {
        super.dispose();
        detailsPanel.dispose();

        getNode().removeNodeListener(htmlViewListener);
    }

}
