/*
 * Checks the ordering rule of an entity's field group: a value attribute added after a dynamic
 * field ends up placed before it.
 */
package com.jalvelio.platform.core.node.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EntityFieldGroupTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    @Test
    void attributeGoesBeforeTheDynamicFields() {
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
        EntityFieldGroup fields = entity.getFieldGroup();
        ValueDynamicField dynamicField = NodeBuilder.createDefaultInstance(ValueDynamicField.class);
        fields.getChildren().add(dynamicField);
        ValueAttribute attribute = NodeBuilder.createDefaultInstance(ValueAttribute.class);
        fields.getChildren().add(attribute);

        // A default entity already holds a field at index 0, so the attribute takes index 1 and
        // the dynamic field moves from 1 to 2.
        assertEquals(1, fields.indexOf(attribute));
        assertEquals(2, fields.indexOf(dynamicField));
    }

}
