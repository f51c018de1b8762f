package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;

/**
 * Group of subsets.
 * 
 * @see Subset
 */
public abstract class SubsetGroup<T extends Subset> extends Group<T> implements ListMap<T>, Node {

}
