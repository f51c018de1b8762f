/*
 * Abstract Group of Element subtypes that is also a ListMap and a Node; it declares no members.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;

public abstract class ElementGroup<T extends Element> extends Group<T> implements ListMap<T>, Node {

}
