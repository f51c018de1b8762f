/*
 * Creates nodes through a class's no-argument constructor followed by initDefaultChildren; the
 * Spec overload uses the spec's main class.
 */
package com.jalvelio.platform.core.node;

public final class NodeBuilder {

    private NodeBuilder() {
    }

    public static Node createDefaultInstance(Spec nodeSpec) {
        return createDefaultInstance(nodeSpec.getMainClass());
    }

    public static <N extends Node> N createDefaultInstance(Class<N> nodeClass) {

        try {
            // The class must extend AbstractNode; a failed cast is wrapped in the same
            // RuntimeException as any other failure.
            AbstractNode node = (AbstractNode)nodeClass.newInstance();
            node.initDefaultChildren();

            return (N)node;
        } catch (Exception ex) {
            throw new RuntimeException("Erro ao criar nó da classe "+nodeClass.getName(), ex);
        }
      
    }
}
