/*
 * Builds a minimal node tree of model, entity, string field, presentation and pie chart, with the
 * pie's first series bound to that field. It fills chart data with two keyed values and renders
 * through PieChartVOAdapter and PieChartView, checking that the width and height set on the chart
 * reach the page's script variables. The core module is loaded once for the class, before any node
 * is built.
 */
package com.jalvelio.platform.jalvelio.chart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.platform.app.ui.browser.element.visualization.PieChartVOAdapter;
import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.chart.PieChart;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.chart.ChartData;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PieChartViewTest {

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    /**
     * A pie chart of an entity, through its value object adapter, keeps the width and height set
     * on the chart.
     */
    @Test
    void pieOfAnEntityKeepsItsSize() throws Exception {
        Model model = NodeBuilder.createDefaultInstance(Model.class);
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
        model.getEntities().add(entity);
        ValueAttribute region = new ValueAttribute();
        region.setName("Regiao");
        region.setFieldType(FieldType.STRING);
        entity.getFieldGroup().add(region);
        Presentation presentation = NodeBuilder.createDefaultInstance(Presentation.class);
        // The presentation is placed under the entity and the pie under the presentation, so the
        // pie sits in the chain model, entity, presentation, chart that the adapter is given.
        entity.getPresentations().getChildren().add(presentation);
        PieChart pie = NodeBuilder.createDefaultInstance(PieChart.class);
        presentation.getChildren().add(pie);
        // get(0) works because a default PieChart already holds a series, and binding its primary
        // field to the string field gives the chart its key field.
        pie.getSeries().get(0).setPrimaryField(region);
        pie.setWidth(640);
        pie.setHeight(480);
        ChartData data = new ChartData(1);
        data.put("Norte", 12, 0);
        data.put("Sul", 30, 0);

        // The size must survive both steps: the adapter building the value object from the pie,
        // and the view writing it into the page.
        String html = new PieChartView(PieChartVOAdapter.PieChartVOFactory(pie, data)).getChartHtml().html();
        assertTrue(html.contains("var _width = 640;"));
        assertTrue(html.contains("var _height = 480;"));
    }
}
