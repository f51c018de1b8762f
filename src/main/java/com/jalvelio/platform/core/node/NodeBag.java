package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.List;

/**
 * Nó de coleção de outros objetos.
 * Só serve para armazenar 'Nodes'.
 */
@ClassId(value="NodeBag")
@NodeSpecification
public class NodeBag extends AbstractNode {

    private List<Node> nodes;

    public NodeBag(NodeRegistry nodeRegistry) {
        setNodeRegistry(nodeRegistry);
        nodes = new ArrayList<Node>();
    }

    /**
     * The node goes into the bag's own list and the bag becomes its parent. The ArrayList accepts
     * the same node more than once.
     */
    public void addNodeToBag(AbstractNode node) {
        nodes.add(node);
        node.setParent(this);
    }
}
