package com.jalvelio.platform.core.node;

/**
 * Base abstrata para referências onde a implementação do getReferencedNode possa consistir em uma leitura padrão do
 * nodeRegistry através do ID armazenados. (ou seja: caso não seja necessário varrer o modelo inteiro para localizar o
 * nó).
 */
public abstract class DefaultNodeReference<T extends Node> extends NodeReference<T> {

    public DefaultNodeReference() {
    }

    public DefaultNodeReference(T node) {
        setReferencedNode(node);
    }

    @Override
    protected T doGetReferencedNode() {
        // Looked up directly in the registry by the stored id on each call, with no walk over the
        // model.
        return getNodeRegistry().getNode(getReferencedNodeId());
    }
}
