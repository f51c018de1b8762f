package com.jalvelio.platform.core.node.transformation;

import com.jalvelio.platform.core.node.Node;

/**
 * For nodes which contain a Transformation.
 */
public interface TransformableNode extends Node {

    Transformation getTransformation();

    void setTransformation(Transformation transformation);
}
