package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;

/**
 * An abstract class that represents the relation between two entities.
 */
@Deprecated
public abstract class AbstractRelationStep extends AbstractNode implements Node {

    /**
     * The next step.
     */
    @ChildNode(value = AbstractRelationStep.class)
    @NoDefaultInstance
    private AbstractRelationStep nextStep;

    /**
     * Returns the field annotated as the child node, not a lookup in the child list.
     */
    public AbstractRelationStep getNextStep() {
        return this.nextStep;
    }

    /**
     * Adds the step to the child list instead of assigning the field directly.
     */
    public void setNextStep(AbstractRelationStep nextStep) {
        this.getChildren().add(nextStep);
    }

    /**
     * The source entity.
     * @return The source entity.
     */
    public abstract Entity getSourceEntity();

    /**
     * The target entity.
     * @return The target entity.
     */
    public abstract Entity getTargetEntity();
}
