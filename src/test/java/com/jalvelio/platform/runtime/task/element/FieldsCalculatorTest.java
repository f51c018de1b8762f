/*
 * Builds a Cliente entity and a Venda entity linked by a link field on Venda, adds a lookup on
 * Cliente that reads Venda's Produto through that link, loads both entities from text files with
 * load flows and runs FieldsCalculator on Cliente. The first test checks that a ValueLookup takes
 * the most frequent product per client. The second checks that a GroupLookup with COUNT gives 2
 * for two different products whose strings share a hash code, so the values are not merged on hash
 * alone. In both, the clients and sales must be loaded before the calculator runs, since it
 * computes from stored rows.
 */
package com.jalvelio.platform.runtime.task.element;

import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityRef;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.element.calculation.GroupLookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.node.element.calculation.ValueLookup;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.element.FieldsCalculator;
import com.jalvelio.platform.core.node.transformation.GroupOperation;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.engine.TestEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Busca de valor: o produto mais comum nas vendas de cada cliente. */
class FieldsCalculatorTest {

    @TempDir
    File work;

    @Test
    void valueLookupTakesMostCommonValue() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            Model model = engine.newModel("vendas");
            Entity cliente = engine.addEntity(model, "Cliente", "Codigo");
            Entity venda = engine.addEntity(model, "Venda", "Numero");
            LinkAttribute link = NodeBuilder.createDefaultInstance(LinkAttribute.class);
            link.setName("Comprador");
            venda.getFieldGroup().add(link);
            // The link points from each sale to the client that made it; the lookup below uses it
            // to find the sales of each client.
            link.setLinkedEntity(cliente);
            ValueAttribute produto = engine.addField(venda, "Produto");

            ValueLookup lookup = NodeBuilder.createDefaultInstance(ValueLookup.class);
            lookup.setName("Preferido");
            cliente.getFieldGroup().add(lookup);
            LookupSource source = lookup.getNewSource();
            // The source is added to the lookup's sources before being filled in; its entity, link
            // and field together say which sale values are gathered for each client.
            lookup.getSources().add(source);
            source.setSourceEntity(venda);
            source.setLinkField(link);
            source.setSourceField(produto);

            File clientes = new File(work, "clientes.txt");
            Files.writeString(clientes.toPath(), "Codigo\n1\n2\n");
            File vendas = new File(work, "vendas.txt");
            // The second column carries the client code under the header Codigo, the name of
            // Cliente's key field, while the link field itself is named Comprador. Client 1 has
            // pera once and uva twice, so its value is uva; client 2 has only maca.
            Files.writeString(vendas.toPath(), "Numero;Codigo;Produto\n1;1;pera\n2;1;uva\n3;1;uva\n4;2;maca\n");
            DataFlow loadClientes = engine.addLoadFlow(model, cliente, clientes);
            DataFlow loadVendas = engine.addLoadFlow(model, venda, vendas);
            FieldsCalculator calculator = engine.addTask(model, FieldsCalculator.class, "Calcular");
            // Only Cliente is processed, because the lookup field lives on that entity.
            calculator.getEntityRefsToProcess().add(new EntityRef(cliente));
            engine.save(model);

            assertEquals(EventStatus.SUCCESS, engine.run(model, loadClientes).getStatus());
            assertEquals(EventStatus.SUCCESS, engine.run(model, loadVendas).getStatus());
            assertEquals(EventStatus.SUCCESS, engine.run(model, calculator).getStatus());

            List<Object[]> rows = engine.rows(model, cliente);
            assertEquals(2, rows.size());
            // The code and product come back as strings, and containsAll makes the check
            // independent of column order.
            assertTrue(rows.stream().anyMatch(r -> List.of(r).containsAll(List.of("1", "uva"))));
            assertTrue(rows.stream().anyMatch(r -> List.of(r).containsAll(List.of("2", "maca"))));
        }
    }

    @Test
    void countLookupCountsDistinctValuesWithEqualHashCodes() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            Model model = engine.newModel("vendas");
            Entity cliente = engine.addEntity(model, "Cliente", "Codigo");
            Entity venda = engine.addEntity(model, "Venda", "Numero");
            LinkAttribute link = NodeBuilder.createDefaultInstance(LinkAttribute.class);
            link.setName("Comprador");
            venda.getFieldGroup().add(link);
            link.setLinkedEntity(cliente);
            ValueAttribute produto = engine.addField(venda, "Produto");

            GroupLookup lookup = NodeBuilder.createDefaultInstance(GroupLookup.class);
            lookup.setName("Produtos");
            cliente.getFieldGroup().add(lookup);
            // COUNT replaces the most-common choice of the first test; the expected value is a
            // count, not a product.
            lookup.setGroupOperation(GroupOperation.COUNT);
            LookupSource source = lookup.getNewSource();
            lookup.getSources().add(source);
            source.setSourceEntity(venda);
            source.setLinkField(link);
            source.setSourceField(produto);

            File clientes = new File(work, "clientes.txt");
            // A single client, so rows.get(0) below is that client.
            Files.writeString(clientes.toPath(), "Codigo\n1\n");
            File vendas = new File(work, "vendas.txt");
            // "Aa" and "BB" have the same String.hashCode.
            Files.writeString(vendas.toPath(), "Numero;Codigo;Produto\n1;1;Aa\n2;1;BB\n");
            DataFlow loadClientes = engine.addLoadFlow(model, cliente, clientes);
            DataFlow loadVendas = engine.addLoadFlow(model, venda, vendas);
            FieldsCalculator calculator = engine.addTask(model, FieldsCalculator.class, "Calcular");
            calculator.getEntityRefsToProcess().add(new EntityRef(cliente));
            engine.save(model);

            assertEquals(EventStatus.SUCCESS, engine.run(model, loadClientes).getStatus());
            assertEquals(EventStatus.SUCCESS, engine.run(model, loadVendas).getStatus());
            assertEquals(EventStatus.SUCCESS, engine.run(model, calculator).getStatus());

            List<Object[]> rows = engine.rows(model, cliente);
            // The count must equal the Long 2L, since containsAll uses equals and an Integer 2
            // would not match; the two sales Aa and BB give 2.
            assertTrue(List.of(rows.get(0)).containsAll(List.of("1", 2L)));
        }
    }
}
