package com.jalvelio.platform.core.node;

/**
 * Marcador de Node Global.
 */
public interface GlobalNode extends Node {

}
