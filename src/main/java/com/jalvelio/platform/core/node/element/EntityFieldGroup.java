/*
 * Keeps an entity's fields in bands: the modification date at index 0, then attributes,
 * calculations and dynamic fields. An inner children class places each added field at the end of
 * its band, sets the owning entity, and allows moves only inside the field's band. It also refuses
 * to remove the modification date. getNextAttributeIndex and getNextCalculationIndex scan back
 * from the end of the list to find where each band ends.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeChildren;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Grupo dos campos da entidade. Mantém a ordem: data de modificação,
 * atributos, cálculos e campos dinâmicos.
 */
@ClassId( "EntityFieldGroup" )
@NodeSpecification(
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/EntityFieldGroup_16x16.gif",
    children = {
        @Child(
                classId = "EntityModificationDate"
        ),
        @Child(
                classId = "ValueAttribute",
                editable = true
        ),
        @Child(
                classId = "LinkAttribute",
                editable = true
        ),
        @Child(
                classId = "ValueDynamicField",
                editable = true
        ),
        @Child(
                group = "Lookup",
                classId = "GroupLookup",
                editable = true
        ),
        @Child(
                group = "Lookup",
                classId = "ValueLookup",
                editable = true
        ),
        @Child(
                group = "Deprecated",
                classId = "ExistenceCheck",
                editable = true
        ),
        @Child(
                group = "Deprecated",
                classId = "CnpjCheck",
                editable = true
        )
    }

)
public final class EntityFieldGroup extends Group<ElementField> implements ListMap<ElementField>, Node
{
    // The single modification date field. The constructor creates one, and adding another replaces
    // it at index 0.
    private EntityModificationDate entityModificationDate;

    protected class EntityFieldGroupNodeChildren extends Group<ElementField>.GroupNodeChildren implements NodeChildren
    {
        public EntityFieldGroupNodeChildren( EntityFieldGroup node )
        {
            super( node );
        }

        @Override
        protected void doAdd( Node child )
        {
            if( child instanceof Attribute )
            {
                // A new attribute goes right after the last attribute, which is ahead of every
                // calculation and dynamic field.
                EntityFieldGroup.this.add( EntityFieldGroup.this.getNextAttributeIndex(), (ElementField) child );
            }
            else if( child instanceof Calculation )
            {
                EntityFieldGroup.this.add( EntityFieldGroup.this.getNextCalculationIndex(), (ElementField) child );
            }
            else if( child instanceof DynamicField )
            {
                // Dynamic fields form the last band, so they are simply appended.
                EntityFieldGroup.this.add( ( (ElementField) child ) );
            }
            else if( child instanceof EntityModificationDate )
            {
                // The old modification date is removed before the new one goes in, so only one
                // exists.
                if( entityModificationDate != null )
                {
                    EntityFieldGroup.this.remove( entityModificationDate );
                }
                entityModificationDate = (EntityModificationDate) child;
                EntityFieldGroup.this.add( 0, entityModificationDate );
            }

            if( child instanceof ElementField )
            {
                ( ( (ElementField) child ) ).setOwnerElement( (Entity) EntityFieldGroup.this.getParent() );
            }
        }

        @Override
        public boolean isMoveableDown( Node child )
        {
            int index = indexOf( child );

            // Index 0 holds the modification date, and -1 means the child is not in the group, so
            // neither case can move.
            if( index >= 1 )
            {
                if( child instanceof Calculation )
                {
                    int nextCalculationIndex = EntityFieldGroup.this.getNextCalculationIndex();
                    // A calculation can move down only while the next slot is still a calculation.
                    // For example, in [date, a1, c1, c2, d1] the next calculation index is 4, so
                    // c1 (index 2) can move down and c2 (index 3) cannot.
                    return index < ( nextCalculationIndex - 1 );
                }
                else if( child instanceof DynamicField )
                {
                    return index < getCount() - 1;
                }
                else if( child instanceof Attribute )
                {
                    int nextAttributeIndex = EntityFieldGroup.this.getNextAttributeIndex();

                    return index < ( nextAttributeIndex - 1 );
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        @Override
        public boolean isMoveableUp( Node child )
        {
            int index = indexOf( child );

            if( index >= 1 )
            {
                if( child instanceof Calculation )
                {
                    int nextAttributeIndex = EntityFieldGroup.this.getNextAttributeIndex();
                    // A calculation can move up only if it is not first in its band. In [date, a1,
                    // c1, c2, d1] the next attribute index is 2, so c2 (index 3) can move up and
                    // c1 (index 2) cannot.
                    return index > ( nextAttributeIndex );
                }
                else if( child instanceof DynamicField )
                {
                    int nextCalculationIndex = EntityFieldGroup.this.getNextCalculationIndex();
                    return index > ( nextCalculationIndex );
                }
                else if( child instanceof Attribute )
                {
                    // An attribute can never move into index 0, which keeps the modification date
                    // first.
                    return index > 1;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        @Override
        public boolean isRemoveable( Node child )
        {
            if( child instanceof EntityModificationDate )
            {
                // The modification date can never be removed, so the group always keeps it.
                return false;
            }
            else
            {
                return super.isRemoveable( child );
            }
        }
    }

    public EntityFieldGroup()
    {
        entityModificationDate = new EntityModificationDate();
        // Every new group starts with the modification date at index 0.
        add( entityModificationDate );
    }

    protected NodeChildren newChildren()
    {
        return new EntityFieldGroupNodeChildren( this );
    }

    public EntityModificationDate getModificationDateField()
    {
        return entityModificationDate;
    }

    protected int getNextAttributeIndex()
    {
        int index = this.size();

        // Scans back from the end down to index 0. Example [date, a1, c1, d1] gives 2.
        for( int i = index; i > 0; i-- )
        {
            ElementField entityField = get( i - 1 );

            //Insere logo após o último campo que não seja Calculation nem DynamicField
            if(!( entityField instanceof Calculation ) && !( entityField instanceof DynamicField ) )
            {
                // The index returned is one past the match. If no field matches, as in an empty
                // group, the loop ends and size() is returned.
                index = i;
                break;
            }
        }

        return index;
    }

    protected int getNextCalculationIndex()
    {
        // Scans back from the end in the same way. For example, [date, a1, c1, d1] gives 3, and
        // [date, a1] gives 2, so the first calculation goes right after the attributes.
        int index = this.size();

        for( int i = index; i > 0; i-- )
        {
            ElementField entityField = get( i - 1 );

            //Insere logo após o último Calculation, Attribute ou EntityModificationDate
            if( ( entityField instanceof Calculation ) || ( entityField instanceof Attribute ) || ( entityField instanceof EntityModificationDate ))
            {
                index = i;
                break;
            }
        }

        return index;
    }
}
