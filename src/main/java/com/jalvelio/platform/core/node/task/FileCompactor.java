package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * The Class FileCompactor.
 * 
 */

@ClassId("FileCompactor")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FileCompactor_16x16.png")
public final class FileCompactor
	extends FileManagement
	implements Task {
	
}
