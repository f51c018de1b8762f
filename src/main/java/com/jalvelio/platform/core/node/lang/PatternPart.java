/*
 * PatternPart is an abstract Part whose only data is a text pattern, stored in an optional
 * property that defaults to an empty string. Its result type is STRING, it requires no fields, and
 * its description is the pattern wrapped in double quotes.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

public abstract class PatternPart extends Part {

    public static String PROP_PATTERN = "pattern";

    private String pattern;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // The pattern defaults to an empty string and is optional. doSetValue casts to String.
        prop = new Property(PROP_PATTERN, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return PatternPart.this.pattern;
            }

            @Override
            protected void doSetValue(Object newValue) {
                PatternPart.this.pattern = (String) newValue;
            }
        };
        prop.setName("Padrão");
        prop.setRequired(false);
        getProperties().add(prop);
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String regex) {
        getProperties().getById(PROP_PATTERN).setValue(regex);
    }

    @Override
    public FieldType getResultType() {
        return FieldType.STRING;
    }

    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

    @Override
    public String getDescription() {
        // This quotes the raw pattern, so a pattern of ab* is described as "ab*". A null pattern
        // is shown as "null" inside the quotes.
        return "\"" + pattern + "\"";
    }
}
