package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * The Class FileMover.
 * 
 */

@ClassId("FileMover")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FileMover_16x16.png")
public final class FileMover
	extends FileManipulator
	implements Task {

}
