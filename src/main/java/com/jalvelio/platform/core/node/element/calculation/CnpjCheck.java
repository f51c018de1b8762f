/*
 * Declares a boolean calculation field configured with one reference: the id of a field of the
 * same element whose value is to be checked. The id is edited through an anonymous Property whose
 * setter also clears the cached field. getFieldToCheck resolves that id and caches the result only
 * while the node is optimized. The resolved field is the single entry in getNeededEntityFields,
 * and the element's own fields are offered as its candidate values.
 */
package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * A calculation to check if a value is a valid Brazilian Cnpj.
 */
@Deprecated
@ClassId("CnpjCheck")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Calculation_16x16.gif")
public final class CnpjCheck extends DerivedField {
    /**
     * Property id, also matched in getPossiblePropertyValues to pick the candidate list.
     */
    private static final String PROP_FIELD_TO_CHECK_ID = "fieldToCheckId";
    private String fieldToCheckId;
    /**
     * Resolved field, used only while optimized; reset by the property setter and by
     * initOptimized.
     */
    private ElementField cachedFieldToCheck;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property(PROP_FIELD_TO_CHECK_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return CnpjCheck.this.fieldToCheckId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                CnpjCheck.this.fieldToCheckId = (String) newValue;
                // Clearing the cache stops getFieldToCheck from returning the field resolved for
                // the previous id.
                CnpjCheck.this.cachedFieldToCheck = null;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return CnpjCheck.this.getFieldToCheck();
            }
        };
        prop.setName(CoreBundle.getString("CnpjCheck.PROP_FIELD_TO_CHECK_ID"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // Makes the next getFieldToCheck call resolve the id again after optimization is set up.
        cachedFieldToCheck = null;

        super.initOptimized();
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (propertyId.equals(PROP_FIELD_TO_CHECK_ID))
            return getPossibleFieldToCheckValues();
        else
            return super.getPossiblePropertyValues(propertyId);
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.BOOLEAN;
    }

    @Override
    public int getFieldSize() {
        return 0;
    }

    @Override
    public boolean isLeafField() {
        return true;
    }

    /**
     * If the lookup finds nothing the cache stays null, so an optimized node retries the lookup on
     * each call.
     */
    public ElementField getFieldToCheck() {
        if (isOptimized()) {
            if (cachedFieldToCheck == null) {
                cachedFieldToCheck = getElement().getFieldById(fieldToCheckId);
            }

            return cachedFieldToCheck;
        } else {
            return getElement().getFieldById(fieldToCheckId);
        }
    }

    public ListMap<ElementField> getPossibleFieldToCheckValues() {
        // use only sibling fields
        return getElement().getFields();
    }

    /**
     * Returns a one-entry read-only list holding the resolved field to check.
     */
    @Override
    public ListMap<ElementField> getNeededEntityFields() {
        ListMap<ElementField> neededFields = new ArrayListMap<>();

        neededFields.add(getFieldToCheck());

        return ListMaps.unmodifiableListMap(neededFields);
    }

    @Override
    public ListMap<ElementField> getChildFields() {
        return ListMaps.emptyListMap();
    }
}
