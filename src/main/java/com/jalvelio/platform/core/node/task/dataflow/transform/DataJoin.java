/*
 * Defines a dataflow step that joins two input steps, told apart by the PRIMARY or SECONDARY
 * qualifier on the link feeding this step, using child FieldPair nodes that each match a primary
 * field to a secondary field. Each FieldPair added as a child gets two field providers that read
 * fields from whichever inputs are linked at the time of the call. The output field list and id
 * lookup combine primary fields with the secondary fields not used in a pair, except under
 * NON_JOINED_ONLY, where only primary fields pass. Input lookups are cached only while the step is
 * optimized, and initOptimized clears that cache.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataLink;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Join (intersect two data flows by the specified pairs of fields)
 */
@ClassId("DataJoin")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DataJoin_16x16.png",
        children = @Child(classId = "FieldPair", editable = true)
)

public class DataJoin extends DataStep
{
    /**
     * Id under which initProperties registers the join type; setJoinType writes through the
     * property with this id.
     */
    public static final String PROP_JOIN_TYPE = "joinType";

    // Support input step qualifiers
    private static final List<Enum> possibleInputQualifiers;
    static {
        // Qualifiers a link into this step may carry, PRIMARY then SECONDARY; wrapped unmodifiable
        // because getPossibleInputQualifiers hands the list out directly.
        List<Enum> outputQualifiers = new ArrayList<>(2);

        outputQualifiers.add(DataJoinInputQualifier.PRIMARY);
        outputQualifiers.add(DataJoinInputQualifier.SECONDARY);

        possibleInputQualifiers = Collections.unmodifiableList(outputQualifiers);
    }

    private static List<JoinType> possibleJoinTypes;
    static {
        // Every JoinType constant, offered by getPossiblePropertyValues as the choices for the
        // joinType property.
        possibleJoinTypes = Collections.unmodifiableList(Arrays.asList(JoinType.values()));
    }

    /**
     * Backing value of the joinType property; the field methods read it to decide whether
     * secondary fields are exposed.
     */
    private JoinType joinType;

    /**
     * Pairs of primary and secondary fields to join on; each pair receives its field providers in
     * childNodeAdded.
     */
    @ChildNode(FieldPair.class)
    private ListMap<FieldPair> fieldPairs;

    /**
     * Resolves fields against the step currently linked as primary input, giving an empty list or
     * null when none is linked.
     */
    private class PrimaryFieldPairFieldProvider implements FieldProvider {
        @Override
        public ListMap<? extends Field> getFields() {
            DataStep primaryStep = getPrimaryInputStep();

            return primaryStep != null ? primaryStep.getFields() : ListMaps.emptyListMap();
        }

        @Override
        public Field getFieldById(String fieldId) {
            DataStep primaryStep = getPrimaryInputStep();
            if (primaryStep != null) {
                return primaryStep.getFieldById(fieldId);
            }
            else {
                return null;
            }
        }
    }

    /**
     * Counterpart of the primary provider for the step linked with the SECONDARY qualifier.
     */
    private class SecondaryFieldPairFieldProvider implements FieldProvider {
        @Override
        public ListMap<? extends Field> getFields() {
            DataStep secondaryStep = getSecondaryInputStep();

            return secondaryStep != null ? secondaryStep.getFields() : ListMaps.emptyListMap();
        }

        @Override
        public Field getFieldById(String fieldId) {
            DataStep secondaryStep = getSecondaryInputStep();
            if (secondaryStep != null) {
                return secondaryStep.getFieldById(fieldId);
            }
            else {
                return null;
            }
        }
    }

