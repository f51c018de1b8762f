/*
 * Contract for a field-provider node that holds one function and the input definitions feeding it.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.FieldProviderNode;
import com.jalvelio.platform.util.ListMap;

public interface FunctionDefinition extends FieldProviderNode {

    public abstract Function getFunction();

    public abstract ListMap<InputDefinition> getInputDefinitions();

}
