/*
 * State item for ElementDataRead steps, identified as ElementDataReadState; it adds nothing to the
 * inherited modification date.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@ClassId("ElementDataReadState")
@CompanionClass(classId = "ElementDataRead", type = "StateItem")
public class ElementDataReadState extends ElementDataInputState
{
}
