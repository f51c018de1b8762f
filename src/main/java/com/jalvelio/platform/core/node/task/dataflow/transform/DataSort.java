/*
 * Defines a sort step that passes the fields of its first input step through unchanged and keeps
 * its sort keys as SortItem child nodes, which the step cannot edit.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("DataSort")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DataSort_16x16.png",
        children = @Child(classId = "SortItem", editable = false)
)
public class DataSort extends DataStep {

    @ChildNode(SortItem.class)
    private ListMap<SortItem> sortItems;

    /**
     * Only the first input is consulted; with no input, no field is found and null is returned.
     */
    @Override
    public Field getFieldById(String fieldId) {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFieldById(fieldId);
        }
        else {
            return null;
        }
    }

    /**
     * Returns the first input's list itself, or an empty list when nothing is linked.
     */
    @Override
    protected ListMap<Field> doGetFields() {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFields();
        }
        else {
            return ListMaps.emptyListMap();
        }
    }

    public ListMap<SortItem> getSortItems() {
        return sortItems;
    }

    /**
     * The node is marked invalid after the superclass check and becomes valid again only if at
     * least one sort item exists; otherwise the exception leaves it invalid.
     */
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        setValid(false);

        if (getSortItems().isEmpty())
            throw new InvalidNodeException(this, CoreBundle.getString("DataSort.MESSAGE_VALIDATE_AT_LEAST_ONE_FIELD_MUST_BE_ORDERED"));

        setValid(true);
    }
}
