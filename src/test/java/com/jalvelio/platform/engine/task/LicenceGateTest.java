/*
 * Runs two TestEngine instances in turn over the same work directory to check the limits without a
 * Pro licence. The first builds a model with a 20000-row load flow and a job flow wrapping it. It
 * confirms the permissions report forbids job groups, parallel tasks and schedules, that starting
 * the job flow throws, and that starting the flow again while it runs throws. It then saves a
 * disabled daily schedule. The second engine, reopened on the same directory, must list that
 * schedule for the same model and still disabled, so schedules persist across restarts.
 */
package com.jalvelio.platform.engine.task;

import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.jobflow.JobFlow;
import com.jalvelio.platform.core.node.task.jobflow.JobTask;
import com.jalvelio.platform.core.runtime.task.DailyTaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.engine.TestEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/** Sem licença Pro: grupos de tarefas e tarefas em paralelo são recusados, agendamentos ficam desabilitados. */
class LicenceGateTest {

    @TempDir
    File work;

    @Test
    void withoutProLicenceJobGroupsParallelTasksAndSchedulesAreRestricted() throws Exception {
        // Declared outside the first try so the second engine's block can compare against it.
        String modelId;
        try (TestEngine engine = new TestEngine(work)) {
            Model model = engine.newModel("vendas");
            modelId = model.getId();
            Entity entity = engine.addEntity(model, "Cliente", "Codigo", "Descricao");
            DataFlow flow = engine.addLoadFlow(model, entity, engine.textFile("grande.txt", 20000));
            JobFlow jobFlow = NodeBuilder.createDefaultInstance(JobFlow.class);
            jobFlow.setName("Rotina");
            model.getJobFlows().add(jobFlow);
            JobTask jobTask = NodeBuilder.createDefaultInstance(JobTask.class);
            jobFlow.getJobs().add(jobTask);
            jobTask.setTask(flow);
            engine.save(model);

            EnginePermissionsInfo permissions = engine.service.getPermissionsInfo();
            // The flags are joined with ||, so the assertion fails if any one of the three is
            // allowed.
            assertFalse(permissions.isJobGroupAllowed() || permissions.isParallelTasksAllowed() || permissions.isScheduleAllowed());
            assertThrows(JobGroupNotAllowedException.class, () -> engine.service.startTask(modelId, jobFlow.getId(), null));

            // The 20000-row file keeps this run going while the second start is tried, so that
            // start meets the same task still in progress.
            String ticket = engine.service.startTask(modelId, flow.getId(), null);
            assertThrows(ParallelTasksNotAllowedException.class, () -> engine.service.startTask(modelId, flow.getId(), null));
            // The end status is not checked; the wait only lets the run finish before the schedule
            // is saved and the engine closed.
            engine.waitEnd(ticket);

            // como o TaskScheduleDialog grava sem licença
            DailyTaskSchedule schedule = new DailyTaskSchedule();
            schedule.setStartTimes("08:00");
            schedule.setMondayEnabled(true);
            // The reopened engine is checked for this false flag, so the schedule must be saved
            // and read back disabled.
            schedule.setEnabled(false);
            schedule.setModelId(modelId);
            schedule.setTaskId(flow.getId());
            engine.service.saveTaskSchedule(schedule);
        }
        try (TestEngine engine = new TestEngine(work)) {
            // get(0) takes the first schedule, which must be the one saved above since the
            // directory held no others.
            TaskScheduleInfo info = engine.service.getTaskScheduleInfos().get(0);
            assertEquals(modelId, info.getModelId());
            assertFalse(info.isEnabled());
        }
    }
}
