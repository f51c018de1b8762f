/*
 * Declares a node carrying a readable, settable string tag, with its property name.
 */
package com.jalvelio.platform.core.node;

public interface TaggedNode extends Node {
    public static final String PROP_TAG = "tag";

    public String getTag();

    public void setTag(String tag);
}
