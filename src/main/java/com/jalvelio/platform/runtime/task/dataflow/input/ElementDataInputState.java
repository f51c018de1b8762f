/*
 * Holds the last modification date of an element input step as a persisted text property holding
 * epoch milliseconds, where an empty string stands for no date. setLastModificationDate writes the
 * text form to the property rather than to the field, and the property's doSetValue parses it back
 * into the Date. On upgrade, a 'category' property is dropped and every other property goes to the
 * superclass.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.runtime.modelstate.LeafNodeState;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.Date;

public abstract class ElementDataInputState extends LeafNodeState implements StateItem
{
    public static final String PROP_LAST_MODIFICATION_DATE_MILLIS = "lastModificationDateMillis";

    /**
     * Null means no date is recorded, and filtered reads then load every record.
     */
    private Date lastModificationDate;

    @Override
    protected void initProperties()
    {
        super.initProperties();

        Property prop = null;

        prop =
                new Property(PROP_LAST_MODIFICATION_DATE_MILLIS, PropertyType.TEXT, "")
                {

                    @Override
                    protected Object doGetValue()
                    {
                        if(lastModificationDate != null)
                        {
                            // For example, a date 1500 ms after the epoch is stored as "1500".
                            return String.valueOf(lastModificationDate.getTime());
                        }
                        else
                        {
                            return "";
                        }
                    }

                    @Override
                    protected void doSetValue(Object newValue) throws InvalidPropertyValueException
                    {
                        // Any non-numeric text, such as "12a", raises
                        // InvalidPropertyValueException and leaves the previous date in place.
                        if(!(((String) newValue).isEmpty()))
                        {
                            try
                            {
                                lastModificationDate = new Date(Long.parseLong((String) newValue));
                            }
                            catch(NumberFormatException ex)
                            {
                                throw new InvalidPropertyValueException(this, newValue);
                            }
                        }
                        else
                        {
                            lastModificationDate = null;
                        }
                    }
                };

        getProperties().add(prop);
    }

    public Date getLastModificationDate()
    {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate)
    {
        if(lastModificationDate == null)
        {
            // Empty text maps back to a null date in doSetValue.
            getProperties().getById(PROP_LAST_MODIFICATION_DATE_MILLIS).setValue("");
        }
        else
        {
            getProperties().getById(PROP_LAST_MODIFICATION_DATE_MILLIS)
                    .setValue((new Long(lastModificationDate.getTime())).toString());
        }
    }

    @Override
    public void modelUpdated()
    {
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue)
    {
        // A 'category' property is dropped instead of being passed to the superclass.
        if("category".equals(propertyId))
        {
            // Ignora o parâmetro 'category'.
        }
        else
        {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }
}
