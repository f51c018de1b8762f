/*
 * Exposes a field reached through a value lookup as a read-only mirror of another element field.
 * Type, size, leaf status, display format and linked element all come from the wrapped
 * entityField, while isKey and isHardLink always return false. Child fields are built on demand by
 * walking the wrapped field's children and wrapping each one again, so the lookup shows the same
 * subtree under its own ids and names. While the node is optimized the child list is cached, and
 * initOptimized clears that cache; otherwise the list is rebuilt on every call. Change broadcasts
 * are dropped.
 */
package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.AbstractElementField;
import com.jalvelio.platform.core.node.element.DynamicField;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.VirtualDynamicEntityField;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Representa um campo de uma entidade através de uma búsca de valores.
 */
@ClassId("ValueLookupField")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Calculation_16x16.gif")
class ValueLookupField extends AbstractElementField implements ElementField, LinkField
{
    
    /**
     * Campo da entidade a ser pesquisado.
     */
    private final ElementField entityField;
    
    /**
     * Sub-campos
     */
    private ListMap<ElementField> cachedChildFields;
    
    /**
     * Ignorar campos filhos da entidade original?
     */
    private final boolean ignoreChildren;
    
    /**
     * Contrutor.
     *
     * @param parent
     *            Script de pesquisa de valores.
     * @param entityField
     *            Campo pesquisado.
     * @param ignoreChildren
     *            Ignorar campos filhos?
     */
    public ValueLookupField(ValueLookup parent, ElementField entityField, boolean ignoreChildren)
    {
        // Top-level form: the owner comes from the lookup script, so the field belongs to the same
        // element as the ValueLookup. ignoreChildren lets the lookup expose the field without its
        // subtree.
        this.entityField = entityField;
        this.ignoreChildren = ignoreChildren;
        
        setOwnerElement(parent.getOwnerElement());
        setParent(parent);
    }
    
    /**
     * Contrutor.
     *
     * @param parent
     *            Campo superior na árvore de campos.
     * @param entityField
     *            Campo pesquisado.
     * @param ownerEntity
     *            Objeto responsável pelo campo.
     */
    protected ValueLookupField(ValueLookupField parent, ElementField entityField, Entity ownerEntity)
    {
        // Nested form, called from doGetChildFields for plain child fields. ignoreChildren is
        // fixed to false, so every nested level expands its own children. The owner is the child's
        // entity, not the lookup's element.
        this.entityField = entityField;
        this.ignoreChildren = false;
        
        setOwnerElement(ownerEntity);
        setParent(parent);
    }
    
    /**
     * Campo da entidade a ser pesquisado.
     *
     * @return the entityField
     */
    protected ElementField getEntityField()
    {
        return entityField;
    }
    
    @Override
    protected void initOptimized()
    {
        // Clearing the cache before the superclass reinitializes makes the next optimized
        // getChildFields rebuild from the current children of entityField.
        cachedChildFields = null;
        super.initOptimized();
    }
    
    @Override
    public ListMap<ElementField> getChildFields()
    {
        // In optimized mode the first call builds and wraps the list, and later calls return that
        // same unmodifiable instance. Outside optimized mode each call builds a fresh list, so
        // changes in the wrapped field show up at once.
        if (isOptimized())
        {
            if (cachedChildFields == null)
                cachedChildFields = ListMaps.unmodifiableListMap(doGetChildFields());
            
            return cachedChildFields;
        }
        else
        {
            return ListMaps.unmodifiableListMap(doGetChildFields());
        }
    }
    
    private ListMap<ElementField> doGetChildFields()
    {
        ListMap<ElementField> childFields = new ArrayListMap<ElementField>();
        // With ignoreChildren set, the result is an empty list, not null.
        if (!ignoreChildren)
        {
            for (ElementField field : entityField.getChildFields())
            {
                ElementField lookupField = null;
                // A child that is already virtual is unwrapped to its DynamicField, and a new
                // virtual field is built on it with this lookup field as its parent.
                if (field instanceof VirtualDynamicEntityField)
                {
                    // Campo virtual: recria o campo virtual a partir do DynamicField original.
                    DynamicField dynamicField = ((VirtualDynamicEntityField) field).getDynamicField();
                    lookupField = new VirtualDynamicEntityField(this, dynamicField);
                }
                else if (field instanceof DynamicField)
                {
                    // Campos dinâmicos são representados por campos virtuais.
                    lookupField = new VirtualDynamicEntityField(this, (DynamicField) field);
                }
                else
                {
                    // Every other child is expected to be owned by an Entity, since the cast fails
                    // otherwise. The wrapper keeps that entity as its owner.
                    Entity childEntity = (Entity) field.getOwnerElement();
                    lookupField = new ValueLookupField(this, field, childEntity);
                }
                
                // The new id is this field's id joined with only the last id part of the original.
                // Children of different lookups over the same field therefore get distinct ids but
                // keep the original's final segment.
                lookupField.setId(NodeUtil.joinIds(getId(), NodeUtil.getLastIdPart(field.getId())));
                
                // When this field has a defined type, child names chain off this field's name.
                // When the type is UNDEFINED, the parent's name is used instead, so this field's
                // own name is skipped in the path.
                if (getFieldType() != FieldType.UNDEFINED)
                    lookupField.setName(NodeUtil.joinNames(getName(), NodeUtil.getLastNamePart(field.getName())));
                else
                    lookupField.setName(NodeUtil.joinNames(getParent().getName(), NodeUtil.getLastNamePart(field.getName())));
                
                // The persistence name is copied unchanged, so the lookup child keeps the same
                // persistence name as the original field.
                lookupField.setPersistenceName(field.getPersistenceName());
                
                childFields.add(lookupField);
            }
        }
        
        return childFields;
    }
    
    /**
     * @see com.jalvelio.platform.core.node.element.ElementField#getFieldSize()
     */
    @Override
    public int getFieldSize()
    {
        return entityField.getFieldSize();
    }
    
    /**
     * @see com.jalvelio.platform.core.node.element.ElementField#getFieldType()
     */
    @Override
    public FieldType getFieldType()
    {
        return entityField.getFieldType();
    }
    
    /**
     * @see com.jalvelio.platform.core.node.element.ElementField#isKey()
     */
    @Override
    public boolean isKey()
    {
        // Lookup fields never act as keys, even when the wrapped field is one.
        return false;
    }
    
    /**
     * @see com.jalvelio.platform.core.node.element.ElementField#isLeafField()
     */
    @Override
    public boolean isLeafField()
    {
        return entityField.isLeafField();
    }
    
    /**
     * Empty on purpose of the override: changes to this derived field are not propagated as node
     * events.
     */
    @Override
    protected void broadcastChange(NodeEvent e)
    {
    }
    
    @Override
    public boolean isHardLink()
    {
        return false;
    }
    
    @Override
    public Element getLinkedElement()
    {
        // Only a wrapped LinkField yields a linked element; any other wrapped field gives null,
        // which callers must handle.
        if (entityField instanceof LinkField)
        {
            return ((LinkField) entityField).getLinkedElement();
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public String getDisplayFormat()
    {
        return entityField.getDisplayFormat();
    }
    
}
