/*
 * Annotated as the Manager companion for VariableTextFileType; all reading behavior comes
 * unchanged from TextFileTypeReader.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.VariableTextFileType;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "VariableTextFileType", type = "Manager")
public class VariableTextFileTypeReader extends TextFileTypeReader<VariableTextFileType> {
}
