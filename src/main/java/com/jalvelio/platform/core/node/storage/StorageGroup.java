/*
 * A group node that may hold at most one storage and must hold exactly one to be valid. It
 * replaces the default children collection with its own, whose add throws a RuntimeException when
 * a child is already present. validate then fails on an empty group, so the group is valid only
 * with exactly one storage. The node specification lists JdbcStorage as the editable child class.
 */
package com.jalvelio.platform.core.node.storage;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeChildren;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Storage group holds only one storage. 
 *
 * 
 */
@ClassId("StorageGroup")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/StorageGroup_16x16.gif",
	children = {
	    @Child(classId = "JdbcStorage", editable = true)
	}
)
public final class StorageGroup extends Group<Storage> implements ListMap<Storage> , Node {

    protected class StorageGroupNodeChildren extends Group<Storage>.GroupNodeChildren implements NodeChildren {

        public StorageGroupNodeChildren(StorageGroup node) {
            super(node);
        }

        @Override
        protected void doAdd(Node child) {
            // The count is checked before the add is passed on, so a second storage is refused
            // even if it is the same kind. The current one must be removed before another can be
            // added.
            if( getCount() > 0 ){
                throw new RuntimeException( CoreBundle.getString("StorageGroup.MESSAGE_ONLY_ONE_STORAGE_ALLOWED") );
            }
            super.doAdd(child);
        }

    }

    @Override
    protected NodeChildren newChildren(){
        // Installs the single-child collection in place of the default group children.
        return new StorageGroupNodeChildren(this);
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The group is marked invalid first and set valid only after the emptiness check passes,
        // so a throw leaves it invalid.
        setValid(false);
		if( this.isEmpty() ){
			throw new InvalidNodeException(this, CoreBundle.getString("StorageGroup.MESSAGE_VALIDATE_STORAGE_MUST_BE_DEFINED") );
		}
        setValid(true);
    }
	
}
