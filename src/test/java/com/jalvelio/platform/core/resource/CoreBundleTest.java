/*
 * Checks that every node spec listed by the core module has bundle text for its own name and for
 * its properties' names. A logging handler on the BundleHelper logger collects each key reported
 * as missing. It covers the module load and the resolution of each spec and default node for the
 * class names in class_list.txt. The handler is attached before the module loads and removed in
 * finally. The test fails on any collected key.
 */
package com.jalvelio.platform.core.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.util.BundleHelper;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class CoreBundleTest {

    /**
     * BundleHelper logs each key it cannot find and returns the bare key, so every logged key is a
     * text that a spec or property shows without a bundle entry.
     */
    @Test
    void specAndPropertyNamesComeFromBundle() throws Exception {
        List<String> missingKeys = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only records that have parameters and the missing-resource message prefix count;
                // their first parameter is taken as the missing key.
                if (record.getParameters() != null && record.getMessage().startsWith("Unable to find bundle resource")) {
                    missingKeys.add(String.valueOf(record.getParameters()[0]));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(BundleHelper.class.getName());
        logger.addHandler(handler);
        int specCount = 0;
        try {
            // The module loads after the handler is attached, so keys missed during module start
            // are caught too.
            ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    JalvelioCoreModule.class.getResourceAsStream("/com/jalvelio/platform/core/class_list.txt"), StandardCharsets.UTF_8))) {
                for (String className = reader.readLine(); className != null; className = reader.readLine()) {
                    Class<?> clazz = Class.forName(className);
                    // Classes lacking NodeSpecification or ClassId are skipped without being
                    // counted.
                    if (clazz.getAnnotation(NodeSpecification.class) == null || clazz.getAnnotation(ClassId.class) == null) {
                        continue;
                    }
                    Spec spec = SpecRegistry.get(clazz);
                    assertNotNull(spec, className);
                    // A spec name equal to its id fails, with the id as the failure message.
                    assertTrue(!spec.getName().equals(spec.getId()), spec.getId());
                    // Nodes built only by code with arguments (e.g. virtual fields) are skipped here.
                    if (Arrays.stream(clazz.getConstructors()).anyMatch(c -> c.getParameterCount() == 0)) {
                        // Property names are read from a fresh node, which needs the no-argument
                        // constructor checked just above.
                        Node node = spec.newNodeInstance();
                        for (Property property : node.getProperties()) {
                            assertNotNull(property.getName(), spec.getId() + "." + property.getId());
                        }
                    }
                    specCount++;
                }
            }
        } finally {
            logger.removeHandler(handler);
        }
        assertTrue(specCount > 0);
        // Comparing with an empty list puts every missing key into the failure message.
        assertEquals(List.of(), missingKeys);
    }
}
