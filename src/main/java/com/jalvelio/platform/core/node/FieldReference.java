/*
 * A node reference to a Field that resolves its target by id through the nearest field provider up
 * this reference's own parent chain, not through a registry. The candidate targets offered are the
 * fields of that same provider, and the stored id is exposed under the "fieldId" property.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Referência a um {@link Field}.
 */
@ClassId("FieldReference")
@NodeSpecification
public class FieldReference<T extends Field> extends NodeReference<T> {

    public static String PROP_FIELD_ID = "fieldId";

    public FieldReference() {
    }

    public FieldReference(T field) {
        super(field);
    }

    public Field getField() {
        return getReferencedNode();
    }

    public String getFieldId() {
        return getReferencedNodeId();
    }

    @Override
    protected T doGetReferencedNode() {
        // Resolution depends on where this reference sits in the tree, so moving it under another
        // provider can change the Field it resolves to.
        return (T) FieldProviderUtil.getClosestFieldById(this, getReferencedNodeId());
    }

    @Override
    protected ListMap<T> getPossibleReferencedNodes() {
        // The double cast only changes the generic type; the list is the one from
        // getClosestFields.
        return (ListMap<T>) (ListMap) FieldProviderUtil.getClosestFields(this);
    }

    @Override
    protected String getReferencedNodePropertyId() {
        return PROP_FIELD_ID;
    }

    @Override
    protected String getReferencedNodePropertyName() {
        return CoreBundle.getString("FieldReference.ReferencedNodePropertyName");
    }

}
