/*
 * Checks that a node with no parent still receives events for changes deeper in its own tree: a
 * listener on a fresh JobFlow collects events, and adding a JobTask to its jobs list must yield an
 * event whose node is that task.
 */
package com.jalvelio.platform.core.node;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.task.jobflow.JobFlow;
import com.jalvelio.platform.core.node.task.jobflow.JobTask;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AbstractNodeTest {

    /**
     * Runs once before all tests, so the core module is loaded before NodeBuilder creates any
     * node.
     */
    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    @Test
    void rootWithoutParentHearsTheChangesOfItsTree() {
        JobFlow jobFlow = NodeBuilder.createDefaultInstance(JobFlow.class);
        JobTask job = NodeBuilder.createDefaultInstance(JobTask.class);
        List<NodeEvent> events = new ArrayList<>();
        jobFlow.addNodeListener(events::add);

        jobFlow.getJobs().add(job);

        // Only the first event is checked; any later events are not constrained.
        assertEquals(job, events.get(0).getNode());
    }

}
