/*
 * The fixed row-count column of a grouping: its name is set once in initProperties, its
 * persistence name is that same name, and its type is always BIGINT. GroupTransformation holds one
 * and includes it in outputs only while its count flag is enabled.
 */
package com.jalvelio.platform.core.node.transformation;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("TotalCountField")
@NodeSpecification(
        defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/Calculation_16x16.gif"
)
public class TotalCountField extends AbstractNode implements Field {

    
    @Override
    protected void initProperties() {

        super.initProperties();

        // A fixed name rather than a bundle lookup; it also serves as the persistence name.
        setName("Contagem Total");

        Property prop = null;

        //
        // persistenceName ---------------------------------------------------
        //
        prop = new Property("persistenceName", PropertyType.PLAIN_LOWERCASE_TEXT) {

            @Override
            protected Object doGetValue() {
                return getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
            }
        };

        prop.setName(CoreBundle.getString("TotalCountField.PROP_PERSISTENCE_NAME"));
        // Read-only and disabled because the value mirrors the name and its setter ignores input.
        prop.setReadOnly(true);
        prop.setEnabled(false);
        getProperties().add(prop);
    }

    public String getPersistenceName() {
        return getName();
    }

    public void setPersistenceName(String newVal) {
        // The persistence name must follow the name, so setting it is refused.
        throw new UnsupportedOperationException(CoreBundle.getString("TotalCountField.MESSAGE_UNSUPPORTED"));
    }

    public FieldType getFieldType() {
        return FieldType.BIGINT;
    }
}
