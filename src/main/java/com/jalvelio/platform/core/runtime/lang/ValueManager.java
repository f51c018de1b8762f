/*
 * Narrows ExpressionManager to managers of Value nodes and adds no members.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Value;

public interface ValueManager<T extends Value> extends ExpressionManager<T> {
}
