/*
 * Drives the engine's model service through TestEngine over a temporary work directory. It
 * creates, saves, lists and removes a model, and checks that a second model reusing an existing id
 * is refused. The assertions follow the model data under data/<model id>, a models folder named
 * after the model, and the model infos the service reports.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.model.Model;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class EngineModelTest {

    @TempDir
    File work;

    @Test
    void createSaveListAndRemoveModel() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            Model model = engine.newModel("vendas");
            Entity entity = engine.addEntity(model, "Cliente", "Codigo", "Descricao");
            engine.save(model);

            assertTrue(new File(work, "data/" + model.getId() + "/database").isDirectory());
            assertTrue(engine.rows(model, entity).isEmpty());
            assertEquals("vendas", engine.service.getModelInfos().get(0).getName());
            assertFalse(engine.service.getModelInfo(model.getId()).needsUpdate());

            engine.service.removeModel(model.getId());
            assertTrue(engine.service.getModelInfos().isEmpty());
            // Removal deletes both the models folder, named by model name, and the data folder,
            // named by id.
            assertFalse(new File(work, "models/vendas").exists());
            assertFalse(new File(work, "data/" + model.getId()).exists());
        }
    }

    @Test
    void secondModelWithTheSameIdIsRefused() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            Model model = engine.newModel("vendas");
            model.setName("copia");
            model.setPersistenceName("copia");

            assertThrows(EngineException.class, () -> engine.service.createNewModel(model));
            // After the refused create, the stored info still has the first name and the data
            // folder still exists, so nothing was overwritten.
            assertEquals("vendas", engine.service.getModelInfo(model.getId()).getName());
            assertTrue(new File(work, "data/" + model.getId() + "/database").isDirectory());
        }
    }
}