    /**
     * One provider instance of each kind is shared by every FieldPair child.
     */
    private final FieldProvider primaryFieldPairFieldProvider = new PrimaryFieldPairFieldProvider();
    private final FieldProvider secondaryFieldPairFieldProvider = new SecondaryFieldPairFieldProvider();

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // The property reads and writes the joinType field directly and is given
        // JoinType.ALL_PRIMARY as its default value.
        prop = new Property(PROP_JOIN_TYPE, PropertyType.ENUMERATION, JoinType.ALL_PRIMARY) {
            @Override
            protected Object doGetValue() {
                return joinType;
            }

            @Override
            protected void doSetValue(Object value) {
                joinType = (JoinType)value;
            }
        };
        prop.setName(CoreBundle.getString("DataJoin.PROP_JOIN_TYPE"));
        getProperties().add(prop);
    }

    /**
     * The primary input is searched first, so a primary field wins over a secondary field with the
     * same id. A secondary field is returned only when the join type is not NON_JOINED_ONLY and
     * the field is not the secondary side of any pair. Returns null when there are no inputs or
     * nothing matches.
     */
    @Override
    public Field getFieldById(String fieldId) {
        if (!getInputSteps().isEmpty()) {
            DataStep primaryInputStep = getPrimaryInputStep();
            if (primaryInputStep != null) {
                Field field = primaryInputStep.getFieldById(fieldId);
                if (field != null) {
                    return field;
                }
            }

            if (joinType != JoinType.NON_JOINED_ONLY) {
                DataStep secondaryInputStep = getSecondaryInputStep();
                if (secondaryInputStep != null) {
                    Field field = secondaryInputStep.getFieldById(fieldId);
                    if (field != null) {
                        // Check the field is not a joined field
                        boolean isJoinedField = false;
                        // Example: for a pair of primary field p and secondary field s, asking for
                        // s finds it in the secondary input, yet this loop marks it joined and the
                        // method returns null.
                        for (FieldPair fieldPair : fieldPairs) {
                             Field secondaryField = fieldPair.getSecondaryField();
                            if (secondaryField != null && secondaryField.getId().equals(field.getId())) {
                                isJoinedField = true;
                                break;
                            }
                        }

                        if (!isJoinedField) {
                            return field;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Under NON_JOINED_ONLY the output is the primary input's field list. Otherwise primary fields
     * come first, then secondary fields in their own order, minus those on the secondary side of a
     * pair. Example: primary {a, b}, secondary {c, d} and a pair (a, c) give a, b, d.
     */
    @Override
    protected ListMap<Field> doGetFields() {
        DataStep primaryInputStep = getPrimaryInputStep();

        if (joinType == JoinType.NON_JOINED_ONLY) {
            return primaryInputStep != null ? primaryInputStep.getFields() : ListMaps.<Field>emptyListMap();
        }
        else {
            ListMap<Field> fields = new ArrayListMap<>();

            if (primaryInputStep != null) {
                fields.addAll(primaryInputStep.getFields());
            }

            // Ids of secondary fields consumed by pairs; pairs whose secondary field is still
            // unset are skipped.
            Set<String> secondaryJoinFieldIds = new HashSet<>();
            for (FieldPair fieldJoin : fieldPairs) {
                Field secondaryField = fieldJoin.getSecondaryField();
                if (secondaryField != null) {
                    secondaryJoinFieldIds.add(secondaryField.getId());
                }
            }

            DataStep secondaryInputStep = getSecondaryInputStep();
            if (secondaryInputStep != null) {
                for (Field field : secondaryInputStep.getFields()) {
                    if (!secondaryJoinFieldIds.contains(field.getId())) {
                        fields.add(field);
                    }
                }
            }

            return fields;
        }
    }

    /**
     * Drops the cached inputs so that the next optimized lookup resolves them again from the
     * current links.
     */
    @Override
    protected void initOptimized() {
        super.initOptimized();

        cachedPrimaryInputStep = null;
        cachedSecondaryInputStep = null;
    }

    private DataStep cachedPrimaryInputStep;

    /**
     * In optimized mode the first non-null result is cached; a null result is not, so each call
     * rescans until a primary input is linked. Outside optimized mode every call rescans.
     */
    public DataStep getPrimaryInputStep() {
        if (isOptimized()) {
            if (cachedPrimaryInputStep == null)
                cachedPrimaryInputStep = doGetPrimaryInputStep();

            return cachedPrimaryInputStep;
        }
        else {
            return doGetPrimaryInputStep();
        }
    }

    /**
     * Returns the first input step whose link into this step carries the PRIMARY qualifier, or
     * null if none does.
     */
    private DataStep doGetPrimaryInputStep() {
        for (DataStep dataStep: getInputSteps()) {
            DataLink link = getDataFlow().getLink(dataStep, this);
            if (link != null && link.getTargetQualifier() == DataJoinInputQualifier.PRIMARY) {
                return dataStep;
            }
        }

        return null;
    }

    private DataStep cachedSecondaryInputStep;

    /**
     * Same caching rule as getPrimaryInputStep, applied to the SECONDARY input.
     */
    public DataStep getSecondaryInputStep() {
        if (isOptimized()) {
            if (cachedSecondaryInputStep == null)
                cachedSecondaryInputStep = doGetSecondaryInputStep();

            return cachedSecondaryInputStep;
        }
        else {
            return doGetSecondaryInputStep();
        }
    }

    private DataStep doGetSecondaryInputStep() {
        for (DataStep dataStep: getInputSteps()) {
            DataLink link = getDataFlow().getLink(dataStep, this);
            if (link != null && link.getTargetQualifier() == DataJoinInputQualifier.SECONDARY) {
                return dataStep;
            }
        }

        return null;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    /**
     * Goes through the registered property, whose doSetValue stores the value in joinType.
     */
    public void setJoinType(JoinType joinType) {
        getProperties().getById(PROP_JOIN_TYPE).setValue(joinType);
    }

    @Override
    public int getMaxInputSteps() {
        // One primary and one secondary input.
        return 2;
    }

    public ListMap<FieldPair> getFieldPairs() {
        return fieldPairs;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        if (PROP_JOIN_TYPE.equals(propertyId))
            return possibleJoinTypes;
        else
            return super.getPossiblePropertyValues(propertyId);
    }

    /**
     * Both inputs are checked before super.validate runs. The node is then marked invalid until at
     * least one pair exists and each pair joins two fields of the same field type; a thrown
     * exception leaves it invalid.
     */
    @Override
    public void validate() throws InvalidNodeException {
        if (getPrimaryInputStep() == null) {
            throw new InvalidNodeException(this, CoreBundle.getString("DataJoin.MESSAGE_VALIDATE_PRIMARY_INPUT_MISSING"));
        }

        if (getSecondaryInputStep() == null) {
            throw new InvalidNodeException(this, CoreBundle.getString("DataJoin.MESSAGE_VALIDATE_SECONDARY_INPUT_MISSING"));
        }

        super.validate();

        setValid(false);

        if (fieldPairs.isEmpty())
            throw new InvalidNodeException(this, CoreBundle.getString("DataJoin.MESSAGE_VALIDATE_AT_LEAST_A_PAIR_OF_FIELDS_MUST_BE_DEFINED"));

        // Check the data types of the pair fields

        for (FieldPair fieldPair : fieldPairs) {
            // Validate the pair fields types are matching
            if (fieldPair.getPrimaryField().getFieldType() != fieldPair.getSecondaryField().getFieldType()) {
                // The exception names the mismatched pair, not the join, as the invalid node.
                throw new InvalidNodeException(fieldPair, CoreBundle.getString("DataJoin.MESSAGE_VALIDATE_SECONDARY_PRIMARY_FIELD_TYPE_MISMATCH"));
            }
        }

        setValid(true);
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // Maps the boolean property loadOnlyJoinedData onto a join type: the string "true" gives
        // JOINED_ONLY and any other value gives ALL_PRIMARY.
        if ("loadOnlyJoinedData".equals(propertyId)) {
            if (propertyValue.equals("true"))
                joinType = JoinType.JOINED_ONLY;
            else
                joinType = JoinType.ALL_PRIMARY;
        }
        else {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }

    @Override
    public List<Enum> getPossibleInputQualifiers() {
        return possibleInputQualifiers;
    }

    @Override
    public Enum getNextDefaultInputQualifier() {
        // Proposes the qualifier for the next link: PRIMARY when there is no input; with one
        // input, SECONDARY if that input is linked as PRIMARY and PRIMARY otherwise; null once two
        // inputs exist.
        ListMap<DataStep> inputSteps = getInputSteps();
        if (inputSteps.size() == 0) {
            return DataJoinInputQualifier.PRIMARY;
        }
        else if (inputSteps.size() == 1) {
            DataLink link = getDataFlow().getLink(inputSteps.getFirst(), this);
            if (link != null && link.getTargetQualifier() == DataJoinInputQualifier.PRIMARY) {
                return DataJoinInputQualifier.SECONDARY;
            }
            else {
                return DataJoinInputQualifier.PRIMARY;
            }
        }
        else {
            return null;
        }
    }

    @Override
    protected void childNodeAdded(Node childNode) {
        // Each new pair is wired to the shared providers before the superclass handles the
        // addition, so its fields resolve against this join's inputs.
        if (childNode instanceof FieldPair) {
            FieldPair fieldPair = (FieldPair)childNode;
            fieldPair.setPrimaryFieldProvider(primaryFieldPairFieldProvider);
            fieldPair.setSecondaryFieldProvider(secondaryFieldPairFieldProvider);
        }

        super.childNodeAdded(childNode);
    }
}
