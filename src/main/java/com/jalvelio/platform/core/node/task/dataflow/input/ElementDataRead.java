/*
 * Element input step that accepts no preceding step, because its maximum input steps is lowered to
 * zero. Its fields are therefore only the OBJECT field, when enabled, and its element input
 * fields.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ElementDataRead")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ElementDataRead_16x16.png",
        children = {
                @Child(classId = "ElementInputField", editable = true),
                @Child(classId = "BasicField", editable = false)
            }
)
public class ElementDataRead extends ElementDataInput {

    public ElementDataRead() {
    }

    public ElementDataRead(OldElementDataInput oldElementDataInput) {
        super(oldElementDataInput);
    }

    @Override
    public int getMaxInputSteps() {
        return 0;
    }

}
