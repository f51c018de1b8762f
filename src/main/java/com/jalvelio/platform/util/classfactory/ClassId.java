/*
 * Runtime-retained annotation giving a type the unique string id that ClassFactory registers and
 * instantiates it by.
 */
package com.jalvelio.platform.util.classfactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassId
{
  String value();
}
