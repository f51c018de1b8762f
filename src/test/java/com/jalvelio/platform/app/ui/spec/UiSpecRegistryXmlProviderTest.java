/*
 * Serializes a UiSpec to an XML string through XmlManager with the registry provider and parses it
 * into a fresh instance, checking that a node property marked not visible keeps that flag.
 */
package com.jalvelio.platform.app.ui.spec;

import com.jalvelio.platform.util.xml.XmlManager;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

class UiSpecRegistryXmlProviderTest {

    /** Grava um UiSpec com propriedade oculta e lê de volta: a propriedade continua oculta. */
    @Test
    void hiddenNodePropertySurvivesWriteAndRead() throws Exception {
        UiSpec uiSpec = new UiSpec();
        uiSpec.setId("spec");
        uiSpec.setNodePropertyVisible("secret", false);

        XmlManager xmlManager = new XmlManager(new UiSpecRegistryXmlProvider());
        // A separate empty instance ensures the hidden flag can only come from the parsed XML.
        UiSpec read = new UiSpec();
        xmlManager.fromXml(read, xmlManager.toXmlString(uiSpec));

        assertFalse(read.isNodePropertyVisible("secret"));
    }
}
