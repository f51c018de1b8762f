/*
 * Empty class in the storage package that declares no members.
 */
package com.jalvelio.platform.runtime.storage;

public class DynamicFieldsEvaluator {

}
