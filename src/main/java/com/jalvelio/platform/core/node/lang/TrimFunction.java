/*
 * Function node that strips text from one STRING input and returns a STRING. Three properties
 * configure it: a flag for whitespace trimming, and optional prefix and suffix strings to remove.
 * Each property's anonymous getter and setter read and write its own field. Each public setter
 * writes through the matching property, so direct calls and editor changes share one path.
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

@ClassId("TrimFunction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FunctionCategory_String_16x16.png")
public class TrimFunction extends Function {

    /**
     * Property ids; each one registers its property in initProperties and is used again by the
     * matching setter to look that property up.
     */
    public static final String PROP_TRIM_WHITE_SPACES = "trimWhiteSpaces";
    public static final String PROP_PREFIX_TO_REMOVE = "prefixToRemove";
    public static final String PROP_SUFIX_TO_REMOVE = "sufixToRemove";

    private boolean trimWhiteSpaces;
    private String prefixToRemove;
    private String sufixToRemove;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Flag property that defaults to true, so whitespace trimming is on unless it is turned
        // off.
        prop = new Property(PROP_TRIM_WHITE_SPACES, PropertyType.FLAG, true) {

            @Override
            protected Object doGetValue() {
                return trimWhiteSpaces;
            }

            @Override
            protected void doSetValue(Object newValue) {
                trimWhiteSpaces = (Boolean) newValue;
            }
        };
        prop.setName(CoreBundle.getString("TrimFunction.PROP_TRIM_WHITE_SPACES"));
        getProperties().add(prop);

        // The prefix property defaults to the empty string and is marked not required, so it may
        // be left blank.
        prop = new Property(PROP_PREFIX_TO_REMOVE, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return prefixToRemove;
            }

            @Override
            protected void doSetValue(Object newValue) {
                prefixToRemove = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("TrimFunction.PROP_PREFIX_TO_REMOVE"));
        prop.setRequired(false);
        getProperties().add(prop);

        // Same shape as the prefix property, bound to the suffix field.
        prop = new Property(PROP_SUFIX_TO_REMOVE, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return sufixToRemove;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sufixToRemove = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("TrimFunction.PROP_SUFIX_TO_REMOVE"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    @Override
    public void initInputs() {
        super.initInputs();

        // The one STRING input holding the text to trim.
        getInputs().add(new Input(CoreBundle.getString("TrimFunction.INPUT"), FieldType.STRING));
    }

    public boolean isTrimWhiteSpaces() {
        return trimWhiteSpaces;
    }

    public void setTrimWhiteSpaces(boolean trimWhiteSpaces) {
        // The boolean is boxed to Boolean when handed to setValue, which matches the (Boolean)
        // cast in doSetValue.
        getProperties().getById(PROP_TRIM_WHITE_SPACES).setValue(trimWhiteSpaces);
    }

    public String getPrefixToRemove() {
        return prefixToRemove;
    }

    public void setPrefixToRemove(String prefixToRemove) {
        getProperties().getById(PROP_PREFIX_TO_REMOVE).setValue(prefixToRemove);
    }

    public String getSufixToRemove() {
        return sufixToRemove;
    }

    public void setSufixToRemove(String sufixToRemove) {
        getProperties().getById(PROP_SUFIX_TO_REMOVE).setValue(sufixToRemove);
    }

    public FieldType getResultType() {
        return FieldType.STRING;
    }

    /**
     * Contributes no required fields.
     */
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

}
