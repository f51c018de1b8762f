/*
 * Groups input rows by a list of grouped fields and computes measures, an optional total count and
 * calculated fields, with one output level for each prefix of the grouped fields. Level 0 carries
 * no grouped fields, and level k carries the first k grouped fields followed by the measures, the
 * count field when enabled, and the calculated fields. Grouped fields and measures each resolve a
 * source field from upstream, and getRequiredInputFields collects those sources. Calculated
 * children get an inner provider that lets them reference the measures, the count field and each
 * other, but not the grouped fields. While the node is optimized the required-input list is cached
 * until initOptimized clears it.
 */
package com.jalvelio.platform.core.node.transformation;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldProviderNode;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.lang.CalculatedField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("GroupTransformation")
@NodeSpecification(children = {
    @Child(classId = "BasicField", editable = false),
    @Child(classId = "TotalCountField", editable = false),
    @Child(classId = "GroupedField", editable = true),
    @Child(classId = "Measure", editable = true),
    @Child(classId = "CalculatedField", editable = true)
})
public class GroupTransformation extends AbstractNode implements Transformation, FieldProviderNode {

    public static final String PROP_COUNT_FIELD_ENABLED = "countFieldEnabled";
    // Decides whether countField is part of the outputs; it is read and written through the
    // countFieldEnabled property, whose default is true.
    private boolean countFieldEnabled;
    @ChildNode(GroupedField.class)
    private ListMap<GroupedField> groupedFields;
    @ChildNode(Measure.class)
    private ListMap<Measure> measures;
    @ChildNode(TotalCountField.class)
    private TotalCountField countField;
    @ChildNode(CalculatedField.class)
    private ListMap<CalculatedField> calculatedFields;
    // Holds the result of getRequiredInputFields while the node is optimized; null means it has
    // not been computed yet.
    private ListMap<Field> cachedRequiredInputFields;

    /*
     * field providers ---------------------
     */
    private FieldProvider fieldProvider;

    // Resolves field references for calculated fields by looking in the measures first, then the
    // count field when enabled, then the calculated fields, so an id present in more than one list
    // resolves to the earliest; an id found nowhere yields whatever calculatedFields.getById
    // returns for a miss.
    private class CalculatedFieldFieldProvider implements FieldProvider {

        public CalculatedFieldFieldProvider() {
        }

        public Field getFieldById(String fieldId) {
            Field field;

            field = measures.getById(fieldId);
            if (field != null) {
                return field;
            }

            field = countField;
            if (countFieldEnabled && field.getId().equals(fieldId)) {
                return field;

            }

            field = calculatedFields.getById(fieldId);
            return field;
        }

        /**
         * Builds a fresh list on every call, in the same order as the lookup above, which is also
         * the tail order of getDataOutputFields.
         */
        @SuppressWarnings("unchecked")
        public ListMap<? extends Field> getFields() {
            ListMap<Field> fields = new ArrayListMap<Field>();
            fields.addAll(measures);
            if (countFieldEnabled) {
                fields.add(countField);
            }
            fields.addAll(calculatedFields);
            return fields;
        }
    }

    // One shared instance, handed to each calculated child by childNodeAdded; it reads this node's
    // lists and flag live, so later edits to measures or the count flag are seen without
    // reassigning it.
    private final CalculatedFieldFieldProvider calculatedFieldFieldProvider = new CalculatedFieldFieldProvider();

    @Override
    protected void initOptimized() {
        super.initOptimized();
        // Cleared so the next optimized call rebuilds it from the current grouped fields and
        // measures.
        cachedRequiredInputFields = null;
    }

    public ListMap<GroupedField> getGroupedFields() {
        return groupedFields;
    }

    public ListMap<Measure> getMeasures() {
        return measures;
    }

    public ListMap<CalculatedField> getCalculatedFields() {
        return calculatedFields;
    }

    @Override
    protected void initProperties() {

        super.initProperties();

        Property prop = null;

        //
        // countFieldEnabled -----------------------------------------------------
        //
        prop = new Property("countFieldEnabled", PropertyType.FLAG, Boolean.TRUE) {

            @Override
            protected Object doGetValue() {
                return countFieldEnabled;
            }

            @Override
            protected void doSetValue(Object newValue) {
                countFieldEnabled = (Boolean) newValue;
            }
        };
        prop.setName(CoreBundle.getString("GroupTransformation.PROP_COUNT_FIELD_ENABLED"));
        getProperties().add(prop);
    }

    public boolean isCountFieldEnabled() {
        return countFieldEnabled;
    }

    public void setCountFieldEnabled(boolean countFieldEnabled) {
        // Goes through the property rather than assigning the field, so the value takes the same
        // path as an edit of the property itself.
        getProperties().getById("countFieldEnabled").setValue(countFieldEnabled);
    }

    public TotalCountField getCountField() {
        return countField;
    }

    public ListMap<Field> getPossibleSourceFields() {
        return FieldProviderUtil.getClosestFields(this);
    }

    // Collects the source of every grouped field, then of every measure, in child order;
    // calculated fields add nothing, since their provider only exposes this node's own outputs.
    private ListMap<Field> doGetRequiredInputFields() {

        ListMap<Field> requiredFields = new ArrayListMap<Field>();

        for (GroupedField groupedField : groupedFields) {
            requiredFields.add(groupedField.getSourceField());
        }

        for (Measure measure : measures) {
            requiredFields.add(measure.getSourceField());
        }

        return requiredFields;
    }

