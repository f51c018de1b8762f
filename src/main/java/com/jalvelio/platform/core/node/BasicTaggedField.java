/*
 * A BasicField that also carries an optional tag. Because it extends BasicField rather than
 * AbstractTaggedNode, it repeats the same tag field and property itself, with a display name read
 * from CoreBundle. The persistence name and field type rules of BasicField still apply.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Basic implementation of a Field + Tag.
 */
@ClassId("BasicTaggedField")
@NodeSpecification
public class BasicTaggedField extends BasicField implements Field, TaggedNode {

    private String tag;

    public BasicTaggedField() {
    }

    public BasicTaggedField(FieldType fieldType) {
        super(fieldType);
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Same id "tag" as AbstractTaggedNode, so code looking the property up by id treats both
        // kinds of tagged node alike.
        prop = new Property("tag", PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return tag;
            }

            @Override
            protected void doSetValue(Object newValue) {
                tag = (String) newValue;
            }

        };
        prop.setName(CoreBundle.getString("BasicTaggedField.PROP_TAG"));
        prop.setRequired(false);

        getProperties().add(prop);
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String tag) {
        // Routed through the property so a tag set in code and one set via the property list take
        // the same path.
        getProperties().getById("tag").setValue(tag);
    }
}
