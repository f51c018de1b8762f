/*
 * Binds the generic FilterManager to DataFieldFilter through the CompanionClass annotation, adding
 * no behaviour of its own.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.node.task.dataflow.transform.DataFieldFilter;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="DataFieldFilter", type="Manager")
public class DataFieldFilterManager extends FilterManager<DataFieldFilter> {

}
