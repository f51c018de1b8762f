package com.jalvelio.platform.core.node.annotation;

import com.jalvelio.platform.core.node.Node;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for declaring child nodes. It can be used for fields.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChildNode {

	/**
	 * @return the class of the child node
	 */
	Class<? extends Node> value();

	/**
	 * @return an optional tag for the child node
	 */
	String tag() default "";

}
