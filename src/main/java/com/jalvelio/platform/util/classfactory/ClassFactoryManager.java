/*
 * Runtime-retained marker for the one type per compilation whose package receives the generated
 * class list.
 */
package com.jalvelio.platform.util.classfactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassFactoryManager
{
}
