/*
 * Binds TextFileTypeReader to FixedTextFileType; it adds nothing, so all reading comes from the
 * parent class.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.FixedTextFileType;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "FixedTextFileType", type = "Manager")
public class FixedTextFileTypeReader extends TextFileTypeReader<FixedTextFileType> {
	
}
