/*
 * Loads the UI spec file from the classpath into UiSpecRegistry. For each registered spec it
 * checks that every panel class the spec names can be loaded, extends the expected panel type, is
 * public and has a public no-argument constructor. checkPanel does the check for one class and
 * skips any panel name that is null or empty.
 */
package com.jalvelio.platform.app.ui.spec;

import com.jalvelio.platform.app.ui.edit.NodeDetailsPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.editor.DataStepOutputPanel;
import com.jalvelio.platform.app.ui.edit.task.dataflow.input.file.FileInputFieldsPanel;

import java.io.InputStream;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UiSpecsFileTest {

    /** Carrega ui_specs.xml e confere que cada painel nomeado existe e tem o construtor público sem argumentos. */
    @Test
    void everyNamedPanelHasTheConstructorTheRegistryCalls() throws Exception {
        InputStream in = UiSpecsFileTest.class.getResourceAsStream("/com/jalvelio/platform/app/ui/ui_specs.xml");
        assertNotNull(in);
        UiSpecRegistry.registerFile(in);
        assertFalse(UiSpecRegistry.getAll().isEmpty());

        for (UiSpec uiSpec : UiSpecRegistry.getAll()) {
            checkPanel(uiSpec.getDetailsPanelClassName(), NodeDetailsPanel.class);
            checkPanel(uiSpec.getValue("dataStepOutputPanelClassName"), DataStepOutputPanel.class);
            checkPanel(uiSpec.getValue("inputFieldsPanelClassName"), FileInputFieldsPanel.class);
        }
    }

    private static void checkPanel(String className, Class<?> type) throws Exception {
        if (className != null && !className.isEmpty()) {
            // Passing false loads the class without running its static initializers, so only its
            // type and constructors are examined.
            Class<?> c = Class.forName(className, false, UiSpecsFileTest.class.getClassLoader());
            assertTrue(type.isAssignableFrom(c) && Modifier.isPublic(c.getModifiers()), className);
            // getConstructor throws NoSuchMethodException when there is no public no-argument
            // constructor, which fails the test.
            c.getConstructor();
        }
    }
}
