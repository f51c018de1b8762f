/*
 * Builds an Item entity whose presentation has one group view grouping by Descricao, loads 1500
 * lines into it and opens a presentation session over that view. The session's data is read page
 * by page until a page reports isLast, adding up the groups at the first level of each page. The
 * test expects 1500 groups in total, so pages after the first one must still be delivered when the
 * page limit is reached.
 */
package com.jalvelio.platform.runtime.transformation;

import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.element.presentation.GroupView;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.node.transformation.GroupedField;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.element.PresentationDataInfo;
import com.jalvelio.platform.core.runtime.element.PresentationEntitySessionConfig;
import com.jalvelio.platform.core.runtime.transformation.GroupViewDataInfo;
import com.jalvelio.platform.engine.TestEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/** Visão agrupada lida em páginas pela sessão de apresentação. */
class GroupTransformationBuilderTest {

    @TempDir
    File work;

    @Test
    void groupsPastFirstPageAreReadWhenMaxDataCountIsReached() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            Model model = engine.newModel("vendas");
            Entity entity = engine.addEntity(model, "Item", "Codigo");
            ValueAttribute descricao = engine.addField(entity, "Descricao");
            GroupTransformation transformation = NodeBuilder.createDefaultInstance(GroupTransformation.class);
            transformation.getGroupedFields().add(new GroupedField(descricao));
            GroupView view = NodeBuilder.createDefaultInstance(GroupView.class);
            view.setGroupTransformation(transformation);
            Presentation presentation = NodeBuilder.createDefaultInstance(Presentation.class);
            presentation.getViews().add(view);
            entity.getPresentations().add(presentation);
            // The expected total below equals the line count, so the test relies on each of the
            // 1500 lines giving its own Descricao value.
            DataFlow flow = engine.addLoadFlow(model, entity, engine.textFile("itens.txt", 1500));
            engine.save(model);
            assertEquals(EventStatus.SUCCESS, engine.run(model, flow).getStatus());

            // The session is identified by the returned ticket in every later call; the last
            // argument is the same 1500 as the number of lines loaded.
            String ticket = engine.service.startSession(new PresentationEntitySessionConfig(model.getId(),
                    entity.getId(), null, presentation.getId(), null, 1500));
            int groupCount = 0;
            PresentationDataInfo info;
            // A do-while reads at least one page even when the first is already the last one.
            do {
                info = (PresentationDataInfo) engine.service.getSessionDataInfo(ticket);
                // get(0) is the only view in the presentation, and level 1 holds the groups of the
                // single grouped field.
                groupCount += ((GroupViewDataInfo) info.getViewDataInfos().get(0)).getValuesForLevel(1).getValuesList().size();
            } while (!info.isLast());
            // Ends the session after all pages have been read, using the same ticket.
            engine.service.endSession(ticket);

            assertEquals(1500, groupCount);
        }
    }
}
