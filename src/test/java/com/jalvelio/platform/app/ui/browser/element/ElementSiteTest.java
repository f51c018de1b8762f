/*
 * Builds a model with two entities, Cliente and Venda, each keyed by a Codigo value attribute, and
 * links Venda to Cliente through the Comprador attribute. It then checks that two sites marked
 * SUCCESS but holding no data are not offered for automatic linking.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

/** Ligação automática entre sites de elemento. */
class ElementSiteTest {

    @BeforeAll
    static void loadCoreModule() {
        // @BeforeAll runs once for the class, so the core module is loaded before any node is
        // built.
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    @Test
    void noAutoLinkFromSiteWhoseKeyNoLongerExists() {
        Model model = NodeBuilder.createDefaultInstance(Model.class);
        Entity cliente = addEntity(model, "Cliente");
        Entity venda = addEntity(model, "Venda");
        LinkAttribute link = NodeBuilder.createDefaultInstance(LinkAttribute.class);
        link.setName("Comprador");
        venda.getFieldGroup().add(link);
        link.setLinkedEntity(cliente);

        // Como load() deixa um site cuja chave não existe mais: SUCCESS, sem dados.
        ElementSite vendaSite = new ElementSite(venda, 1);
        // Only the status is set, so the site reports success while holding no rows.
        vendaSite.setStatus(EventStatus.SUCCESS);
        ElementSite clienteSite = new ElementSite(cliente, 1);
        clienteSite.setStatus(EventStatus.SUCCESS);

        // Venda holds a link to Cliente, so the refusal here comes from the site state set above
        // and not from the model.
        assertFalse(vendaSite.canAutoLinkTo(clienteSite));
    }

    /**
     * Creates an entity, adds it to the model and gives it one value attribute marked as key, so
     * each entity in the test has a key to link by.
     */
    private static Entity addEntity(Model model, String name) {
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
        entity.setName(name);
        model.getEntities().add(entity);
        ValueAttribute key = NodeBuilder.createDefaultInstance(ValueAttribute.class);
        key.setName("Codigo");
        entity.getFieldGroup().add(key);
        key.setKey(true);
        return entity;
    }
}
