package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * The Class FileDecompactor.
 * 
 */

@ClassId("FileDecompactor")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FileDecompactor_16x16.png")
public class FileDecompactor
	extends FileManagement
	implements Task {

}
