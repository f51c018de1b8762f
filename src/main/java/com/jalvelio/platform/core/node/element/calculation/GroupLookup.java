/*
 * A lookup calculation that aggregates the source fields of its GroupLookupSource children with
 * one group operation. The operation is held in a property and drives the result field type, the
 * source fields a user may pick, whether a source field is enabled or required, and the default
 * value. In optimized mode the derived field type is computed once and kept until initOptimized
 * clears it. Required fields per source are the base Lookup set plus the source's group field.
 */
package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.transformation.GroupOperation;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@ClassId("GroupLookup")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Calculation_16x16.gif",
        children = {
            @Child(classId = "GroupLookupSource", editable = true),
        })
public final class GroupLookup extends Lookup {

    public static final String PROP_GROUP_OPERATION = "groupOperation";

    // Shared zero returned as the default for COUNT and for a SUM whose type resolves to BIGINT.
    private static Long DEFAULT_LONG_VALUE = Long.valueOf("0");
    private static Double DEFAULT_DOUBLE_VALUE = Double.valueOf("0");

    // Holds every GroupOperation constant as the choices for the groupOperation property; it is
    // unmodifiable because the one static list is handed to every caller.
    private static final List<GroupOperation> possibleGroupOperations = Collections.unmodifiableList(Arrays.asList(GroupOperation.values()));

    // Read directly by the switches below, so it must be non-null before doGetFieldType,
    // getPossibleSourceFieldsForSource or getParsedDefaultValue run; the property is declared with
    // COUNT as its default.
    private GroupOperation groupOperation;

    // Only filled and read while isOptimized() is true.
    private FieldType cachedFieldType;

    @Override
    protected void initOptimized() {
        // The cache is dropped before the superclass runs, so that the field type is derived again
        // from the current operation and sources.
        cachedFieldType = null;
        super.initOptimized();
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        // Insere a nova propriedade na posição do campo pré-definido "displayFormat".
        int addIndex = getProperties().indexOf(getProperties().getById("displayFormat"));
        // The property is built here and then inserted at addIndex, which moves displayFormat one
        // place later, so the operation is listed just before it.
        Property prop = null;

        // groupOperation
        prop = new Property(PROP_GROUP_OPERATION, PropertyType.ENUMERATION, GroupOperation.COUNT) {
            @Override
            protected Object doGetValue() {
                return groupOperation;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The cast expects a GroupOperation; any other value type fails with
                // ClassCastException.
                groupOperation = (GroupOperation) newValue;
            }
        };
        prop.setName(CoreBundle.getString("GroupLookup.PROP_GROUP_OPERATION"));
        getProperties().add(addIndex, prop);
    }

    public GroupOperation getGroupOperation() {
        return groupOperation;
    }

    // Writes through the property rather than the field, so whatever the Property class does on
    // setValue applies to programmatic changes as well.
    public void setGroupOperation(GroupOperation groupOperation) {
        getProperties().getById(PROP_GROUP_OPERATION).setValue(groupOperation);
    }

    @Override
    public FieldType getFieldType() {
        // When optimized, the first call stores the result and later calls return it unchanged;
        // otherwise the type is recomputed on every call.
        if (isOptimized()) {
            if (cachedFieldType == null) {
                cachedFieldType = doGetFieldType();
            }
            return cachedFieldType;
        }
        return doGetFieldType();
    }

