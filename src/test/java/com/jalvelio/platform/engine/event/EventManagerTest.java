/*
 * Uses TestEngine to check event tracking. A 3-row load flow runs to SUCCESS, and its header is
 * found by ticket with the flow's name and status. Then a 200000-row flow is started, polled until
 * it reports RUNNING, canceled, and expected to end CANCELED. The large file makes the second run
 * last long enough to be canceled while running.
 */
package com.jalvelio.platform.engine.event;

import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.runtime.EventHeader;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.engine.TestEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class EventManagerTest {

    @TempDir
    File work;

    @Test
    void finishedTaskIsListedAndRunningTaskIsCanceled() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            Model model = engine.newModel("vendas");
            Entity entity = engine.addEntity(model, "Cliente", "Codigo", "Descricao");
            DataFlow small = engine.addLoadFlow(model, entity, engine.textFile("pequeno.txt", 3));
            DataFlow big = engine.addLoadFlow(model, entity, engine.textFile("grande.txt", 200000));
            // Both flows would otherwise be named "Carga Cliente", so the rename keeps the header
            // name check on the small flow unambiguous.
            big.setName("Carga grande");
            engine.save(model);

            String done = engine.service.startTask(model.getId(), small.getId(), null);
            assertEquals(EventStatus.SUCCESS, engine.waitEnd(done).getStatus());
            EventHeader header = engine.service.getEventHeaders().stream()
                    .filter(h -> done.equals(h.getTicket())).findFirst().orElseThrow();
            assertEquals(EventStatus.SUCCESS, header.getStatus());
            assertEquals(small.getName(), header.getName());
            assertEquals(EventStatus.SUCCESS, engine.service.getEventSnapshot(done).getEventInfo().getStatus());

            String running = engine.service.startTask(model.getId(), big.getId(), null);
            // Cancel is sent only after RUNNING is seen, so the test covers canceling a task
            // already underway rather than one still queued.
            while (engine.service.getEventSnapshot(running).getEventInfo().getStatus() != EventStatus.RUNNING) {
                Thread.sleep(20);
            }
            engine.service.cancelTask(running);
            assertEquals(EventStatus.CANCELED, engine.waitEnd(running).getStatus());
        }
    }
}
