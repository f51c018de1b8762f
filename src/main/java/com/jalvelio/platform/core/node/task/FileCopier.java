package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * The Class FileCopier.
 * 
 */

@ClassId("FileCopier")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FileCopier_16x16.png")
public class FileCopier
	extends FileManipulator
	implements Task {

}
