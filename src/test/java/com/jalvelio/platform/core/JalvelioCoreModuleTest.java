/*
 * Builds a model with one entity holding three value attributes, a key flag, a date-time type and
 * a custom icon. It writes the model to XML through XmlManager and reads the text back into a
 * fresh Model. The read model must serialize to the same text and keep the names, key flag, field
 * type and icon, looked up by the ids of the original nodes.
 */
package com.jalvelio.platform.core;

import com.jalvelio.platform.core.icon.CustomIconRegistry;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.xml.ModelXmlProvider;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;
import com.jalvelio.platform.util.xml.XmlManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JalvelioCoreModuleTest {

    @Test
    void modelWrittenToXmlIsReadBackEqual() throws Exception {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());

        Model model = NodeBuilder.createDefaultInstance(Model.class);
        model.setName("vendas");
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
        entity.setName("Cliente");
        entity.setCustomIcon(CustomIconRegistry.get("star"));
        model.getEntities().add(entity);
        String[] names = {"Codigo", "Nome", "Nascimento"};
        ValueAttribute[] fields = new ValueAttribute[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = NodeBuilder.createDefaultInstance(ValueAttribute.class);
            fields[i].setName(names[i]);
            // Only the first attribute, Codigo, is marked as key.
            fields[i].setKey(i == 0);
            entity.getFieldGroup().add(fields[i]);
        }
        fields[2].setFieldType(FieldType.DATE_TIME);

        XmlManager xmlManager = new XmlManager(new ModelXmlProvider());
        String xml = xmlManager.toXmlString(model);
        Model read = new Model();
        xmlManager.fromXml(read, xml);

        // Comparing the two XML texts catches any property the reader drops or changes, not just
        // the ones asserted below.
        assertEquals(xml, xmlManager.toXmlString(read));
        // The lookups use the ids of the built nodes, so ids must survive the round trip.
        Entity readEntity = read.getEntities().getById(entity.getId());
        assertEquals("Cliente", readEntity.getName());
        ValueAttribute readKey = (ValueAttribute) readEntity.getFieldGroup().getById(fields[0].getId());
        assertEquals("Codigo", readKey.getName());
        assertTrue(readKey.isKey());
        assertEquals(FieldType.DATE_TIME, ((ValueAttribute) readEntity.getFieldGroup().getById(fields[2].getId())).getFieldType());
        assertEquals("star", readEntity.getCustomIcon().getId());
    }
}
