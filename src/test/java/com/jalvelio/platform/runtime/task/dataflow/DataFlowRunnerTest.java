/*
 * Runs data flows end to end through TestEngine in a temporary directory: each test writes a
 * semicolon-separated text file, creates a model with an entity, adds a load flow from that file,
 * saves the model and runs the flow, then checks the run status or the file and the rows stored
 * for the entity. The cases are a plain load, a new file reappearing after the first one was
 * post-processed, and a JDBC lookup step placed between the file input and the entity output.
 */
package com.jalvelio.platform.runtime.task.dataflow;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataLink;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataSearch;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlCommandOperation;
import com.jalvelio.platform.engine.TestEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DataFlowRunnerTest {

    @TempDir
    File work;

    @Test
    void textFileIsLoadedIntoEntity() throws Exception {
        // try-with-resources closes the engine at the end of each test, even when an assertion
        // fails.
        try (TestEngine engine = new TestEngine(work)) {
            File file = new File(work, "clientes.txt");
            Files.writeString(file.toPath(), "Codigo;Descricao\n1;Ana\n2;Bruno\n");
            Model model = engine.newModel("vendas");
            Entity entity = engine.addEntity(model, "Cliente", "Codigo", "Descricao");
            DataFlow flow = engine.addLoadFlow(model, entity, file);
            engine.save(model);

            assertEquals(EventStatus.SUCCESS, engine.run(model, flow).getStatus());

            // The header line gives the field names, so the two data lines become two rows.
            List<Object[]> rows = engine.rows(model, entity);
            assertEquals(2, rows.size());
            assertTrue(rows.stream().anyMatch(r -> List.of(r).contains("Bruno")));
        }
    }

    @Test
    void newFileOfSameSizeAsProcessedOneIsNotDeleted() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            File in = engine.mkdir("in");
            File out = engine.mkdir("out");
            File file = new File(in, "clientes.txt");
            Files.writeString(file.toPath(), "Codigo;Descricao\n1;Ana\n");
            Model model = engine.newModel("vendas");
            Entity entity = engine.addEntity(model, "Cliente", "Codigo", "Descricao");
            DataFlow flow = engine.addLoadFlow(model, entity, file);
            ((FileDataInput) flow.getSteps().get(0)).setPostProcessDirectoryPath(out.getAbsolutePath());
            engine.save(model);
            assertEquals(EventStatus.SUCCESS, engine.run(model, flow).getStatus());

            // Same length as the first content, one row of equal character count, so a check by
            // size alone could confuse it with the file already processed.
            Files.writeString(file.toPath(), "Codigo;Descricao\n2;Bia\n");
            // The status of this second run is not checked; only the file's survival is.
            engine.run(model, flow);

            assertTrue(file.exists());
        }
    }

    @Test
    void jdbcSearchMatchesPreviousStepValueLiterally() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            File file = new File(work, "clientes.txt");
            // Both rows give 0 for Codigo, which the lookup replaces. If {{Nome}} were pasted as
            // raw SQL, the value nome would compare the column with itself and match every row,
            // and O'Brien would break the quoting; only O'Brien is expected to match.
            Files.writeString(file.toPath(), "Nome;Codigo\nnome;0\nO'Brien;0\n");
            Model model = engine.newModel("vendas");
            JdbcConnection connection = model.getConnections().getJdbcConnections().get(0);
            engine.service.executeOperation(new SqlCommandOperation(model.getId(), connection.getId(), "CREATE TABLE pessoa (codigo INT, nome VARCHAR(20))", 10));
            // The doubled quote stores O'Brien with a single apostrophe.
            engine.service.executeOperation(new SqlCommandOperation(model.getId(), connection.getId(), "INSERT INTO pessoa VALUES (1, 'Ana'), (2, 'O''Brien')", 10));
            Entity entity = engine.addEntity(model, "Cliente", "Nome", "Codigo");
            DataFlow flow = engine.addLoadFlow(model, entity, file);
            JdbcDataSearch search = new JdbcDataSearch();
            search.setName("Busca");
            flow.getSteps().add(search);
            search.setJdbcConnection(connection);
            search.setSqlQuery("SELECT codigo AS achado FROM pessoa WHERE nome = {{Nome}}");
            search.getInputFields().add(search.getNewInputField("ACHADO", "INTEGER", FieldType.BIGINT));
            ElementDataOutput output = (ElementDataOutput) flow.getSteps().get(1);
            // The default link from input to output is replaced by input to search and search to
            // output, so every row passes through the lookup.
            flow.getLinks().clear();
            flow.getLinks().add(DataLink.createInstance(flow.getSteps().get(0), search));
            flow.getLinks().add(DataLink.createInstance(search, output));
            // The second mapping, for Codigo in the entity's field order, now takes the looked-up
            // code instead of the file's 0.
            output.getMappings().get(1).setField(search.getInputFields().get(0));
            engine.save(model);

            assertEquals(EventStatus.SUCCESS, engine.run(model, flow).getStatus());

            List<Object[]> rows = engine.rows(model, entity);
            // The row for nome finds no match in pessoa and is not stored.
            assertEquals(1, rows.size());
            assertTrue(List.of(rows.get(0)).contains("O'Brien"));
        }
    }
}
