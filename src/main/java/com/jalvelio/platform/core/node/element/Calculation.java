/*
 * Base for computed element fields. These are never keys, and they carry an optional display
 * format and notes as properties with localized labels. Validation first runs the inherited
 * checks, then checks the display-format property through `FieldUtil`. The node is left invalid if
 * either check throws.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

public abstract class Calculation extends AbstractElementField implements ElementField, DocumentedNode {

    public static final String PROP_DISPLAY_FORMAT = "displayFormat";
    private String displayFormat;
    private String notes;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Display format
        prop = new Property(PROP_DISPLAY_FORMAT, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return displayFormat;
            }

            // Stores the text unchecked, and the format is checked only later in `validate`.
            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                displayFormat = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("Calculation.PROP_DISPLAY_FORMAT"));
        prop.setRequired(false);
        getProperties().add(prop);

        // Notas
        prop = new Property("notes", PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return notes;
            }

            @Override
            protected void doSetValue(Object newValue) {
                notes = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("DocumentedNode.PROP_NOTES"));
        prop.setRequired(false);
        getProperties().add(prop);

    }

    @Override
    public boolean isKey() {
        // Calculated fields are never key fields, whatever their configuration.
        return false;
    }

    @Override
    public String getDisplayFormat() {
        return displayFormat;
    }

    public void setDisplayFormat(String displayFormat) {
        getProperties().getById("displayFormat").setValue(displayFormat);
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public void setNotes(String notes) {
        getProperties().getById("notes").setValue(notes);
    }

    @Override
    public String getDescription() {
        // Combines the spec name with the field type in parentheses.
        return getSpec().getName() + " (" + getFieldType() + ")";
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // Cleared before the format check so that a thrown `InvalidNodeException` leaves the node
        // marked invalid. It is restored only after both checks pass.
        setValid(false);
        FieldUtil.validataDisplayFormat(this, getProperties().getById("displayFormat"));
        setValid(true);
    }

}
