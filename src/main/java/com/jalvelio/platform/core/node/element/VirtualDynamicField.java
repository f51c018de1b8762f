/*
 * Wraps a dynamic field under a reference field through the generic virtual field base. It adds
 * only the mapping of the wrapped field's required ids onto the parent's path.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Campo virtual dinâmico.
 *
 */
@ClassId(value = "VirtualDynamicField")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DynamicField_16x16.png")
public final class VirtualDynamicField extends AbstractVirtualField<DynamicField> implements DynamicField {

    /**
     * Cria uma nova instância do atributo dinâmico virtualizado.
     * @param parent
     *      Define o atributo referência que contém o campo dinâmico
     * @param dynamicField
     *      O campo dinâmico
     */
    public VirtualDynamicField(ElementField parent, DynamicField dynamicField) {
        super(parent, dynamicField);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getRequiredFieldsIds() {
        // Each id the wrapped field needs is joined to the parent's id with NodeUtil.joinIds,
        // keeping order. With none, a shared immutable empty list is returned, so callers must not
        // add to it.
        List<String> internalRequiredFieldsIds = getField().getRequiredFieldsIds();
        if (internalRequiredFieldsIds.isEmpty() == false) {
            List<String> requiredFieldsIds = new ArrayList<String>(internalRequiredFieldsIds.size());
            for (String internalFieldId : internalRequiredFieldsIds) {
                String requiredFieldId = NodeUtil.joinIds(getParent().getId(), internalFieldId);
                requiredFieldsIds.add(requiredFieldId);
            }
            return requiredFieldsIds;
        } else {
            return Collections.emptyList();
        }
    }

}
