package com.jalvelio.platform.core.node.task.element;

import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityRef;
import com.jalvelio.platform.core.node.task.AbstractDocumentedTask;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.util.ListMap;

/**
 * Nó base para tarefas de cálculo sobre uma ou mais {@link Entity entidades}.
 */
public abstract class Calculator extends AbstractDocumentedTask implements Task {
    /**
     * Entidades que serão processadas por este {@link Calculator}.
     */
    @ChildNode(EntityRef.class)
    private ListMap<EntityRef> entityRefsToProcess;

    /**
     * Returns the field itself, not a copy, so changes made through the returned list change this
     * node's children.
     */
    public ListMap<EntityRef> getEntityRefsToProcess() {
        return entityRefsToProcess;
    }

    //
    // Métodos de Calculator
    //

    /**
     * Obtém uma lista de todas as entidades deste modelo que podem ser processadas por este cálculo.
     *
     * @return a lista de entidades possíveis
     */
    public abstract ListMap<Entity> getPossibleEntitiesToProcess();

    //
    // Métodos de Node
    //

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // The node is marked invalid before the checks, so a thrown exception leaves it invalid.
        // Only a node that passes every check reaches setValid(true).
        setValid(false);

        // Deve haver ao menos uma entidade a processar
        if (entityRefsToProcess.size() == 0)
            throw new InvalidNodeException(this, "Pelo menos uma entidade a processar deve ser definida.");

        setValid(true);
    }
}
