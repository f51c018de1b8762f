/*
 * Builds an HTML tooltip for a node from its spec name in bold, its name and, when present, its
 * notes; nodes that are not a DocumentedNode get null.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.EnvironmentUtil;

import org.apache.commons.lang3.text.WordUtils;

public class NodeToolTipBuilder {

    private NodeToolTipBuilder() {
    }

    public static String getToolTipText(final Node node) {
        if (node instanceof DocumentedNode) {
            DocumentedNode documentedNode = (DocumentedNode) node;

            StringBuilder toolTipText = new StringBuilder();

            toolTipText.append("<html><b>");
            toolTipText.append(documentedNode.getSpec().getName());
            toolTipText.append(":</b> ");
            toolTipText.append(documentedNode.getName());

            // Null or empty notes add no section. Notes are wrapped at 80 characters and each
            // EnvironmentUtil.END_OF_LINE becomes <br>, because the HTML tooltip would otherwise
            // run the lines together.
            if ((documentedNode.getNotes() != null) && (!documentedNode.getNotes().isEmpty())) {
                toolTipText.append("<br><br><b>Notas:</b><br>");
                String wrappedNotes = WordUtils.wrap(documentedNode.getNotes(), 80);
                wrappedNotes = wrappedNotes.replace(EnvironmentUtil.END_OF_LINE, "<br>");

                toolTipText.append(wrappedNotes);
            }

            toolTipText.append("</html>");

            return toolTipText.toString();
        } else {
            return null;
        }
    }
}
