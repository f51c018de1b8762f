/*
 * Binds the generic FilterManager to PictureComparatorScoringFilter nodes and adds no members of
 * its own.
 */
package com.jalvelio.platform.runtime.task.deprecated;

import com.jalvelio.platform.core.node.task.deprecated.PictureComparatorScoringFilter;
import com.jalvelio.platform.core.runtime.lang.FilterManager;

@SuppressWarnings("serial")
public class PictureComparatorScoringFilterManager extends FilterManager<PictureComparatorScoringFilter> {
}
