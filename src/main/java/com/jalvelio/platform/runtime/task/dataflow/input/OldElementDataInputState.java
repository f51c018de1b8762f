/*
 * Registers ElementDataInputState as the state item for OldElementDataInput under its own class
 * id; its behaviour is unchanged.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@ClassId("OldElementDataInputState")
@CompanionClass(classId = "OldElementDataInput", type = "StateItem")
public class OldElementDataInputState extends ElementDataInputState {

}
