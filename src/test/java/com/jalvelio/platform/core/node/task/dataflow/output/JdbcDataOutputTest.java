/*
 * Checks that a default JdbcDataOutput returns the same field instance as the last one in its
 * field list when asked for it by id, so getFieldById and getFields agree on one object.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JdbcDataOutputTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    @Test
    void findsItsOutputFieldById() {
        JdbcDataOutput output = NodeBuilder.createDefaultInstance(JdbcDataOutput.class);
        // totalCount is the last field of the default instance; the test adds no fields.
        Field totalCount = output.getFields().getLast();

        assertSame(totalCount, output.getFieldById(totalCount.getId()));
    }

}
