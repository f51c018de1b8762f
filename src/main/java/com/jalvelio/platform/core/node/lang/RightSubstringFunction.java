/*
 * RightSubstringFunction is a SubstringFunction registered under its own class id. It inherits all
 * inputs, properties and result type unchanged.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("RightSubstringFunction")
@NodeSpecification(defaultSmallIconPath =
        "/com/jalvelio/platform/core/resource/images/FunctionCategory_String_16x16.png")
public class RightSubstringFunction extends SubstringFunction {
}
