/*
 * An aggregate output column: it applies a GroupOperation to one upstream field referenced by id
 * and derives its name, type and persistence name from that field and the operation. The source is
 * resolved through FieldProviderUtil.getClosestFieldById and cached while optimized, as in
 * GroupedField. Source choices and validation work together: seven field types may be picked, but
 * validate then rejects operations that do not fit the chosen type. GroupTransformation lists
 * measures in every output level and adds their sources to its required inputs.
 */
package com.jalvelio.platform.core.node.transformation;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.FormatedField;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.StringUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ClassId("Measure")
@NodeSpecification(
    defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/Calculation_16x16.gif"
)
public class Measure extends AbstractNode implements FormatedField {

    public static String PROP_SOURCE_FIELD_ID = "sourceFieldId";
    public static final String PROP_GROUP_OPERATION = "groupOperation";
    /**
     * Operations offered to editors, in the order SUM, AVG, MAX, MIN, COUNT, with EXISTS left out;
     * the list is unmodifiable and shared by all instances.
     */
    private static final List<GroupOperation> possibleGroupOperations;

    static {

        List<GroupOperation> groupOperations = new ArrayList<GroupOperation>();

        groupOperations.add(GroupOperation.SUM);
        groupOperations.add(GroupOperation.AVG);
        groupOperations.add(GroupOperation.MAX);
        groupOperations.add(GroupOperation.MIN);
        groupOperations.add(GroupOperation.COUNT);

        possibleGroupOperations = Collections.unmodifiableList(groupOperations);
    }
    private String sourceFieldId;
    private GroupOperation groupOperation;
    /**
     * Resolved source field, used only in optimized mode and cleared by initOptimized; a null
     * result is looked up again on each call.
     */
    private Field cachedSourceField;

    @Override
    protected void initOptimized() {
        super.initOptimized();
        cachedSourceField = null;
    }

