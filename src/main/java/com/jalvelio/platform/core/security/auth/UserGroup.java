/*
 * Describes a user group with an ID, a name, a role, a restrict-models flag and a list of
 * per-model visibilities. The ID, name, role and flag each have a Property in an ordered list;
 * setters go through those properties, while getters read the fields directly. validate checks the
 * one cross-field rule, isInRole tests the role against a set of roles, and upgradeProperty maps a
 * stored text value onto the role field. Equality and hashing rest on the ID alone.
 */
package com.jalvelio.platform.core.security.auth;

import com.google.gson.annotations.Expose;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.RandomGuid;

import java.io.Serializable;
import java.util.Objects;

public class UserGroup extends AbstractNoListenerIdentifiable implements Serializable {
    public static final String PROP_ID = "id";
    public static final String PROP_NAME = "name";
    public static final String PROP_ROLE = "role";
    public static final String PROP_RESTRICT_MODELS = "restrictModels";

    @Expose private String id;
    @Expose private String name;
    @Expose private UserRole role;
    @Expose private boolean restrictModels;
    @Expose private ListMap<ModelVisibility> modelVisibilities;

    private ListMap<Property> properties;

    public UserGroup() {
        // Each group built gets a new random GUID. Because equals and hashCode use only the ID,
        // separately built groups are unequal unless an ID is set.
        id = new RandomGuid().toString();
        // Visibilities start empty and have no Property; callers edit this list directly through
        // getModelVisibilities.
        modelVisibilities = new ArrayListMap<>();

        properties = new ArrayListMap<>();

        Property prop = null;

        // Unlike the other properties, no initial value is passed for the ID.
        prop = new Property(PROP_ID, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return UserGroup.this.id;
            }

            @Override
            protected void doSetValue(Object newValue) {
                UserGroup.this.id = (String) newValue;
            }
        };
        prop.setEnabled(false);
        prop.setName("ID");
        properties.add(prop);

        prop = new Property(PROP_NAME, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return UserGroup.this.name;
            }

            @Override
            protected void doSetValue(Object newValue) {
                UserGroup.this.name = (String) newValue;
            }
        };
        prop.setName("Nome");
        properties.add(prop);

        prop = new Property(PROP_ROLE, PropertyType.ENUMERATION, UserRole.WEB_EXPLORER) {
            @Override
            protected Object doGetValue() {
                return role;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                role = (UserRole) newValue;
            }
        };
        prop.setName("Role");
        properties.add(prop);

        prop = new Property(PROP_RESTRICT_MODELS, PropertyType.FLAG, Boolean.FALSE) {
            @Override
            protected Object doGetValue() {
                return restrictModels;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                restrictModels = (boolean) newValue;
            }
        };
        prop.setName("Restrict Models");
        properties.add(prop);

    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        getProperties().getById(PROP_ID).setValue(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        getProperties().getById(PROP_NAME).setValue(name);
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        getProperties().getById(PROP_ROLE).setValue(role);
    }

    public boolean isRestrictModels() {
        return restrictModels;
    }

    public void setRestrictModels(boolean restrictModels) {
        getProperties().getById(PROP_RESTRICT_MODELS).setValue(restrictModels);
    }

    public ListMap<ModelVisibility> getModelVisibilities() {
        return modelVisibilities;
    }

    public ListMap<Property> getProperties() {
        return properties;
    }

    /**
     * Maps a stored text value onto a typed field. Only the role property is recognized, and of
     * its values only "UserRole.READER" changes anything, becoming WEB_EXPLORER; any other role
     * text leaves the role unchanged.
     */
    public void upgradeProperty(String propertyId, String propertyValue) {
        if (propertyId.equals("role")) {
            if (propertyValue.equals("UserRole.READER")) {
                // Assigns the field directly, bypassing the role Property.
                this.role = UserRole.WEB_EXPLORER;

            }

        } else {
            // Any other property ID, such as "name", is rejected. A null ID fails earlier with
            // NullPointerException in equals.
            throw new RuntimeException("A propriedade com id '" + propertyId + "' não é válida.");
        }

    }

    public void validate() {
        // The only rule checked: an ADMIN group may not also have restrictModels set. Every other
        // combination passes without error.
        if (getRole() == UserRole.ADMIN && isRestrictModels()) {
            throw new IllegalStateException("Admin users cannot be in restrict models mode.");
        }

    }

    /**
     * Example: with role MODELER, isInRole(ADMIN, MODELER) is true and isInRole() with no
     * arguments is false. A null role matches a null argument.
     */
    public boolean isInRole(UserRole...roles) {
        boolean inRole = false;

        for (UserRole aRole : roles) {
            if (aRole == role) {
                inRole = true;
                break;
            }

        }

        return inRole;
    }

    @Override
    public String toString() {
        // Uses the name as the text form; the ID is not included.
        return getName();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Only the ID feeds the hash, matching equals. Changing a group's ID therefore changes its
        // hash while the group may already sit in a hash-based collection.
        hash = 59 * hash + Objects.hashCode(this.id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a UserGroup, even
        // with the same ID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UserGroup other = (UserGroup) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        return true;
    }

}
