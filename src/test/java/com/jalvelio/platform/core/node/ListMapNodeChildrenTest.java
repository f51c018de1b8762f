/*
 * Tests node child lists in two cases. The first moves a job within a job flow owned by a model.
 * The second removes a function part that was added through the generic children list of a
 * calculated value. In the first case the move must raise events on a listener registered on the
 * model, two levels above the moved node.
 */
package com.jalvelio.platform.core.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.lang.CalculatedValue;
import com.jalvelio.platform.core.node.lang.FunctionPart;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.jobflow.JobFlow;
import com.jalvelio.platform.core.node.task.jobflow.JobTask;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ListMapNodeChildrenTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    @Test
    void moveReachesTheModelListeners() {
        Model model = NodeBuilder.createDefaultInstance(Model.class);
        JobFlow jobFlow = NodeBuilder.createDefaultInstance(JobFlow.class);
        model.getJobFlows().add(jobFlow);
        JobTask first = NodeBuilder.createDefaultInstance(JobTask.class);
        JobTask second = NodeBuilder.createDefaultInstance(JobTask.class);
        jobFlow.getJobs().add(first);
        jobFlow.getJobs().add(second);
        List<NodeEvent> events = new ArrayList<>();
        model.addNodeListener(events::add);

        // moveDown returns the new index of first, which goes from 0 to 1, past second.
        assertEquals(1, jobFlow.getChildren().moveDown(first));
        assertEquals(second, jobFlow.getJobs().get(0));
        // The listener is on the model, not the job flow, so a non-empty list shows that the
        // events travel up from the flow.
        assertFalse(events.isEmpty());
    }

    @Test
    void removesATaggedChildFromAList() {
        CalculatedValue value = NodeBuilder.createDefaultInstance(CalculatedValue.class);
        FunctionPart part = NodeBuilder.createDefaultInstance(FunctionPart.class);
        value.getChildren().add(part);

        assertTrue(value.getChildren().remove(part));
        // The part was added through getChildren, so the typed parts list must reflect changes
        // made through the children list.
        assertTrue(value.getParts().isEmpty());
    }

}
