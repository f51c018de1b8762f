/*
 * Runtime-retained annotation linking a type, under a named companion type, to the class
 * registered with classId.
 */
package com.jalvelio.platform.util.classfactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CompanionClass
{
  String classId();

  String type();
}
