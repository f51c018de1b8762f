/*
 * Declares the base manager for presentation views. Each subclass must supply a DataInfoBuilder
 * for a given execution context, data set and column count.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.presentation.PresentationView;
import com.jalvelio.platform.core.runtime.AbstractManager;
import com.jalvelio.platform.core.runtime.DataSet;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;

public abstract class PresentationViewManager<T extends PresentationView> extends AbstractManager<T> {
	public abstract DataInfoBuilder newDataInfoBuilder(ExecutionContext executionContext, DataSet dataSet, int columnCount);	
}
