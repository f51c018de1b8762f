/*
 * Function node that takes two date-time inputs and yields a NUMBER, with the interval unit chosen
 * through a property. initProperties registers the intervalUnit property, whose anonymous getter
 * and setter read and write the intervalUnit field. initInputs adds the two DATE_TIME inputs.
 * setIntervalUnit and getPossiblePropertyValues both go through that property, so editor changes
 * and code calls share one path.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@ClassId("TimeIntervalFunction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_DateTime_16x16.png")
public class TimeIntervalFunction extends Function {

    /**
     * Every IntervalUnit constant in declaration order, built once, shared read-only by all
     * instances and offered as the choices for the unit property.
     */
    private static final List<IntervalUnit> possibleIntervalUnits = Collections
            .unmodifiableList(Arrays.asList(IntervalUnit.values()));

    public static final String PROP_INTERVAL_UNIT = "intervalUnit";

    private IntervalUnit intervalUnit;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Enumeration property with DAYS as its default; its two overrides bind it directly to the
        // intervalUnit field.
        prop = new Property(PROP_INTERVAL_UNIT, PropertyType.ENUMERATION, IntervalUnit.DAYS) {

            @Override
            protected Object doGetValue() {
                return intervalUnit;
            }

            @Override
            protected void doSetValue(Object newValue) {
                intervalUnit = (IntervalUnit) newValue;
            }
        };
        prop.setName(CoreBundle.getString("TimeIntervalFunction.PROP_INTERVAL_UNIT"));
        getProperties().add(prop);
    }

    @Override
    public void initInputs() {
        super.initInputs();

        // Two DATE_TIME inputs, added in this order after any inputs the superclass adds.
        getInputs().add(new Input(CoreBundle.getString("TimeIntervalFunction.INPUT_1"), FieldType.DATE_TIME));
        getInputs().add(new Input(CoreBundle.getString("TimeIntervalFunction.INPUT_2"), FieldType.DATE_TIME));
    }

    public FieldType getResultType() {
        return FieldType.NUMBER;
    }

    /**
     * Contributes no required fields to the given map.
     */
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

    public IntervalUnit getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(IntervalUnit intervalUnit) {
        // Writes through the property rather than the field, so code calls get the same setValue
        // handling as editor edits.
        getProperties().getById(PROP_INTERVAL_UNIT).setValue(intervalUnit);
    }

    public List<IntervalUnit> getPossibleIntervalUnits() {
        return possibleIntervalUnits;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        // The unit property gets the full IntervalUnit list; any other id is passed on to the
        // superclass.
        if (PROP_INTERVAL_UNIT.equals(propertyId)) {
            return getPossibleIntervalUnits();
        }
        else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

}
