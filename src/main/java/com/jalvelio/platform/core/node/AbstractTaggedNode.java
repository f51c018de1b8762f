/*
 * Adds an optional free-text tag to a node, held in a field and exposed as a "tag" property so
 * that editing and setTag both go through the property list.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

public abstract class AbstractTaggedNode extends AbstractNode implements TaggedNode {

    private String tag;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // The tag is registered as plain text and marked not required, so an empty tag is
        // acceptable.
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
        prop.setName("Marcador");
        prop.setRequired(false);

        getProperties().add(prop);
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void setTag(String tag) {
        // Writes go through the registered property rather than the field directly.
        getProperties().getById("tag").setValue(tag);
    }

}
