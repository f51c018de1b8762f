package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * The Class FileRemover.
 * 
 */

@ClassId("FileRemover")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FileRemover_16x16.png")
public final class FileRemover
	extends FileManagement
	implements Task {

}
