/*
 * Checks that a fields-organizer table model still finds a rename item when its first constructor
 * argument is null. With one rename item and an empty remove list, indexOfItem must return row 0.
 * The core module is loaded once before the test so that NodeBuilder can create the default item.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.task.dataflow.transform.RemoveItem;
import com.jalvelio.platform.core.node.task.dataflow.transform.RenameItem;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FieldsOrganizerTableModelTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    @Test
    void itemOfAnOrganizerWithoutInputStepMapsToTheInvalidRow() {
        RenameItem renameItem = NodeBuilder.createDefaultInstance(RenameItem.class);
        renameItem.getProperties().getById(FieldReference.PROP_FIELD_ID).setValue("nome");
        ListMap<RenameItem> renameItems = new ArrayListMap<>();
        renameItems.add(renameItem);

        // The null first argument is the case under test; the item must still map to a row instead
        // of being lost.
        FieldsOrganizerTableModel tableModel = new FieldsOrganizerTableModel(null, renameItems, new ArrayListMap<RemoveItem>());

        assertEquals(0, tableModel.indexOfItem(renameItem));
    }

}
