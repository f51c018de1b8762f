/*
 * ReplaceFunction is a string function node with one STRING input. Three optional properties
 * describe the replacement: the text to find, the new text, and a ReplaceType saying how the find
 * text is read. The editor offers every ReplaceType constant for the replace-type property.
 * upgradeProperty maps an incoming property named regex onto the find text, with REGEX as the
 * type.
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
import java.util.EnumSet;
import java.util.List;

@ClassId("ReplaceFunction")
@NodeSpecification(defaultSmallIconPath =
        "/com/jalvelio/platform/core/resource/images/FunctionCategory_String_16x16.png")
public class ReplaceFunction extends Function {

    public static final String PROP_STRING_TO_REPLACE = "stringToReplace";

    public static final String PROP_NEW_STRING = "newString";

    public static final String PROP_REPLACE_TYPE = "replaceType";

    /**
     * This is an unmodifiable view of every ReplaceType constant in declaration order: TEXT,
     * WILDCARD, REGEX. Because it cannot be changed, it can be handed straight to property
     * editors.
     */
    private static final List<ReplaceType> possibleReplaceTypes =
            Collections.unmodifiableList(Arrays.asList(ReplaceType.values()));

    /**
     * The single input accepts only STRING fields.
     */
    private static final EnumSet<FieldType> validFieldTypes = EnumSet.of(FieldType.STRING);

    private String stringToReplace;

    private ReplaceType replaceType;

    private String newString;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // The find text defaults to an empty string and is optional. Its display name comes from
        // CoreBundle.
        prop = new Property(PROP_STRING_TO_REPLACE, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return ReplaceFunction.this.stringToReplace;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ReplaceFunction.this.stringToReplace = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ReplaceFunction.PROP_STRING_TO_REPLACE"));
        prop.setRequired(false);
        getProperties().add(prop);
        // The replacement text also defaults to an empty string and is optional.
        prop = new Property(PROP_NEW_STRING, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return ReplaceFunction.this.newString;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ReplaceFunction.this.newString = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ReplaceFunction.PROP_NEW_STRING"));
        prop.setRequired(false);
        getProperties().add(prop);
        // The replace type defaults to ReplaceType.TEXT. doSetValue casts, so only ReplaceType
        // values may be set.
        prop = new Property(PROP_REPLACE_TYPE, PropertyType.ENUMERATION, ReplaceType.TEXT) {
            @Override
            protected Object doGetValue() {
                return ReplaceFunction.this.replaceType;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ReplaceFunction.this.replaceType = (ReplaceType) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ReplaceFunction.PROP_REPLACE_TYPE"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    @Override
    public void initInputs() {
        super.initInputs();
        // super.initInputs runs first so that inputs added by the base class come before the text
        // input.
        getInputs().add(new Input(CoreBundle.getString("ReplaceFunction.INPUT"), validFieldTypes));
    }

    public String getStringToReplace() {
        return stringToReplace;
    }

    public void setStringToReplace(String regex) {
        getProperties().getById(PROP_STRING_TO_REPLACE).setValue(regex);
    }

    public ReplaceType getReplaceType() {
        return replaceType;
    }

    public void setReplaceType(ReplaceType replaceType) {
        // Unlike the other setters, this assigns the field directly rather than going through the
        // replaceType property.
        this.replaceType = replaceType;
    }

    public String getNewString() {
        return newString;
    }

    public void setNewString(String newString) {
        getProperties().getById(PROP_NEW_STRING).setValue(newString);
    }

    @Override
    public FieldType getResultType() {
        return FieldType.STRING;
    }

    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        // For the replace-type property this returns the fixed list of all ReplaceType constants.
        // Other ids go to the superclass.
        if (propertyId.equals(PROP_REPLACE_TYPE)) {
            return possibleReplaceTypes;
        }
        else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // A property with id regex sets the find text through its property and then sets the type
        // to REGEX. For example, ("regex", "a+") yields stringToReplace "a+" with REGEX. Any other
        // id is handled by the superclass.
        if (propertyId.equals("regex")) {
            setStringToReplace(propertyValue);
            setReplaceType(ReplaceType.REGEX);
        }
        else {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }

}
