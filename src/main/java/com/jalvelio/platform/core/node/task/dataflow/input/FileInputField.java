/*
 * Adds an enabled flag, true by default, to input fields read from files. The flag is stored
 * through a property, so both the editor and setEnabled write it along one path. isEnabled fulfils
 * InputField's abstract requirement, and the file-type config and FileDataInput's field list both
 * read it.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

public abstract class FileInputField extends InputField {

    public static final String PROP_ENABLED = "enabled";

    private boolean enabled;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property(PROP_ENABLED, PropertyType.FLAG, Boolean.TRUE) {
            @Override
            protected Object doGetValue() {
                return enabled;
            }
            @Override
            protected void doSetValue(Object newValue) {
                enabled = (Boolean) newValue;
            }
        };
        prop.setName("Habilitado");
        getProperties().add(prop);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        getProperties().getById(PROP_ENABLED).setValue(enabled);
    }
}
