/*
 * Evaluates a calculated value made of a single date-diff function part that counts whole months
 * between two date-time fields. The expression gets its fields from an anonymous FieldProvider
 * over a local list. The function part takes the two fields as inputs, begin then end, and a
 * MemoryData row supplies their dates. ManagerFactory then builds the value manager that computes
 * the result.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.JalvelioCoreModule;
import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.lang.CalculatedValue;
import com.jalvelio.platform.core.node.lang.DateDiffFunction;
import com.jalvelio.platform.core.node.lang.DateDiffUnit;
import com.jalvelio.platform.core.node.lang.FunctionPart;
import com.jalvelio.platform.core.node.lang.InputDefinition;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;
import org.junit.jupiter.api.Test;

import java.util.GregorianCalendar;

import static org.junit.jupiter.api.Assertions.*;

class DateDiffFunctionManagerTest {

    @Test
    void expressionWithDateDiffEvaluates() {
        ModuleManager.loadModule(JalvelioCoreModule.class.getName(), new Config());

        final ListMap<Field> fields = new ArrayListMap<Field>();
        BasicField begin = new BasicField(FieldType.DATE_TIME);
        BasicField end = new BasicField(FieldType.DATE_TIME);
        fields.add(begin);
        fields.add(end);

        CalculatedValue expression = NodeBuilder.createDefaultInstance(CalculatedValue.class);
        // The provider answers from the list built above, which holds both input fields.
        expression.setFieldProvider(new FieldProvider() {
            public ListMap<? extends Field> getFields() {
                return fields;
            }

            public Field getFieldById(String id) {
                return fields.getById(id);
            }
        });
        FunctionPart part = NodeBuilder.createDefaultInstance(FunctionPart.class);
        expression.getParts().add(part);
        DateDiffFunction function = NodeBuilder.createDefaultInstance(DateDiffFunction.class);
        function.setDateDiffUnit(DateDiffUnit.MONTHS);
        part.setFunction(function);
        part.getInputDefinitions().add(new InputDefinition(begin));
        part.getInputDefinitions().add(new InputDefinition(end));

        MemoryData data = new MemoryData();
        // GregorianCalendar months are zero-based, so month 0 is January: this is 31 January at
        // 18:00.
        data.setFieldValue(begin, new GregorianCalendar(2024, 0, 31, 18, 0).getTime());
        // Month 3 is April: 30 April at 08:00, which is short of three full months after the
        // start.
        data.setFieldValue(end, new GregorianCalendar(2024, 3, 30, 8, 0).getTime());

        // The manager type is chosen from the expression; evaluate returns a Long here, hence the
        // 2L.
        ValueManager manager = ManagerFactory.newInstance(expression);
        // 31 Jan to 30 Apr: the third month is not complete.
        assertEquals(2L, manager.evaluate(data));
    }
}
