package com.jalvelio.platform.core.node.annotation;

import com.jalvelio.platform.core.node.Node;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to specify a default instance of a child node.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultInstance {
	
	/**
	 * @return the node class for the default instance
	 */
	Class<? extends Node> value();

}
