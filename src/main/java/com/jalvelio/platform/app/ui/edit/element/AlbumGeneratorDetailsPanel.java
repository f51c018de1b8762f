/*
 * Edits an album generator node by adding a "Fotografias" tab to the default details tabs. The tab
 * is a references panel listing the generator's picture references to process. Each setNode call
 * builds a fresh callback for that panel. The callback wraps a chosen Picture in a new PictureRef,
 * unwraps a PictureRef back to its Picture, and offers the generator's possible pictures as
 * candidates. selectChildNode sends PictureRef children to that tab.
 */
package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.edit.DefaultNodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.NodeReferencesEditPanel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.PictureRef;
import com.jalvelio.platform.core.node.task.AlbumGenerator;
import com.jalvelio.platform.util.ListMap;

/**
 * Album generator node editor.
 */
public class AlbumGeneratorDetailsPanel extends DefaultNodeDetailsPanel {

    private NodeReferencesEditPanel pictureRefsPanel;


    /**
     * Creates a new instance of <code>AlbumGeneratorDetailsPanel</code>.
     */
    public AlbumGeneratorDetailsPanel() {
        super();

        // Created once in the constructor and kept for every node; setNode only re-initialises it,
        // so the tab stays in place.
        pictureRefsPanel = new NodeReferencesEditPanel();
        addTab("Fotografias", pictureRefsPanel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNode(Node node) {
        super.setNode(node);

        NodeReferencesEditPanel.Callback callback = new NodeReferencesEditPanel.Callback() {
            @Override
            public Node newNodeReferenceInstance(Node node) {
                return new PictureRef((Picture) node);
            }

            @Override
            public Node getNodeFromReference(Node nodeReference) {
                return ((PictureRef) nodeReference).getPicture();
            }

            @Override
            public ListMap<? extends Node> getPossibleNodes() {
                // Reads the node through getNode() each time it is called, instead of capturing
                // the setNode argument.
                return ((AlbumGenerator) AlbumGeneratorDetailsPanel.this.getNode()).getPossiblePicturesToProcess();
            }
        };

        // Assumes the node is an AlbumGenerator; any other non-null node type throws
        // ClassCastException here, after the default panel has already taken it.
        AlbumGenerator albumGenerator = (AlbumGenerator) node;
        pictureRefsPanel.init(albumGenerator, albumGenerator.getPictureRefsToProcess(), callback, "Fotografia");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectChildNode(Node childNode, String propertyId) {
        // A PictureRef lives in the references tab, so that tab is brought to the front before the
        // reference is selected; every other child goes to the default handling.
        if (childNode instanceof PictureRef) {
            setSelectedTab(pictureRefsPanel);
            pictureRefsPanel.selectNodeReference((PictureRef) childNode);
        } else {
            super.selectChildNode(childNode, propertyId);
        }
    }
}
