/*
 * Marker interface that tags expressions usable as values.
 */
package com.jalvelio.platform.core.node.lang;

public interface Value extends Expression {

}
