/*
 * Model optimization task with no properties of its own. It overrides only isExclusive, which
 * always returns true.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Representa a tarefa de otimização do modelo.
 *
 */
@ClassId("ModelOptimizer")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ModelOptimizer_16x16.png")
public class ModelOptimizer extends AbstractDocumentedTask implements Task {

	@Override
	public boolean isExclusive() {
		return true;
	}

}
