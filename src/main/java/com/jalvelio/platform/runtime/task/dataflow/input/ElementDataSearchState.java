/*
 * State item for ElementDataSearch steps, identified as ElementDataSearchState; it adds nothing to
 * the inherited modification date.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@ClassId("ElementDataSearchState")
@CompanionClass(classId = "ElementDataSearch", type = "StateItem")
public class ElementDataSearchState extends ElementDataInputState
{
}
