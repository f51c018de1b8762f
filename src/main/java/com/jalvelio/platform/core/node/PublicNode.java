/*
 * Marker type: a Node subtype that declares no members of its own.
 */
package com.jalvelio.platform.core.node;

public interface PublicNode extends Node {
}
