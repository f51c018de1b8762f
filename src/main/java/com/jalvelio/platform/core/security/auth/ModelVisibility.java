/*
 * Records, for one model, whether its entities are restricted and which entity IDs are visible.
 * Each of the three Gson-exposed fields is backed by a Property in an ordered list, whose get and
 * set hooks read and write the field directly. This class's setters go through those properties
 * rather than assigning the fields. The visible IDs appear in the property as one
 * semicolon-separated text but are kept as a set. getId reports the model ID, so a visibility's
 * identity is its model.
 */
package com.jalvelio.platform.core.security.auth;

import com.google.gson.annotations.Expose;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@code ModelVisibility} keeps track of which entities of a model are visible.
 */
public class ModelVisibility extends AbstractNoListenerIdentifiable implements Serializable {

    public static final String PROP_MODEL_ID = "modelId";
    public static final String PROP_RESTRICT_ENTITIES = "restrictEntities";
    public static final String PROP_VISIBLE_ENTITY_IDS = "visibleEntityIds";

    @Expose private String modelId;
    @Expose private boolean restrictEntities;
    @Expose private Set<String> visibleEntityIds;

    /**
     * Built fresh by initProperties, which every constructor path reaches.
     */
    private ListMap<Property> properties;

    public ModelVisibility() {
        // The no-argument form passes an empty model ID as the model property's initial value.
        this("");
    }

    public ModelVisibility(String modelId) {
        initProperties(modelId);
    }

    /**
     * Adds the properties in a fixed order: model ID, restriction flag, then visible entity IDs.
     */
    private void initProperties(String initialModelId) {
        properties = new ArrayListMap<>();

        Property prop = null;

        prop = new Property(PROP_MODEL_ID, PropertyType.TEXT, initialModelId) {
            @Override
            protected Object doGetValue() {
                return ModelVisibility.this.modelId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                ModelVisibility.this.modelId = (String) newValue;
            }
        };
        prop.setEnabled(false);
        prop.setName("ID do Modelo");
        properties.add(prop);

        prop = new Property(PROP_RESTRICT_ENTITIES, PropertyType.FLAG, Boolean.FALSE) {
            @Override
            protected Object doGetValue() {
                return restrictEntities;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                restrictEntities = (boolean) newValue;
            }
        };
        prop.setName("Restrict Models");
        properties.add(prop);

        prop = new Property(PROP_VISIBLE_ENTITY_IDS, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                // Joins the set into one text. For example, IDs a and b give "a;b", in HashSet
                // iteration order, which is not sorted.
                StringBuilder ids = new StringBuilder();

                for (String id : visibleEntityIds) {
                    ids.append(id);
                    ids.append(";");
                }

                // Removes the trailing separator; an empty set gives an empty string.
                if (ids.length() > 0) ids.setLength(ids.length() -1);

                return ids.toString();
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                // Every set replaces the whole set with a new one, so earlier IDs are discarded
                // even when the new value is null or empty.
                visibleEntityIds = new HashSet<>();

                String stringValue = (String) newValue;

                if (stringValue == null || stringValue.isEmpty()) return;

                // String.split drops trailing empty strings, so "a;b;" yields a and b; repeated
                // IDs collapse into one entry in the set.
                String[] ids = stringValue.split(";");

                for (String id : ids) {
                    visibleEntityIds.add(id);
                }

            }
        };
        prop.setName("Visible Models");
        properties.add(prop);

    }

    @Override
    public String getId() {
        return getModelId();
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        // Writes through the model ID property rather than the field, so whatever
        // Property.setValue does applies to this change too.
        getProperties().getById(PROP_MODEL_ID).setValue(modelId);
    }

    public ListMap<Property> getProperties() {
        return properties;
    }

    public boolean isRestrictEntities() {
        return restrictEntities;
    }

    public void setRestrictModels(boolean restrictEntities) {
        // Sets restrictEntities through its property, the same way setModelId does.
        getProperties().getById(PROP_RESTRICT_ENTITIES).setValue(restrictEntities);
    }

    public Set<String> getVisibleEntityIds() {
        // Returns the live set. A set through the property installs a new set, so a reference
        // obtained earlier no longer reflects it.
        return visibleEntityIds;
    }
}
