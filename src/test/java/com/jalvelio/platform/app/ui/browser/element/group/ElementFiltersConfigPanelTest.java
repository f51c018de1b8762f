/*
 * Drives ElementFiltersConfigPanel through its add button and purge method. It checks that a
 * filter box created after a purge is laid out below the boxes that survived. Children are read by
 * index: component 0 of the panel holds the boxes and component 2 is the add button.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Caixas de filtro do painel de pesquisa. */
class ElementFiltersConfigPanelTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    @Test
    void boxAddedAfterPurgeGoesBelowTheOthers() {
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
        entity.setName("Cliente");
        Filter filter = NodeBuilder.createDefaultInstance(Filter.class);
        filter.setName("Ativos");
        entity.getFilters().add(filter);

        ElementFiltersConfigPanel panel = new ElementFiltersConfigPanel();
        panel.setElement(entity);
        JPanel boxes = (JPanel) panel.getComponent(0);
        JButton add = (JButton) panel.getComponent(2);
        // After these two clicks the boxes panel has a component at index 2, which the next lines
        // select along with index 0.
        add.doClick();
        add.doClick();
        // Primeira e terceira caixas com filtro; a do meio vazia sai na pesquisa.
        ((JComboBox<?>) boxes.getComponent(0)).setSelectedItem(filter);
        ((JComboBox<?>) boxes.getComponent(2)).setSelectedItem(filter);
        // Removes the empty middle box, leaving two, so the next click adds a third at index 2.
        panel.purgeUnselectedFilterComboBoxes();
        add.doClick();

        // The panel is never shown, so child bounds stay zero until it gets a size and doLayout
        // runs. Without this, both Y values would be 0 and the assertion would fail.
        boxes.setSize(boxes.getPreferredSize());
        boxes.doLayout();
        assertTrue(boxes.getComponent(2).getY() > boxes.getComponent(1).getY());
    }
}
