/*
 * Wraps a link field under a parent element field and resolves the linked element through the
 * wrapped field.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * A virtual link field implementation, wrapping an associated link field.
 */
@ClassId("VirtualLinkField")
@NodeSpecification(defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/LinkAttribute_16x16.gif")
public class VirtualLinkField extends AbstractVirtualField<LinkField>
        implements LinkField {
    public VirtualLinkField(ElementField parent, LinkField linkField) {
        super(parent, linkField);
    }

    @Override
    public Element getLinkedElement() {
        return getField().getLinkedElement();
    }

    /**
     * Reports a soft link whatever the wrapped field reports, because isHardLink is answered here
     * and not forwarded.
     */
    @Override
    public boolean isHardLink() {
        return false;
    }
}
