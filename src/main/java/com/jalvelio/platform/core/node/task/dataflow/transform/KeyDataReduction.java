/*
 * Holds the settings of a data step reduced by key: key field references, sort items and a maximum
 * count per key. Both field lookups delegate to the first input step, so the fields pass through
 * unchanged. The count lives behind a NUMBER property, so the setter and any property edit go
 * through the same parsing and minimum check. validate only requires that at least one key field
 * is selected.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Redução de dados por chave.
 */
@ClassId("KeyDataReduction")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/KeyDataReduction_16x16.png",
        children = {
                @Child(classId = "FieldReference", editable = true),
                @Child(classId = "SortItem", editable = false)
        }
)
public class KeyDataReduction extends DataStep {

    // Id under which the count property is registered in initProperties and later fetched by
    // setMaxDataCountByKey.
    public static final String PROP_MAX_DATA_COUNT_BY_KEY = "maxDataCountByKey";

    private int maxDataCountByKey;

    @ChildNode(FieldReference.class)
    private ListMap<FieldReference> keyFieldRefs;

    @ChildNode(SortItem.class)
    private ListMap<SortItem> reductionItems;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        // The anonymous property reads and writes the maxDataCountByKey field directly, so the
        // property and getMaxDataCountByKey see the same value.
        prop = new Property(PROP_MAX_DATA_COUNT_BY_KEY, PropertyType.NUMBER, 1) {
            @Override
            protected Object doGetValue() {
                return maxDataCountByKey;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The new value is parsed to an int and checked against the minimum of 1 before it
                // is stored. For example, 3 is stored, while 0 fails the minimum check before the
                // assignment.
                int intValue = PropertyValueUtil.parseIntValue(this, newValue);
                PropertyValueUtil.validateIntMinValue(this, intValue, 1);
                maxDataCountByKey = intValue;
            }
        };
        prop.setName(CoreBundle.getString("KeyDataReduction.PROP_MAX_DATA_COUNT_BY_KEY"));
        getProperties().add(prop);
    }

    /**
     * Devolve o número máximo de dados por chave.
     *
     * @return int &gt; 0
     */
    public int getMaxDataCountByKey() {
        return maxDataCountByKey;
    }

    /**
     * Define o número máximo de dados por chave.
     *
     * @param maxDataCountByKey int &gt; 0
     */
    public void setMaxDataCountByKey(int maxDataCountByKey) {
        // Goes through the registered property rather than assigning the field, so the same
        // parsing and minimum of 1 apply. This relies on initProperties having registered the
        // property first.
        getProperties().getById(PROP_MAX_DATA_COUNT_BY_KEY).setValue(maxDataCountByKey);
    }

    /**
     * Devolve a lista de referências para os campos que servem de chave.
     *
     * @return ListMap
     * @see FieldReference
     */
    public ListMap<FieldReference> getKeyFieldRefs() {
        return keyFieldRefs;
    }

    @Override
    public Field getFieldById(String fieldId) {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFieldById(fieldId);
        }
        return null;
    }

    @Override
    protected ListMap<Field> doGetFields() {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFields();
        } else {
            return ListMaps.emptyListMap();
        }
    }

    /**
     * Devolve a lista de ordenações de campos.
     *
     * @return ListMap
     * @see SortItem
     */
    public ListMap<SortItem> getSortItems() {
        return reductionItems;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node is marked invalid before checking, so the exception leaves it invalid. Only the
        // key field list is checked here, not the count or the sort items.
        setValid(false);

        if (keyFieldRefs.isEmpty()) {
             throw new InvalidNodeException(this,
                    CoreBundle.getString("KeyDataReduction.MESSAGE_VALIDATE_AT_LEAST_ONE_KEY_FIELD_MUST_BE_SELECTED")
            );
        }

        setValid(true);
    }
}
