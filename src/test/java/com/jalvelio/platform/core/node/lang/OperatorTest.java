/*
 * Tests Operator in filter conditions. Each test first calls buildFilter, which sets up a model
 * with one entity, a number attribute A, a string attribute B and the filter "A > 10 AND B = 'x'".
 * The filter is then evaluated on sample values through a FilterManager, or written to model XML
 * and read back. Each condition holds a comparison operator between a field part and a value part.
 * It also holds a logical operator that joins it to the next condition, with NONE on the last one.
 */
package com.jalvelio.platform.core.node.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.core.xml.ModelXmlProvider;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;
import com.jalvelio.platform.util.xml.XmlManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OperatorTest {

    /**
     * These fields are set by buildFilter, and evaluate reads a, b and filter, so buildFilter must
     * run first in every test.
     */
    private Model model;
    private ValueAttribute a;
    private ValueAttribute b;
    private Filter filter;

    @BeforeAll
    static void loadCoreModule() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());
    }

    /**
     * Builds the filter "A > 10 AND B = 'x'" on an entity of a model.
     */
    private void buildFilter() {
        model = NodeBuilder.createDefaultInstance(Model.class);
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
        model.getEntities().add(entity);
        a = attribute("A", FieldType.NUMBER);
        b = attribute("B", FieldType.STRING);
        entity.getFieldGroup().add(a);
        entity.getFieldGroup().add(b);
        filter = new Filter();
        entity.getFilters().add(filter);
        filter.getChildren().add(condition(a, Operator.GREATER_THAN, FieldType.NUMBER, "10", Operator.AND));
        filter.getChildren().add(condition(b, Operator.EQUALS, FieldType.STRING, "x", Operator.NONE));
    }

    private static ValueAttribute attribute(String name, FieldType type) {
        ValueAttribute attribute = new ValueAttribute();
        attribute.setName(name);
        attribute.setFieldType(type);
        return attribute;
    }

    /**
     * The logical operator on a condition links it to the condition after it; the value is given
     * as text and typed by valueType.
     */
    private static ConditionPart condition(ValueAttribute field, Operator comparison, FieldType valueType,
            String value, Operator operator) {
        ConditionPart condition = new ConditionPart();
        FieldPart fieldPart = new FieldPart();
        fieldPart.setField(field);
        ValuePart valuePart = new ValuePart();
        valuePart.setFieldType(valueType);
        valuePart.setValue(value);
        condition.setPrimaryPart(fieldPart);
        condition.setComparizonOperator(comparison);
        condition.setSecondaryPart(valuePart);
        condition.setOperator(operator);
        return condition;
    }

    private boolean evaluate(double aValue, String bValue) {
        // A new manager is built on every call, so parts added or changed after buildFilter are
        // included.
        FilterManager<Filter> manager = ManagerFactory.newInstance(filter);
        MemoryData data = new MemoryData();
        data.setFieldValue(a, aValue);
        data.setFieldValue(b, bValue);
        return manager.evaluate(data);
    }

    @Test
    void conditionEvaluatesOnSampleValues() {
        buildFilter();
        assertTrue(evaluate(11.0, "x"));
        // The comparison is strict: 10 is not greater than 10.
        assertFalse(evaluate(10.0, "x"));
        // With B = 'y' the AND term is false even though A passes.
        assertFalse(evaluate(11.0, "y"));
    }

    @Test
    void falseAndTermLeavesTheFollowingOrTermToDecide() {
        // "A > 10 AND B = 'x' OR A < 0"
        buildFilter();
        // Part 1 is B = 'x'; switching its link to OR gives the new third condition its own term.
        filter.getParts().get(1).setOperator(Operator.OR);
        filter.getChildren().add(condition(a, Operator.LESS_THAN, FieldType.NUMBER, "0", Operator.NONE));
        // A = -1 fails A > 10 and B = 'y' fails B = 'x', so the result rests on A < 0 alone, which
        // holds.
        assertTrue(evaluate(-1.0, "y"));
    }

    @Test
    void operatorsRoundTripThroughModelXml() throws Exception {
        buildFilter();
        XmlManager xmlManager = new XmlManager(new ModelXmlProvider());
        String xml = xmlManager.toXmlString(model);
        // The comparison operator is written as a quoted value: the enum name prefixed by
        // "Operator.".
        assertTrue(xml.contains("\"Operator.GREATER_THAN\""), xml);

        Model loaded = new Model();
        xmlManager.fromXml(loaded, xml);
        Filter loadedFilter = loaded.getEntities().getFirst().getFilters().getFirst();
        assertEquals(Operator.GREATER_THAN, loadedFilter.getParts().get(0).getComparizonOperator());
        // The first condition's logical operator must survive the round trip along with its
        // comparison.
        assertEquals(Operator.AND, loadedFilter.getParts().get(0).getOperator());
        assertEquals(Operator.EQUALS, loadedFilter.getParts().get(1).getComparizonOperator());
    }

}
