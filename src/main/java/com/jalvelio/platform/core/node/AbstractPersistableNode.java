/*
 * Gives a node a persistence name next to its name, kept in a field and exposed as the
 * "persistenceName" property so public writes pass through that Property. Each fills the other: a
 * name set while the persistence name is empty is copied over, and a persistence name set while
 * the name is empty is copied back, always stored via StringUtil.toPlainLowerCase.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.StringUtil;

/**
 * Fornece um persistence name combinado a um name.
 */
public abstract class AbstractPersistableNode extends AbstractNode implements PersistableNode {

    private String persistenceName;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        persistenceName = "";

        prop = new Property("persistenceName", PropertyType.PLAIN_LOWERCASE_TEXT) {

            @Override
            protected Object doGetValue() {
                return persistenceName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                doSetPersistenceName((String) newValue);
            }

        };
        prop.setName("Nome de persistência");
        getProperties().add(prop);

    }

    @Override
    public void setName(String name) {
        super.setName(name);

        if ((persistenceName == null) || (persistenceName.isEmpty())) {
            setPersistenceName(name);
        }
    }

    @Override
    public String getPersistenceName() {
        return persistenceName;
    }

    @Override
    public void setPersistenceName(String persistenceName) {
        getProperties().getById("persistenceName").setValue(persistenceName);
    }

    private void doSetPersistenceName(String persistenceName) {
        // An empty or null value falls back to the lower-cased plain form of the current name, so
        // the persistence name cannot be cleared while a name exists.
        if ((persistenceName == null) || persistenceName.isEmpty()) {
            this.persistenceName = StringUtil.toPlainLowerCase(getName());
        } else {
            this.persistenceName = StringUtil.toPlainLowerCase(persistenceName);

            if ((getName() == null) || (getName().isEmpty())) {
                // The field is assigned before this call, so setName finds it filled and does not
                // call setPersistenceName again, which ends the back-and-forth.
                setName(this.persistenceName);
            }
        }
    }

}
