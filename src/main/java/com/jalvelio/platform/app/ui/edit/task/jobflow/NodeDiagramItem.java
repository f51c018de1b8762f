/*
 * Narrows DiagramItem so that its user object is typed as a model Node.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.util.diagram.DiagramItem;
import com.jalvelio.platform.core.node.Node;

interface NodeDiagramItem extends DiagramItem
{
    public Node getUserObject();
}
