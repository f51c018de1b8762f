/*
 * Checks that choosing a number-format category in MaskEditPanel, without changing its settings,
 * yields the mask that the category shows. The category list is a private field, so the test
 * reaches it by reflection and selects the entry by its displayed text.
 */
package com.jalvelio.platform.app.ui.util.displayformat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.task.dataflow.transform.converter.NumberConversionField;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MaskEditPanelTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    /**
     * Choosing a category without touching its settings gives the mask those settings show: the
     * percentage subpanel starts with no thousands separator and no decimals.
     */
    @Test
    void chosenCategoryGivesTheMaskItShows() throws Exception {
        MaskEditPanel panel = new MaskEditPanel(new NumberConversionField());
        // Reflection ties the test to the field name jListCategories; if that field is renamed,
        // the test fails with NoSuchFieldException.
        java.lang.reflect.Field categories = MaskEditPanel.class.getDeclaredField("jListCategories");
        categories.setAccessible(true);
        ((JList) categories.get(panel)).setSelectedValue("Porcentagem", false);
        assertEquals(MaskEditPanel.MASK_PREFIX + "0 %", panel.getFinalMask());
    }
}
