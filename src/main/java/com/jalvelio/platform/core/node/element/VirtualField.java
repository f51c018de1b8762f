/*
 * Wraps an element field under a given parent field and forwards the leaf status and, for non-key
 * fields, the icon to the wrapped field.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

import javax.swing.Icon;

/**
 * A virtual field implementation, wrapping an associated field.
 */
@ClassId("VirtualField")
@NodeSpecification(defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/ValueAttribute_16x16.gif")
public final class VirtualField extends AbstractVirtualField<ElementField>
        implements ElementField {
    public VirtualField(ElementField parent, ElementField field) {
        super(parent, field);
    }

    @Override
    public Icon getIcon(IconType iconType) {
        // A key field keeps the icon from the base class instead of the wrapped field's own icon.
        if (!getField().isKey())
            return getField().getIcon(iconType);
        else
            return super.getIcon(iconType);
    }

    @Override
    public boolean isLeafField() {
        return getField().isLeafField();
    }
}