    public ListMap<Field> getRequiredInputFields() {
        // In optimized mode the list is built once and reused; otherwise it is recomputed on every
        // call so it follows edits.
        if (isOptimized()) {
            if (cachedRequiredInputFields == null) {
                cachedRequiredInputFields = doGetRequiredInputFields();
            }
            return cachedRequiredInputFields;
        }

        return doGetRequiredInputFields();
    }

    // One level per number of leading grouped fields used, from none to all: with two grouped
    // fields the levels are 0, 1 and 2, so the count is 3.
    public int getLevelCount() {
        return 1 + groupedFields.size();
    }

    public int getFieldCount(int level) {

        if (level < 0) {
            throw new IllegalArgumentException("Level cannot be negative.");
        }
        // Valid levels run from 0 to getLevelCount() - 1; a negative level has already been
        // rejected with IllegalArgumentException.
        if (level >= getLevelCount()) {
            throw new IndexOutOfBoundsException("Invalid level value: " + level + " > " + (getLevelCount() - 1));
        }

        // Starts from level, since level k keeps the first k grouped fields. With 2 grouped
        // fields, 3 measures, 1 calculated field and the count enabled, level 1 gives 1 + 3 + 1 +
        // 1 = 6, the same size getDataOutputFields(1) returns.
        int fieldCount;

        //
        // the grouped fields corresponding to the level.
        // out of range level has been checked above.
        //
        fieldCount = level;

        fieldCount += measures.size();
        fieldCount += calculatedFields.size();
        if (countFieldEnabled) {
            fieldCount++;
        }

        return fieldCount;
    }

    // Each level is one data output, so an output index and a level number coincide.
    public int getDataOutputCount() {
        return getLevelCount();
    }

    // Unlike getFieldCount, the index is not range-checked here; it selects how many leading
    // grouped fields to include, followed by measures, the count field if enabled, and calculated
    // fields.
    public ListMap<Field> getDataOutputFields(int index) {

        ListMap<Field> fields = new ArrayListMap<Field>();
        for (int i = 0; i < index; i++) {
            GroupedField groupedField = groupedFields.get(i);
            fields.add(groupedField);
        }

        for (Measure measure : measures) {
            fields.add(measure);
        }

        if (countFieldEnabled) {
            fields.add(countField);
        }

        for (CalculatedField calculatedField : calculatedFields) {
            fields.add(calculatedField);
        }

        return fields;
    }

    // The default output is the most detailed level, the one holding every grouped field.
    public ListMap<Field> getDefaultDataOutputFields() {
        return getDataOutputFields(groupedFields.size());
    }

    // Searches the default output's members in the order grouped fields, measures, count field
    // (only when enabled), calculated fields, returning the first id match or the calculated-field
    // lookup's result when nothing earlier matches.
    public Field getDefaultDataOutputFieldById(String fieldId) {
        Field field;

        field = groupedFields.getById(fieldId);
        if (field != null) {
            return field;
        }

        field = measures.getById(fieldId);
        if (field != null) {
            return field;
        }

        field = countField;
        if (countFieldEnabled && field.getId().equals(fieldId)) {
            return field;

        }

        field = calculatedFields.getById(fieldId);
        return field;
    }

    /*
     * methods to implement FieldProviderNode interface ------------------
     */
    public FieldProvider getFieldProvider() {
        return fieldProvider;
    }

    public void setFieldProvider(FieldProvider fieldProvider) {
        this.fieldProvider = fieldProvider;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // Marked invalid before the check so that, if the exception is thrown, the node stays
        // invalid; it becomes valid only once the check passes.
        setValid(false);

        // The node must output at least one field: with the count disabled and no grouped fields,
        // measures or calculated fields there is nothing to produce.
        if (!isCountFieldEnabled() &&
            groupedFields.isEmpty() &&
            measures.isEmpty() &&
            calculatedFields.isEmpty()
            ) {
            throw new InvalidNodeException(this, CoreBundle.getString("GroupTransformation.MESSAGE_VALIDATE_AT_LEAST_ONE_FIELD_MUST_BE_DEFINED"));
        }

        setValid(true);
    }

    @Override
    protected Node upgradeChildNode(Node childNode) {

        // A child loaded as a plain BasicField is turned into a TotalCountField, while
        // CalculatedField children are excluded by the second test and keep their class; the id is
        // carried over so references to it still resolve.
        if (childNode instanceof BasicField && !(childNode instanceof CalculatedField)) {

            TotalCountField newTotalCountField = new TotalCountField();

            /*
             * Retains the node identifier.
             */
            newTotalCountField.setId(childNode.getId());
            return newTotalCountField;
        }

        return super.upgradeChildNode(childNode);
    }

    // Each calculated child gets the shared inner provider, so its field ids resolve among this
    // node's measures, count field and calculated fields.
    @Override
    protected void childNodeAdded(Node childNode) {

        /*
         * Configures the field provider of calculated fields.
         */
        if (childNode instanceof CalculatedField) {
            ((CalculatedField) childNode).setFieldProvider(calculatedFieldFieldProvider);
        }
        super.childNodeAdded(childNode);
    }
}
