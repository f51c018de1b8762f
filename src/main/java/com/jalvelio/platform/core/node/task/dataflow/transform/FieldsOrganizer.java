/*
 * Reshapes the field list of the first input step by adding rename wrappers and dropping removed
 * fields by id. doGetFields builds a fresh list from the input fields, applies the rename items
 * and then the remove items. getFieldById answers a single id: removals take precedence over
 * renames, and renames over the input step. A null first input step yields an empty list or null.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Organizador de campos.
 */
@ClassId("FieldsOrganizer")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FieldsOrganizer_16x16.png",
        children = {
                @Child(classId = "RenameItem", editable = false),
                @Child(classId = "RemoveItem", editable = false)
        }
)
public class FieldsOrganizer extends DataStep {

    @ChildNode(RenameItem.class)
    private ListMap<RenameItem> renameItems;

    @ChildNode(RemoveItem.class)
    private ListMap<RemoveItem> removeItems;

    @Override
    protected ListMap<Field> doGetFields() {
        DataStep inputStep = getInputSteps().getFirst();
        if (inputStep != null) {
            // A new list receives the input fields, so the additions and removals below work on
            // this list rather than on the one returned by the input step.
            ListMap<Field> fields = new ArrayListMap<>();

            fields.addAll(inputStep.getFields());

            for (RenameItem renameItem : renameItems) {
                fields.add(renameItem.getFieldWrapper());
            }

            // Removals run after the renames, so they act on the list that already holds the
            // rename wrappers.
            for (RemoveItem removeItem : removeItems) {
                fields.removeById(removeItem.getFieldId());
            }

            return fields;
        }

        return ListMaps.emptyListMap();
    }

    @Override
    public Field getFieldById(String fieldId) {
        DataStep inputStep = getInputSteps().getFirst();
        if (inputStep != null) {
            // Removal is checked first, so an id listed in both a remove item and a rename item
            // resolves to null.
            for (RemoveItem removeItem : removeItems) {
                if (removeItem.getFieldId().equals(fieldId)) {
                    return null;
                }
            }

            for (RenameItem renameItem : renameItems) {
                if (renameItem.getFieldId().equals(fieldId)) {
                    return renameItem.getFieldWrapper();
                }
            }

            return inputStep.getFieldById(fieldId);
        }
        return null;
    }

    /**
     * Devolve a lista de renomeações de campos que sofrem ação do organizador.
     *
     * @return ListMap
     * @see RenameItem
     */
    public ListMap<RenameItem> getRenameItems() {
        return renameItems;
    }

    /**
     * Devolve a lista de remoção de campos que sofrem ação do organizador.
     *
     * @return ListMap
     * @see RemoveItem
     */
    public ListMap<RemoveItem> getRemoveItems() {
        return removeItems;
    }
}
