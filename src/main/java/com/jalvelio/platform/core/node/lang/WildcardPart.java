/*
 * Registers a PatternPart subtype under class id WildcardPart, adding no members of its own.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("WildcardPart")
@NodeSpecification
public class WildcardPart extends PatternPart {
}
