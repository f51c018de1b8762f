/*
 * Tests how an EntityGroup maps flat indices onto its children when one child is a folder: size
 * and get count the folder's entities as items, while getChildren holds the folder as a single
 * entry. Each test starts from a group whose only child is a folder of two entities, so flat
 * indices 0 and 1 lie inside the folder.
 */
package com.jalvelio.platform.core.node;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityGroup;
import com.jalvelio.platform.core.node.element.EntitySubGroup;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GroupTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    /** Returns a group whose only child is a folder holding two entities. */
    private static EntityGroup newGroupWithFolder() {
        EntityGroup group = NodeBuilder.createDefaultInstance(EntityGroup.class);
        EntitySubGroup folder = NodeBuilder.createDefaultInstance(EntitySubGroup.class);
        group.getChildren().add(folder);
        folder.getChildren().add(NodeBuilder.createDefaultInstance(Entity.class));
        folder.getChildren().add(NodeBuilder.createDefaultInstance(Entity.class));
        return group;
    }

    @Test
    void addsAtTheEndOfTheFlattenedListAfterAFolder() {
        EntityGroup group = newGroupWithFolder();
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);

        // size() is 2 here, so this appends at flat index 2, and the entity becomes the second
        // direct child, after the folder.
        group.add(group.size(), entity);

        assertEquals(entity, group.get(2));
        assertEquals(entity, group.getChildren().get(1));
    }

    @Test
    void addsACollectionBeforeTheChildHoldingTheItemAtTheIndex() {
        EntityGroup group = newGroupWithFolder();
        Entity last = NodeBuilder.createDefaultInstance(Entity.class);
        group.add(last);
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);

        // Flat items are the folder's two entities then last, so index 2 is last; the collection
        // goes before it and the children become folder, entity, last.
        group.addAll(2, List.of(entity));

        assertEquals(entity, group.get(2));
        assertEquals(entity, group.getChildren().get(1));
        assertEquals(last, group.getChildren().get(2));
    }

}
