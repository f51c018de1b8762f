package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Node;

/**
 * Define uma visualização de dados.
 */
@Deprecated
public interface View extends Node {

}