    @Override
    protected void initProperties() {

        super.initProperties();

        Property prop = null;

        //
        // name ------------------------------------------------------------
        //
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
            }
        };
        // The name is derived from the operation and source, so the property is shown but not
        // editable and its setter ignores any value.
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName(CoreBundle.getString("Measure.PROP_NAME"));
        getProperties().add(prop);

        //
        // sourceFieldId --------------------------------------------------------
        //
        prop = new Property(PROP_SOURCE_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return sourceFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sourceFieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return getSourceField();
            }
        };
        prop.setName(CoreBundle.getString("Measure.PROP_SOURCE_FIELD_ID"));
        getProperties().add(prop);

        //
        // groupOperation -------------------------------------------------
        //
        prop = new Property(PROP_GROUP_OPERATION, PropertyType.ENUMERATION, GroupOperation.SUM) {

            @Override
            protected Object doGetValue() {
                return groupOperation;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The cast admits only GroupOperation values or null; the property's default is
                // SUM.
                groupOperation = (GroupOperation) newValue;
            }
        };
        prop.setName(CoreBundle.getString("Measure.PROP_GROUP_OPERATION"));
        getProperties().add(prop);
    }

    /**
     * The aggregation operation used to combine the data used as input
     * in this node (sourceField).
     *
     * @return the groupOperation
     */
    public GroupOperation getGroupOperation() {
        return groupOperation;
    }

    /**
     * @param groupOperation the groupOperation to set
     */
    public void setGroupOperation(GroupOperation groupOperation) {
        // Routes through the property so the change passes through property handling like any
        // other edit.
        getProperties().getById(PROP_GROUP_OPERATION).setValue(groupOperation);
    }

    protected String getSourceFieldId() {
        return sourceFieldId;
    }

    protected void setSourceFieldId(String fieldId) {
        getProperties().getById(PROP_SOURCE_FIELD_ID).setValue(fieldId);
    }

    public Field getSourceField() {

        if (isOptimized()) {
            if (cachedSourceField == null) {
                cachedSourceField = doGetSourceField();
            }
            return cachedSourceField;
        }

        return doGetSourceField();
    }

    private Field doGetSourceField() {
        return FieldProviderUtil.getClosestFieldById(this, sourceFieldId);
    }

    public void setSourceField(Field sourceField) {
        if (sourceField != null) {
            setSourceFieldId(sourceField.getId());
        } else {
            setSourceFieldId("");
        }
    }

    @Override
    public String getName() {

        // Placeholder kept when the source does not resolve; it is a fixed string, not a bundle
        // lookup. With a source the name is the operation label wrapping the source name, so a
        // label X over a source named price gives X(price).
        String name = "<inv\u00e1lido>";
        Field sourceField = getSourceField();

        if (sourceField != null) {
            name = groupOperation.toString() + "(" + sourceField.getName() + ")";
        }

        return name;
    }

    @Override
    public FieldType getFieldType() {
        Field sourceField = getSourceField();

        if (sourceField != null) {
            // SUM, MAX and MIN keep the source's type, AVG always gives NUMBER and COUNT gives
            // BIGINT; any other operation, such as EXISTS, or a missing source gives UNDEFINED.
            if (groupOperation.equals(GroupOperation.SUM) ||
                groupOperation.equals(GroupOperation.MAX) ||
                groupOperation.equals(GroupOperation.MIN)) {
                return sourceField.getFieldType();
            } else if (groupOperation.equals(GroupOperation.AVG)) {
                return FieldType.NUMBER;
            } else if (groupOperation.equals(GroupOperation.COUNT)) {
                return FieldType.BIGINT;
            }
        }

        return FieldType.UNDEFINED;
    }

    /*
     * methods to implement Field interface ----------------
     */
    public void setPersistenceName(String persistenceName) {
        throw new UnsupportedOperationException("Not supported.");
    }

    public String getPersistenceName() {
        Field sourceField = getSourceField();
        if (sourceField != null) {
            // Built from the operation's localized label, so the result depends on the bundle
            // text: the label goes through StringUtil.toPlainLowerCase and is joined to the
            // source's persistence name with an underscore.
            return StringUtil.toPlainLowerCase(groupOperation.toString()) + "_" + sourceField.getPersistenceName();
        }
        return CoreBundle.getString("Measure.InvalidPersistenceName");
    }

    public ListMap<Field> getPossibleSourceFields() {
        // Starts from the fields closest to this node and keeps only the seven listed types;
        // fields of any other type cannot be chosen as a source.
        ListMap<Field> allFields = FieldProviderUtil.getClosestFields(this);
        return FieldUtil.getFieldsForTypes(allFields,
            FieldType.BIGINT,
            FieldType.BOOLEAN,
            FieldType.DATE_TIME,
            FieldType.NUMBER,
            FieldType.SMALLINT,
            FieldType.OBJECT,
            FieldType.STRING
        );
    }

    public List getPossibleGroupOperations() {
        return possibleGroupOperations;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        if (propertyId.equals(PROP_SOURCE_FIELD_ID)) {
            return getPossibleSourceFields();
        }
        if (propertyId.equals(PROP_GROUP_OPERATION)) {
            return getPossibleGroupOperations();
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    public String getDisplayFormat() {
        Field sourceField = getSourceField();
        // Unresolved sources and sources without a display format give an empty format.
        if (sourceField != null && sourceField instanceof FormatedField) {
        	return (((FormatedField) sourceField).getDisplayFormat());
        }
        return "";
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // Marked invalid before the check so a thrown exception leaves the node invalid.
        setValid(false);

        /*
         * Validates that the operation is supported for the source field type.
         */
        Field sourceField = getSourceField();

        // A missing source is not reported here; only a resolved source whose type rejects the
        // operation fails, with the operation and the type passed into the message.
        if (sourceField != null && !isValidGroupOperationForFieldType(sourceField.getFieldType())) {
            throw new InvalidNodeException(this, CoreBundle.getString("Measure.MESSAGE_VALIDATE_OPERATION_NOT_SUPPORTED_FOR_THIS_FIELD_TYPE", groupOperation, sourceField.getFieldType()));
        }

        setValid(true);
    }

    /**
     * Returns false when DATE_TIME is paired with SUM, AVG or EXISTS, and when STRING or OBJECT is
     * paired with anything but COUNT; every other type accepts every operation. A STRING source
     * with SUM fails, with COUNT passes.
     */
    private boolean isValidGroupOperationForFieldType(FieldType fieldType) {

        if (fieldType.equals(FieldType.DATE_TIME)) {
            if (!(groupOperation.equals(GroupOperation.MAX) ||
                groupOperation.equals(GroupOperation.MIN) ||
                groupOperation.equals(GroupOperation.COUNT))) {
                return false;
            }
        }

        if (fieldType.equals(FieldType.STRING) || fieldType.equals(FieldType.OBJECT)) {
            if (groupOperation.equals(GroupOperation.COUNT)) {

                /*
                 * only count is allowed for strings and objects.
                 */
            } else {
                return false;
            }
        }

        return true;
    }
}