    // AVG, COUNT and EXISTS have a fixed result type; SUM, MAX and MIN depend on the types of the
    // sources' fields, and sources without a field are skipped.
    private FieldType doGetFieldType() {
        switch (groupOperation) {
            case AVG:
                return FieldType.NUMBER; // Obrigatoriamente NUMBER.
            case COUNT:
                return FieldType.BIGINT; // Obrigatoriamente BIGINT.
            case EXISTS:
                return FieldType.BOOLEAN; // Obrigatoriamente BOOLEAN.            
            case SUM:
                // A single NUMBER source is enough to make the sum NUMBER: for sources BIGINT then
                // NUMBER the loop returns NUMBER at the second one. With no sources, or with none
                // of type NUMBER, the result is BIGINT.
                for (LookupSource source : getSources()) {
                    ElementField sourceField = source.getSourceField();
                    if (sourceField != null && sourceField.getFieldType() == FieldType.NUMBER) {
                        // Considerar NUMBER se houver ao menos uma fonte NUMBER.
                        return FieldType.NUMBER;
                    }
                }
                return FieldType.BIGINT; // Considerar BIGINT quando nenhuma fonte NUMBER existir.
            case MAX:
            case MIN:
                // Sources are read in order, and the first one whose field is BOOLEAN, DATE_TIME
                // or NUMBER decides at once. Otherwise BIGINT beats SMALLINT: SMALLINT then BIGINT
                // gives BIGINT, while SMALLINT then NUMBER returns NUMBER at the second source.
                // Other field types are ignored.
                boolean hasBigint = false;
                boolean hasSmallint = false;
                for (LookupSource source : getSources()) {
                    ElementField sourceField = source.getSourceField();
                    if (sourceField != null) {
                        if (sourceField.getFieldType() == FieldType.BOOLEAN) {
                            return FieldType.BOOLEAN;
                        } else if (sourceField.getFieldType() == FieldType.DATE_TIME) {
                            return FieldType.DATE_TIME;
                        } else if (sourceField.getFieldType() == FieldType.NUMBER) {
                            return FieldType.NUMBER;
                        } else if (sourceField.getFieldType() == FieldType.BIGINT) {
                            hasBigint = true;
                        } else if (sourceField.getFieldType() == FieldType.SMALLINT) {
                            hasSmallint = true;
                        }
                    }
                }
                if (hasBigint) {
                    return FieldType.BIGINT; // Considerar BIGINT quando houver ao menos uma fonte BIGINT.
                } else if (hasSmallint) {
                    return FieldType.SMALLINT; // Considerar SMALLINT quando as fontes possuem apenas SMALLINT.
                }
                return FieldType.UNDEFINED; // Considerar UNDEFINED quando nenhuma fonte possuir campo de tipo suportado.
            default:
                // Reached by any operation not handled above.
                throw new RuntimeException("Unsupported GroupOperation: " + groupOperation);
        }
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (propertyId.equals(PROP_GROUP_OPERATION)) {
            return getPossibleGroupOperations();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    // Returns the shared unmodifiable list, so callers cannot add or remove operations.
    public List getPossibleGroupOperations() {
        return possibleGroupOperations;
    }

    @Override
    public boolean isLeafField() {
        // The result is a single value with no sub-fields, which is consistent with getChildFields
        // returning an empty map.
        return true;
    }

    @Override
    public int getFieldSize() {
        return 0;
    }

    @Override
    public boolean isLookupSourceFieldEnabled() {
        // EXISTS takes no source field, which matches getPossibleSourceFieldsForSource offering it
        // no candidates.
        return (groupOperation != GroupOperation.EXISTS);
    }

    @Override
    public boolean isLookupSourceFieldRequired() {
        // COUNT and EXISTS can work without a source field; every other operation needs one.
        return ((groupOperation != GroupOperation.EXISTS) && (groupOperation != GroupOperation.COUNT));
    }

    public boolean isLookupSourceGrouped() {
        // Only the first source is checked, and the cast requires it to be a GroupLookupSource. If
        // getFirst yields null the result is false.
        GroupLookupSource firstSource = (GroupLookupSource) getSources().getFirst();
        if (firstSource != null) {
            return (firstSource.getSourceGroupField() != null);
        } else {
            return false;
        }
    }

    @Override
    public ListMap<ElementField> getChildFields() {
        return ListMaps.emptyListMap();
    }

    @Override
    public ListMap<ElementField> getPossibleSourceFieldsForSource(LookupSource source) {
        // The candidates are all fields of the source entity except the link field and its
        // descendants, then filtered by operation. A missing entity or link field gives an empty
        // map.
        Entity sourceEntity = source.getSourceEntity();
        LinkField linkField = source.getLinkField();
        if ((sourceEntity != null) && (linkField != null)) {
            ListMap<ElementField> fields = FieldUtil.getFieldsExcludingFieldAndDescendents(sourceEntity.getFields(Element.FieldScope.ALL), linkField);
            switch (this.groupOperation) {
                case AVG:
                case SUM:
                    // AVG and SUM accept numeric or boolean fields.
                    return ListMaps.unmodifiableListMap(FieldUtil.getFieldsForTypes(fields, FieldUtil.getNumericOrBooleanFieldTypes()));
                case COUNT:
                    // COUNT accepts any field whose type is not UNDEFINED.
                    return ListMaps.unmodifiableListMap(FieldUtil.getFieldsExcludingTypes(fields, FieldType.UNDEFINED));
                case EXISTS:
                    return ListMaps.emptyListMap();
                case MAX:
                case MIN:
                    // These are the same five types that doGetFieldType maps to a MAX or MIN
                    // result.
                    return ListMaps.unmodifiableListMap(FieldUtil.getFieldsForTypes(fields, 
                            FieldType.BIGINT, FieldType.BOOLEAN, FieldType.NUMBER, FieldType.SMALLINT, FieldType.DATE_TIME));
                default:
                    throw new RuntimeException("Unsupported GroupOperation: " + groupOperation);
            }
        } else {
            return ListMaps.emptyListMap();
        }

    }

    @Override
    public LookupSource getNewSource() {
        return new GroupLookupSource();
    }

    @Override
    public ListMap<ElementField> getRequiredFieldsForSource(LookupSource source) {
        ListMap<ElementField> neededFields = super.getRequiredFieldsForSource(source);
        // The cast requires every source passed here to be a GroupLookupSource. The group field is
        // added after the base fields only when one is resolved.
        GroupLookupSource numericLookupSource = (GroupLookupSource) source;
        if (numericLookupSource.getSourceGroupField() != null) {
            neededFields.add(numericLookupSource.getSourceGroupField());
        }
        return neededFields;
    }

    @Override
    public String getDescription() {
        // For example, a spec named Total with SUM over a NUMBER source gives "Total - SUM
        // (NUMBER)". Calling getFieldType here fills the cache when optimized.
        return getSpec().getName() + " - " + groupOperation + " (" + getFieldType() + ")";
    }

    @Override
    public Object getParsedDefaultValue() {
        // COUNT defaults to 0L and EXISTS to false. SUM returns a zero boxed to match its resolved
        // type, 0.0 for NUMBER and 0L for BIGINT. AVG, MAX and MIN have no default and return
        // null.
        switch (groupOperation) {
            case COUNT:
                return DEFAULT_LONG_VALUE;
            case EXISTS:
                return java.lang.Boolean.FALSE;
            case SUM:
                FieldType fieldType = getFieldType();
                if (fieldType != null) {
                    if (fieldType.equals(FieldType.NUMBER)) {
                        return DEFAULT_DOUBLE_VALUE;
                    } else if (fieldType.equals(FieldType.BIGINT)) {
                        return DEFAULT_LONG_VALUE;
                    }
                }
                return null;
            default:
                return null;
        }
    }

}
