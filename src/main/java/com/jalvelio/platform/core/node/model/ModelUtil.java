/*
 * Decides whether a node may be reparented and performs the move. canMoveNode first rejects moves
 * onto the node itself, onto its current parent, or onto a node that NodeUtil.isDescendant(node,
 * newParent) reports. It then allows a move only when the node type and target type match one of a
 * fixed set of pairs. moveNode runs that check, then removes the node from its old parent and adds
 * it to the new one. It returns null when the move is refused or throws.
 */
package com.jalvelio.platform.core.node.model;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.chart.Chart;
import com.jalvelio.platform.core.node.chart.ChartSeries;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityGroup;
import com.jalvelio.platform.core.node.element.EntitySubGroup;
import com.jalvelio.platform.core.node.element.html.HtmlNode;
import com.jalvelio.platform.core.node.element.html.HtmlView;
import com.jalvelio.platform.core.node.element.presentation.ChartGrid;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.TaskGroup;
import com.jalvelio.platform.core.node.task.TaskSubGroup;
import com.jalvelio.platform.core.node.task.dataflow.output.ChartsViewer;
import com.jalvelio.platform.core.node.task.jobflow.Job;
import com.jalvelio.platform.core.node.task.jobflow.JobFlow;
import com.jalvelio.platform.core.node.task.jobflow.JobGroup;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ModelUtil {
    
    private static final Logger logger = Logger.getLogger(ModelUtil.class.getName());

    private ModelUtil() {
    }

    public static boolean canMoveNode(Node node, Node newParent) {
        // A node without a parent makes getParent() null here, so callers must pass a node that is
        // already attached.
        if (node.equals(newParent) || node.getParent().equals(newParent)) {
            return false;
        }
        if (NodeUtil.isDescendant(node, newParent)) {
            return false;
        }

        // The first branch whose node type matches decides the case; a branch that does not return
        // true falls through to the final false.
        if ((node instanceof Entity) || (node instanceof EntitySubGroup)) {
            if ((newParent instanceof EntityGroup) || (newParent instanceof EntitySubGroup)) {
                return true;
            }
        } else if (node instanceof JobFlow) {
            // job flows are never moved
        } else if (node instanceof Job) {

            if (newParent instanceof JobGroup) {
                return true;
            }
        } else if ((node instanceof Task) || (node instanceof TaskSubGroup)) {
            if ((newParent instanceof TaskGroup) || (newParent instanceof TaskSubGroup)) {
                return true;
            }
        } else if ((node instanceof HtmlNode) && (newParent instanceof HtmlNode)) {

            // The new parent's spec must list the node's spec id among its valid children, and
            // both nodes must sit under the same HtmlView, compared by id. If either has no
            // HtmlView ancestor, the move is refused.
            if (newParent.getSpec().getValidChildSpecs().containsId(node.getSpec().getId())) {

                HtmlView nodeView = NodeUtil.getFirstAncestorByClass(node, HtmlView.class);
                HtmlView parentView = NodeUtil.getFirstAncestorByClass(newParent, HtmlView.class);

                if ((nodeView != null) && (parentView != null)) {

                    if (nodeView.getId().equals(parentView.getId())) {
                        return true;
                    }
                }
            }
        } else if ((node instanceof ChartSeries) && (newParent instanceof Chart)) {

            // A series may only move to a chart inside its own Presentation or, if it has none,
            // inside its ChartsViewer ancestor; with neither, the method returns false.
            Presentation presentationAncestor = NodeUtil.getFirstAncestorByClass(node, Presentation.class);
            if (presentationAncestor != null) {
                return NodeUtil.isDescendant(presentationAncestor, newParent);
            } else {

                // vamos procurar um ChartsViewer ancestral
                ChartsViewer chartsViewerAncestor = NodeUtil.getFirstAncestorByClass(node, ChartsViewer.class);
                if (chartsViewerAncestor != null) {
                    return NodeUtil.isDescendant(chartsViewerAncestor, newParent);
                }
            }

        } else if ((node instanceof Chart) && ((newParent instanceof ChartGrid) || (newParent instanceof Presentation))) {

            // A chart stays within its Presentation: the target must be that presentation itself,
            // matched by id, or lie inside it.
            Presentation presentationAncestor = NodeUtil.getFirstAncestorByClass(node, Presentation.class);
            if (presentationAncestor != null
                    && ((presentationAncestor.getId().equals(newParent.getId())) || NodeUtil.isDescendant(presentationAncestor, newParent))) {
                return true;
            }
        }

        return false;
    }

    public static final Node moveNode(Node node, Node newParent) {
        // The old parent is read before removal. The value returned is whatever the new parent's
        // add returns, and any exception is logged as a warning and turned into null.
        if (canMoveNode(node, newParent)) {
            Node oldParent = node.getParent();
            try {
                // remove o nó do parent atual
                oldParent.getChildren().remove(node);

                // adiciona o nó do parâmetro ao novo parent
                Node addedNode = newParent.getChildren().add(node);
                return addedNode;

            } catch (Exception ex) {
                
                logger.log(Level.WARNING, ex.getMessage(), ex);
                return null;
            }
        }
        return null;
    }
    
}
