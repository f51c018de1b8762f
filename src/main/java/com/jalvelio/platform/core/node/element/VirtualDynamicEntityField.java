/*
 * Presents another element's dynamic field as a leaf field under a reference field, its parent.
 * Type, size and display format are delegated to the wrapped field, and the owner element is taken
 * from it. Required field ids are the wrapped field's ids prefixed with the parent's id, so they
 * are expressed along the parent's path. It is never a key and has no child fields.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see VirtualDynamicField
 */
@ClassId("VirtualDynamicEntityField")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DynamicField_16x16.png")
public class VirtualDynamicEntityField extends AbstractElementField implements ElementField, DynamicField {

    /** Campo dinâmico que esta virtualização representa */
    private final DynamicField dynamicField;

    /**
     * Cria uma nova instância do atributo dinâmico virtualizado.
     * @param parent
     *      Define o atributo referência que contém o campo dinâmico
     * @param dynamicField
     *      O campo dinâmico
     */
    public VirtualDynamicEntityField(ElementField parent, DynamicField dynamicField) {
        // The parent is set first. The owner element then comes from the wrapped dynamic field,
        // not from the parent.
        setParent(parent);
        // elemento dono herdado do campo dinâmico
        setOwnerElement(dynamicField.getOwnerElement());
        this.dynamicField = dynamicField;
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getRequiredFieldsIds() {
        // Each inner id is joined to the parent's id with NodeUtil.joinIds, keeping order.
        // Example: parent "customer" and inner ids ["age"] give one id built from "customer" and
        // "age". With no inner ids, a shared immutable empty list is returned, so callers must not
        // add to it.
        List<String> internalRequiredFieldsIds = dynamicField.getRequiredFieldsIds();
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

    /**
     * Retorna o atributo dinâmico.
     * 
     * @return
     */
    public DynamicField getDynamicField() {
        return dynamicField;
    }

    /** {@inheritDoc} */
    @Override
    public ListMap<ElementField> getChildFields() {
        return ListMaps.emptyListMap();
    }
    
    /** {@inheritDoc} */
    @Override
    public String getDisplayFormat() {
        return dynamicField.getDisplayFormat();
    }

    /** {@inheritDoc} */
    @Override
    public int getFieldSize() {
        return dynamicField.getFieldSize();
    }

    /** {@inheritDoc} */
    @Override
    public FieldType getFieldType() {
        return dynamicField.getFieldType();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLeafField() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isKey() {
        return false;
    }
    
}
