/*
 * Contract for the per-derived-field managers driven by DerivedFieldsCalculatorRunner. A manager
 * is initialized with an ExecutionContext, called once per record to set its derived field's value
 * in that record, and ended to release its per-run state. isInitialized lets the caller initialize
 * lazily.
 */
package com.jalvelio.platform.runtime.task.element.calculation.derivedfield;

import com.jalvelio.platform.core.node.element.calculation.DerivedField;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.element.ElementData;

/**
 * Interface do gerenciador de campo derivado.
 *
 * @deprecated
 */
@Deprecated
public interface DerivedFieldManager<T extends DerivedField> extends Manager<T> {

    T getDerivedField();

    void init(ExecutionContext serverContext);

    ExecutionContext getContext();

    void processElementData(ElementData elementData);

    void end();

    boolean isInitialized();

}
