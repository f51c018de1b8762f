/*
 * A node describing one filter condition. The left side is a field, optionally wrapped in a
 * function child. An operator follows. The right side is a literal value, another field
 * (optionally wrapped in its own function), a null test, a wildcard or a regex, and AND/OR logic
 * plus start/end group counts complete the row. Each setting lives in a private field exposed
 * through a Property built in initProperties, and the public setters go through those properties
 * so the cache-clearing doSetValue code runs. Fields are resolved by id through the parent
 * Filter's provider, cached only while optimized, and validate plus the static getPossible*
 * helpers keep the right side consistent with the chosen field, function, operator and compared
 * type.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every entry is in CHILD_GROUP_FUNCTIONS and marked editable. getPossibleFunctionSpecs and
 * getPossibleComparedFunctionSpecs read this group back through SpecRegistry, so a function class
 * listed here is offered on both sides of the condition.
 */
@ClassId("FilterCondition")
@NodeSpecification(
        children = {
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "UpperCaseFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "LowerCaseFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "ElapsedDaysFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "ElapsedHoursFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "ElapsedMinutesFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "YearFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "MonthFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "DayFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "HourFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "MinuteFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "SecondFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "DateFunction", editable = true),
                @Child(group = FilterCondition.CHILD_GROUP_FUNCTIONS, classId = "UnixToDateTimeFunction", editable = true),
        })
@Deprecated
public final class FilterCondition extends AbstractNode
{
    // Group key that links the @Child entries above to the SpecRegistry lookups further down.
    public static final String CHILD_GROUP_FUNCTIONS = "CHILD_GROUP_FUNCTIONS";

    // Ids under which initProperties registers each Property. The typed setters and
    // getPossiblePropertyValues look properties up by these same strings.
    public static final String PROP_FIELD_ID = "fieldId";
    public static final String PROP_COMPARED_TYPE = "comparedType";
    public static final String PROP_COMPARED_VALUE = "comparedValue";
    public static final String PROP_COMPARED_FIELD_ID = "comparedFieldId";
    public static final String PROP_LOGIC = "logic";
    public static final String PROP_START_GROUP = "startGroup";
    public static final String PROP_END_GROUP = "endGroup";
    public static final String PROP_OPERATOR = "operator";

    // Decides how the right side is read. toString returns a localized label from CoreBundle, so
    // use name() for a stable identifier. getName appends this label directly for NULL.
    @ClassId("ComparedType")
    @Deprecated
    public enum ComparedType
    {
        VALUE
                {
                    @Override
                    public String toString()
                    {
                        return CoreBundle.getString("FilterCondition.ComparedType.VALUE");
                    }
                },
        FIELD
                {
                    @Override
                    public String toString()
                    {
                        return CoreBundle.getString("FilterCondition.ComparedType.FIELD");
                    }
                },
        NULL
                {
                    @Override
                    public String toString()
                    {
                        return CoreBundle.getString("FilterCondition.ComparedType.NULL");
                    }
                },
        WILDCARD
                {
                    @Override
                    public String toString()
                    {
                        return CoreBundle.getString("FilterCondition.ComparedType.WILDCARD");
                    }
                },
        REGEX
                {
                    @Override
                    public String toString()
                    {
                        return CoreBundle.getString("FilterCondition.ComparedType.REGEX");
                    }
                },
    };

    // toString yields the comparison symbol, which getName writes between the two sides, for
    // example ">=" for GREATER_THAN_OR_EQUALS.
    @ClassId("ConditionOperator")
    @Deprecated
    public enum ConditionOperator
    {
        EQUALS
                {
                    @Override
                    public String toString()
                    {
                        return "=";
                    }
                },
        NOT_EQUALS
                {
                    @Override
                    public String toString()
                    {
                        return "<>";
                    }
                },
        GREATER_THAN
                {
                    @Override
                    public String toString()
                    {
                        return ">";
                    }
                },
        GREATER_THAN_OR_EQUALS
                {
                    @Override
                    public String toString()
                    {
                        return ">=";
                    }
                },
        LESS_THAN
                {
                    @Override
                    public String toString()
                    {
                        return "<";
                    }
                },
        LESS_THAN_OR_EQUALS
                {
                    @Override
                    public String toString()
                    {
                        return "<=";
                    }
                },
    };

    // toString returns a localized label from CoreBundle rather than the constant's name.
    @ClassId("ConditionLogic")
    public enum ConditionLogic
    {
        AND
                {
                    @Override
                    public String toString()
                    {
                        return CoreBundle.getString("FilterCondition.ConditionLogic.AND");
                    }
                },
        OR
                {
                    @Override
                    public String toString()
                    {
                        return CoreBundle.getString("FilterCondition.ConditionLogic.OR");
                    }
                },
    }

    // Built once from values(); the unmodifiable wrapper makes any attempt by a caller of
    // getPossibleLogics to add or remove throw UnsupportedOperationException.
    private static final List<ConditionLogic> possibleLogics = Collections.unmodifiableList(Arrays.asList(ConditionLogic.values()));

    // The same tags appear in the @ChildNode annotations on function and comparedFunction. The
    // setters stamp them on a Function before adding it as a child, which is what tells the two
    // children of the same class apart.
    private static final String TAG_FUNCTION = "function";
    private static final String TAG_COMPARED_FUNCTION = "comparedFunction";

    // Id of the left-hand field, resolved through fieldProvider. setField(null) stores an empty
    // string rather than null.
    private String fieldId;

    // When non-null, its result type replaces the field's own type in getFieldType and
    // getPossibleOperators. validate requires its first input to accept the field's type.
    @ChildNode(value = Function.class, tag = TAG_FUNCTION)
    @NoDefaultInstance
    private Function function;

    // Selects which of comparedValue, comparedFieldId and comparedFunction validate requires and
    // which it forbids.
    private ComparedType comparedType;

    private String comparedFieldId;

    // Raw text of the right side for VALUE, WILDCARD and REGEX. Its setter turns "true" into "1"
    // and "false" into "0".
    private String comparedValue;

    // Used only with ComparedType.FIELD; validate rejects it for every other compared type.
    @ChildNode(value = Function.class, tag = TAG_COMPARED_FUNCTION)
    @NoDefaultInstance
    private Function comparedFunction;

    private ConditionLogic logic;

    private ConditionOperator operator;

    // Group counts, stored as ints through NUMBER properties.
    private int startGroup;

    private int endGroup;

    // Filled lazily only while isOptimized() is true and reused afterwards. A null entry means not
    // yet resolved, so a lookup that yields null is repeated on every call. The field-id setters
    // clear the matching field cache, and initOptimized clears cachedField and cachedParsedValue.
    private Field cachedField;
    private Field cachedComparedField;
    private Object cachedParsedValue;

    // Delegates to the field provider of the parent Filter. Without a Filter parent, or when the
    // Filter has no provider, it returns an empty ListMap from getFields and null from
    // getFieldById, so callers of getFields never receive null.
    private class MyFieldProvider implements FieldProvider
    {
        public MyFieldProvider()
        {
        }

        @Override
        public ListMap<? extends Field> getFields()
        {
            // getFilter casts the parent, so the parent must be a Filter or null; any other parent
            // type makes the cast throw ClassCastException.
            Filter filter = getFilter();
            if (filter != null)
            {
                if (filter.getFieldProvider() != null) return filter.getFieldProvider().getFields();
                else return ListMaps.emptyListMap();
            }
            return ListMaps.emptyListMap();
        }

        @Override
        public Field getFieldById(String fieldId)
        {
            Filter filter = getFilter();
            if (filter != null)
            {
                if (filter.getFieldProvider() != null) return filter.getFieldProvider().getFieldById(fieldId);
                else return null;
            }
            return null;
        }
    };

    // One instance per condition. childNodeAdded also hands it to every Function child, so
    // functions resolve fields against the same Filter.
    private FieldProvider fieldProvider = new MyFieldProvider();

    // Each anonymous Property reads and writes one private field through doGetValue/doSetValue.
    // The order of the add calls is the order in which the properties appear in getProperties().
    @Override
    protected void initProperties()
    {
        super.initProperties();

        Property prop = null;

        // Computed, read-only display property: doGetValue returns getName() and doSetValue
        // ignores its input.
        prop = new Property("name", PropertyType.TEXT)
        {
            @Override
            protected Object doGetValue()
            {
                return getName();
            }

            @Override
            protected void doSetValue(Object newValue)
            {
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        // The label is a literal here, while the other properties take theirs from CoreBundle.
        prop.setName("Nome");
        getProperties().add(prop);

        prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "")
        {
            @Override
            protected Object doGetValue()
            {
                return fieldId;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                // Must be a String or null, since the cast throws ClassCastException otherwise.
                // Clearing cachedField makes the next getField resolve the new id while optimized.
                fieldId = (String) newValue;
                cachedField = null;
            }

            // Returns the resolved Field object rather than the id string, or null when the id
            // does not resolve or there is no Filter parent.
            @Override
            public Identifiable getIdentifiableValue()
            {
                return getField();
            }
        };
        prop.setName(CoreBundle.getString("FilterCondition.PROP_FIELD_ID"));
        getProperties().add(prop);

        prop = new Property(PROP_COMPARED_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "")
        {
            @Override
            protected Object doGetValue()
            {
                return comparedFieldId;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                // Clearing cachedComparedField makes getComparedField look up the new id on its
                // next call.
                comparedFieldId = (String) newValue;
                cachedComparedField = null;
            }

            // Resolves to the Field object, or null when comparedFieldId is unknown or the node
            // has no Filter.
            @Override
            public Identifiable getIdentifiableValue()
            {
                return getComparedField();
            }
        };
        prop.setName(CoreBundle.getString("FilterCondition.PROP_COMPARED_FIELD_ID"));
        prop.setRequired(false);
        getProperties().add(prop);

        prop = new Property(PROP_COMPARED_TYPE, PropertyType.ENUMERATION, ComparedType.VALUE)
        {
            @Override
            protected Object doGetValue()
            {
                return comparedType;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                // Must be a ComparedType or null, or the cast throws ClassCastException.
                comparedType = (ComparedType) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FilterCondition.PROP_COMPARED_TYPE"));
        getProperties().add(prop);

        prop = new Property(PROP_COMPARED_VALUE, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue()
            {
                return comparedValue;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                // Normalizes boolean words to digits before storing. For example,
                // setComparedValue("true") stores "1", "false" stores "0", and any other string,
                // including "True", is stored unchanged. Non-String values make the cast throw
                // ClassCastException.
                Object newComparedValue = newValue;
                if ((newComparedValue != null) && (newComparedValue.equals("true"))) newComparedValue = "1";
                if ((newComparedValue != null) && (newComparedValue.equals("false"))) newComparedValue = "0";
                comparedValue = (String) newComparedValue;
            }
        };
        prop.setName(CoreBundle.getString("FilterCondition.PROP_COMPARED_VALUE"));
        prop.setRequired(false);
        getProperties().add(prop);

        prop = new Property(PROP_LOGIC, PropertyType.ENUMERATION, ConditionLogic.AND)
        {
            @Override
            protected Object doGetValue()
            {
                return logic;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                // Must be a ConditionLogic or null, or the cast throws ClassCastException.
                logic = (ConditionLogic) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FilterCondition.PROP_LOGIC"));
        getProperties().add(prop);

        prop = new Property(PROP_START_GROUP, PropertyType.NUMBER, 0)
        {
            @Override
            protected Object doGetValue()
            {
                return startGroup;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                // Unboxing requires an Integer: null throws NullPointerException and any other
                // Number type throws ClassCastException. The same holds for endGroup.
                startGroup = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FilterCondition.PROP_START_GROUP"));
        getProperties().add(prop);

        prop = new Property(PROP_END_GROUP, PropertyType.NUMBER, 0)
        {
            @Override
            protected Object doGetValue()
            {
                return endGroup;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                endGroup = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("FilterCondition.PROP_END_GROUP"));
        getProperties().add(prop);

        prop = new Property(PROP_OPERATOR, PropertyType.ENUMERATION, ConditionOperator.EQUALS)
        {
            @Override
            protected Object doGetValue()
            {
                return operator;
            }

            @Override
            protected void doSetValue(Object newValue)
            {
                // Must be a ConditionOperator or null, or the cast throws ClassCastException.
                operator = (ConditionOperator)newValue;
            }
        };
        prop.setName(CoreBundle.getString("FilterCondition.PROP_OPERATOR"));
        getProperties().add(prop);
    }

    // Drops the cached left field and parsed value so that optimized mode resolves and parses them
    // afresh from the current ids and text.
    @Override
    protected void initOptimized()
    {
        super.initOptimized();
        cachedField = null;
        cachedParsedValue = null;
    }

    // Builds a readable summary of the condition. For example, a function named F on field A,
    // operator GREATER_THAN and compared type FIELD with field B and no compared function gives
    // "F( [A] ) > [B]". An unresolved field leaves its bracketed part out, and a null operator is
    // appended as "null" by StringBuilder.append(Object).
    @Override
    public String getName()
    {
        StringBuilder builder = new StringBuilder();

        if (getFunction() != null) {
            builder.append(getFunction().getName());
            builder.append("( ");
        }

        Field field = getField();
        if (field != null) {
            builder.append("[");
            builder.append(field.getName());
            builder.append("]");
        }

        if (getFunction() != null) {
            builder.append(" )");
        }

        builder.append(" ");
        builder.append(getOperator());

        // With a null compared type nothing follows the operator.
        if (getComparedType() != null) {
            builder.append(" ");

            switch (getComparedType()) {
                case VALUE:
                case WILDCARD:
                case REGEX:
                    // VALUE, WILDCARD and REGEX show the raw text in double quotes, for example
                    // operator EQUALS and value "x" end in = "x".
                    builder.append('"').append(getComparedValue().toString()).append('"');
                    break;
                case FIELD:
                    if (getComparedFunction() != null) {
                        builder.append(getComparedFunction().getName());
                        builder.append("( ");
                    }

                    if (getComparedField() != null) {
                        builder.append("[");
                        builder.append(getComparedField().getName());
                        builder.append("]");
                    }

                    if (getComparedFunction() != null) {
                        builder.append(" )");
                    }
                    break;
                case NULL:
                    // For NULL the localized label of the compared type is appended.
                    builder.append(getComparedType());
                    break;
                default:
                    throw new RuntimeException("Unsupported ComparedType: " + getComparedType());
            }
        }

        return builder.toString();
    }

    // Returns null while the node has no parent. getField and getComparedField then return null
    // whatever their ids hold.
    public Filter getFilter()
    {
        return (Filter) getParent();
    }

    public Function getFunction() {
        return function;
    }

    // A null argument removes the current function child, if any, and clears the field. A non-null
    // argument is tagged and added as a child without assigning this.function here, so getFunction
    // reports it once the child handling bound to TAG_FUNCTION fills the field. Adding it also
    // runs childNodeAdded, which gives it fieldProvider.
    public void setFunction(Function function) {
        if (function != null) {
            function.setTag(TAG_FUNCTION);
            getChildren().add(function);
        } else {
            if (this.function != null) getChildren().remove(this.function);
            this.function = null;
        }
    }

    public Function getComparedFunction() {
        return comparedFunction;
    }

    // Mirrors setFunction for the right side, using TAG_COMPARED_FUNCTION.
    public void setComparedFunction(Function comparedFunction) {
        if (comparedFunction != null) {
            comparedFunction.setTag(TAG_COMPARED_FUNCTION);
            getChildren().add(comparedFunction);
        } else {
            if (this.comparedFunction != null) getChildren().remove(this.comparedFunction);
            this.comparedFunction = null;
        }
    }

    // Resolves fieldId through the shared provider. While optimized the first lookup is cached in
    // cachedField; otherwise every call asks the provider again, so changes in the Filter's fields
    // show up immediately.
    public Field getField() {
        if (getFilter() != null) {
            if (isOptimized()) {
                if (cachedField == null) {
                    cachedField = fieldProvider.getFieldById(fieldId);
                }
                return cachedField;
            } else {
                return fieldProvider.getFieldById(fieldId);
            }
        }
        return null;
    }

    // Only the id is kept; a null field stores "" so the property holds an empty id.
    public void setField(Field field) {
        if (field != null) {
            setFieldId(field.getId());
        } else {
            setFieldId("");
        }
    }

    protected String getFieldId() {
        return fieldId;
    }

    // Goes through the property rather than assigning fieldId, so doSetValue runs and clears
    // cachedField.
    protected void setFieldId(String fieldId) {
        getProperties().getById(PROP_FIELD_ID).setValue(fieldId);
    }

    // Same resolution and caching as getField, but for comparedFieldId and cachedComparedField.
    public Field getComparedField() {
        if (getFilter() != null) {
            if (isOptimized()) {
                if (cachedComparedField == null) {
                    cachedComparedField = fieldProvider.getFieldById(comparedFieldId);
                }
                return cachedComparedField;
            } else {
                return fieldProvider.getFieldById(comparedFieldId);
            }
        }
        return null;
    }

    public void setComparedField(Field comparedField) {
        if (comparedField != null) {
            setComparedFieldId(comparedField.getId());
        } else {
            setComparedFieldId("");
        }
    }

    protected String getComparedFieldId() {
        return comparedFieldId;
    }

    // Routed through the property so cachedComparedField is cleared.
    protected void setComparedFieldId(String comparedFieldId) {
        getProperties().getById(PROP_COMPARED_FIELD_ID).setValue(comparedFieldId);
    }

    public String getComparedValue() {
        return comparedValue;
    }

    // Routed through the property so the "true"/"false" to "1"/"0" normalization applies.
    public void setComparedValue(String value) {
        getProperties().getById(PROP_COMPARED_VALUE).setValue(value);
    }

    public int getStartGroup() {
        return startGroup;
    }

    public int getEndGroup() {
        return endGroup;
    }

    public void setStartGroup(int startGroup) {
        getProperties().getById(PROP_START_GROUP).setValue(startGroup);
    }

    public void setEndGroup(int endGroup) {
        getProperties().getById(PROP_END_GROUP).setValue(endGroup);
    }

    public ConditionLogic getLogic()
    {
        return logic;
    }

    public void setLogic(ConditionLogic logic)
    {
        getProperties().getById(PROP_LOGIC).setValue(logic);
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    public void setOperator(ConditionOperator operator) {
        getProperties().getById(PROP_OPERATOR).setValue(operator);
    }

    public ComparedType getComparedType() {
        return comparedType;
    }

    public void setComparedType(ComparedType comparedType) {
        getProperties().getById(PROP_COMPARED_TYPE).setValue(comparedType);
    }

    // EQUALS and NOT_EQUALS are always offered. The four ordering operators are added only when
    // the effective type is date-time or numeric, and the function's result type wins over the
    // field's type. For example, a STRING field wrapped in a function returning NUMBER gets all
    // six. With a null field only the two equality operators come back and the function is
    // ignored.
    public static List<ConditionOperator> getPossibleOperators(Field field, Function function)
    {
        ArrayList<ConditionOperator> possibleValues = new ArrayList<>();
        possibleValues.add(ConditionOperator.EQUALS);
        possibleValues.add(ConditionOperator.NOT_EQUALS);

        if (field != null) {
            FieldType fieldType = function == null ? field.getFieldType() : function.getResultType();

            switch (fieldType) {
                case STRING:
                case BOOLEAN:
                case OBJECT:
                    // Do Nothing
                    break;
                case DATE_TIME:
                case NUMBER:
                case BIGINT:
                case SMALLINT:
                    possibleValues.add(ConditionOperator.GREATER_THAN);
                    possibleValues.add(ConditionOperator.GREATER_THAN_OR_EQUALS);
                    possibleValues.add(ConditionOperator.LESS_THAN);
                    possibleValues.add(ConditionOperator.LESS_THAN_OR_EQUALS);
                    break;
                default:
                    // Any type not listed, such as FieldType.UNDEFINED, ends here with a
                    // RuntimeException.
                    throw new RuntimeException("Tipo de campo não suportado por esta função: " + fieldType);
            }
        }

        return possibleValues;
    }

    // Specs of the editable children in CHILD_GROUP_FUNCTIONS, as declared by the @Child entries
    // on this class.
    public static ListMap<Spec> getPossibleFunctionSpecs() {
        return SpecRegistry.get(FilterCondition.class).getEditableChildSpecs(CHILD_GROUP_FUNCTIONS);
    }

    // Reads the same group as getPossibleFunctionSpecs, so both sides offer the same functions.
    public static ListMap<Spec> getPossibleComparedFunctionSpecs() {
        return SpecRegistry.get(FilterCondition.class).getEditableChildSpecs(CHILD_GROUP_FUNCTIONS);
    }

    // VALUE and FIELD are always offered. Unlike getPossibleOperators, a function's result type is
    // used here even when field is null. For example, operator EQUALS on a NUMBER field yields
    // VALUE, FIELD and NULL, the same operator on a STRING field adds WILDCARD and REGEX, and
    // GREATER_THAN yields only VALUE and FIELD.
    public static List<ComparedType> getPossibleComparedTypes(Field field, Function function,
            ConditionOperator operator)
    {
        FieldType fieldType = null;
        if (function != null) {
            fieldType = function.getResultType();
        } else if (field != null) {
            fieldType = field.getFieldType();
        }

        List<ComparedType> possibleComparedTypes = new ArrayList<ComparedType>();

        possibleComparedTypes.add(ComparedType.VALUE);
        possibleComparedTypes.add(ComparedType.FIELD);

        if (operator != null) {
            switch (operator) {
                case EQUALS:
                case NOT_EQUALS:
                    possibleComparedTypes.add(ComparedType.NULL);
                    if (fieldType == FieldType.STRING) {
                        possibleComparedTypes.add(ComparedType.WILDCARD);
                        possibleComparedTypes.add(ComparedType.REGEX);
                    }
                    break;
                case GREATER_THAN:
                case GREATER_THAN_OR_EQUALS:
                case LESS_THAN:
                case LESS_THAN_OR_EQUALS:
                    // Do nothing
                    break;
                default:
                    throw new RuntimeException("Unsupported ConditionOperator: " + operator);
            }
        } else {
            // With no operator chosen yet every compared type is offered, whatever the field type.
            possibleComparedTypes.add(ComparedType.NULL);
            possibleComparedTypes.add(ComparedType.WILDCARD);
            possibleComparedTypes.add(ComparedType.REGEX);
        }

        return possibleComparedTypes;
    }

    // Marks the node invalid first, so any exception thrown below leaves it invalid;
    // setValid(true) is reached only when every check passes.
    @Override
    public void validate() throws InvalidNodeException
    {
        super.validate();

        setValid(false);
        // Verifica separadamente se a função selecionada está vinculada ao tipo de valor do campo
        if (getFunction() != null) {
            // Requires getField() to resolve whenever a function is set. Only the function's first
            // input is checked against the field's type.
            if (!getFunction().getInputs().get(0).getValidTypes().contains(getField().getFieldType()))
                throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_SELECTED_FUNCION_NOT_COMPATIBLE_WITH_DEFINED_FIELD"));
        }

        // Rules per compared type: VALUE needs non-empty text that parses and no compared field or
        // function. WILDCARD and REGEX need non-empty text, which is not parsed, and no compared
        // field or function. FIELD needs a compared field, a compatible compared function if any,
        // and empty text. NULL needs all three right-side values empty.
        switch (getComparedType()) {
            case VALUE:
                if (getComparedValue() == null || getComparedValue().isEmpty()) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_VALUE_TO_BE_COMPARED_MUST_BE_DEFINED"));
                }

                // Validar parsed value
                try {
                    // Text that FieldUtil cannot parse for getFieldType() surfaces as an
                    // InvalidNodeException wrapping the cause. While optimized, this call also
                    // fills cachedParsedValue.
                    getParsedComparedValue();
                } catch (InvalidValueException ex) {
                    throw new InvalidNodeException(this, ex);
                }

                // Os demais campos devem estar vazios
                if (getComparedField() != null) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_FIELD_TO_BE_COMPARED_INCOMPATIBLE_WITH_COMPARISON_TYPE", getComparedType()));
                }
                if (getComparedFunction() != null) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_FUNCTION_TO_BE_COMPARED_INCOMPATIBLE_WITH_COMPARISON_TYPE", getComparedType()));
                }
                break;
            case WILDCARD:
            case REGEX:
                if (getComparedValue() == null || getComparedValue().isEmpty()) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_REGEXP_VALUE_TO_BE_COMPARED_MUST_BE_DEFINED"));
                }

                if (getComparedField() != null) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_FIELD_TO_BE_COMPARED_INCOMPATIBLE_WITH_COMPARISON_TYPE_3", getComparedType()));
                }
                if (getComparedFunction() != null) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_FUNCTION_TO_BE_COMPARED_INCOMPATIBLE_WITH_COMPARISON_TYPE_2", getComparedType()));
                }
                break;
            case FIELD:
                if (getComparedField() == null) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_FIELD_TO_BE_COMPARED_MUST_BE_DEFINED"));
                }

                if (getComparedFunction() != null) {
                    // Like the left side, only the compared function's first input is checked,
                    // here against the compared field's type.
                    if (!getComparedFunction().getInputs().get(0).getValidTypes().contains(getComparedField().getFieldType())) {
                        throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_FIELD_FUNCTION_TO_BE_COMPARED_NOT_COMPATIBLE_WITH_FIELD_TO_BE_COMPARED"));
                    }
                }

                // Text left over from another compared type makes a FIELD condition invalid; an
                // empty string is accepted like null.
                if (getComparedValue() != null && !getComparedValue().isEmpty()) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_VALUE_TO_BE_COMPARED_INCOMPATIBLE_WITH_COMPARISON_TYPE", getComparedType()));
                }
                break;
            case NULL:
                if (getComparedField() != null) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_FIELD_TO_BE_COMPARED_INCOMPATIBLE_WITH_COMPARISON_TYPE_2", getComparedType()));
                }

                if (getComparedFunction() != null) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_FIELD_TO_BE_COMPARED_INCOMPATIBLE_WITH_COMPARISON_TYPE_2", getComparedType()));
                }

                if (getComparedValue() != null && !getComparedValue().isEmpty()) {
                    throw new InvalidNodeException(this, CoreBundle.getString("FilterCondition.MESSAGE_VALIDATE_VALUE_TO_BE_COMPARED_INCOMPATIBLE_WITH_COMPARISON_TYPE_2", getComparedType()));
                }
                break;
            default:
                throw new RuntimeException("Unsupported ComparedType: " + getComparedType());
        }

        setValid(true);
    }

    // Parses comparedValue with the left side's effective type, which is the function's result
    // type when a function is set, or UNDEFINED when no field resolves. While optimized the result
    // is cached, but a null result is parsed again on each call.
    public Object getParsedComparedValue() throws InvalidValueException
    {
        if (isOptimized()) {
            if (cachedParsedValue == null) {
                cachedParsedValue = FieldUtil.parseFieldValue(getFieldType(), getComparedValue());
            }
            return cachedParsedValue;
        } else {
            return FieldUtil.parseFieldValue(getFieldType(), getComparedValue());
        }
    }

    // Returns the shared unmodifiable list of every ConditionLogic value.
    public static List<ConditionLogic> getPossibleLogics()
    {
        return possibleLogics;
    }

    // The operator and compared-type choices are computed from the current field, function and
    // operator, so the offered values narrow as those properties are set. Both field-id properties
    // list every field of the parent Filter.
    @Override
    public List getPossiblePropertyValues(String propertyId)
    {
        if (PROP_FIELD_ID.equals(propertyId)) return fieldProvider.getFields();
        else if (PROP_OPERATOR.equals(propertyId)) return getPossibleOperators(getField(), getFunction());
        else if (PROP_COMPARED_TYPE.equals(propertyId)) return getPossibleComparedTypes(getField(), getFunction(), getOperator());
        else if (PROP_COMPARED_FIELD_ID.equals(propertyId)) return fieldProvider.getFields();
        else if (PROP_LOGIC.equals(propertyId)) return FilterCondition.getPossibleLogics();
        else return super.getPossiblePropertyValues(propertyId);
    }

    // Translates a format property, a compType property and two operator values into this model.
    // Date-part formats become function children, and wildcard/regex formats and FIELD_FIELD set
    // comparedType. IS_NULL and IS_NOT_NULL become EQUALS or NOT_EQUALS with ComparedType.NULL.
    // Formats that need no change are accepted silently, and other values go to the superclass.
    @Override
    public void upgradeProperty(String propertyId, String propertyValue)
    {
        if ("format".equals(propertyId)) {
            if ("ConditionFormat.BOOLEAN".equals(propertyValue) ||
                    "ConditionFormat.STRING".equals(propertyValue) ||
                    "ConditionFormat.INTEGER".equals(propertyValue) ||
                    "ConditionFormat.NUMBER".equals(propertyValue)) {
                // Ok
            } else if ("ConditionFormat.DATE".equals(propertyValue)) {
                setFunction(new DateFunction());
            } else if ("ConditionFormat.DATE_TIME".equals(propertyValue) ||
                    "ConditionFormat.DATE_TIME_WITH_SECONDS".equals(propertyValue)) {
                // Ok
            } else if ("ConditionFormat.DATE_DAY".equals(propertyValue)) {
                setFunction(new DayFunction());
            } else if ("ConditionFormat.DATE_MONTH".equals(propertyValue)) {
                setFunction(new MonthFunction());
            } else if ("ConditionFormat.DATE_YEAR".equals(propertyValue)) {
                setFunction(new YearFunction());
            } else if ("ConditionFormat.DATE_HOUR".equals(propertyValue)) {
                setFunction(new HourFunction());
            } else if ("ConditionFormat.DATE_MINUTE".equals(propertyValue)) {
                setFunction(new MinuteFunction());
            } else if ("ConditionFormat.DATE_SECOND".equals(propertyValue)) {
                setFunction(new SecondFunction());
            } else if ("ConditionFormat.DATE_ELAPSED_DAYS".equals(propertyValue)) {
                setFunction(new ElapsedDaysFunction());
            } else if ("ConditionFormat.DATE_ELAPSED_HOURS".equals(propertyValue)) {
                setFunction(new ElapsedHoursFunction());
            } else if ("ConditionFormat.DATE_ELAPSED_MINUTES".equals(propertyValue)) {
                setFunction(new ElapsedMinutesFunction());
            } else if ("ConditionFormat.DATE_ELAPSED_SECONDS".equals(propertyValue)) {
                // The @Child list has no elapsed-seconds function, so this value is passed to the
                // superclass like an unknown one.
                super.upgradeProperty(propertyId, propertyValue);
            } else if ("ConditionFormat.STRING_WILDCARD".equals(propertyValue)) {
                // Assigns the field directly, bypassing the property; the same holds for the
                // REGEX, FIELD and NULL assignments below.
                comparedType = ComparedType.WILDCARD;
            } else if ("ConditionFormat.STRING_REGEX".equals(propertyValue)) {
                comparedType = ComparedType.REGEX;
            } else if ("ConditionFormat.ELEMENT".equals(propertyValue) ||
                    "ConditionFormat.UNKNOWN".equals(propertyValue)) {
                // Ok
            } else {
                super.upgradeProperty(propertyId, propertyValue);
            }

        } else if ("compType".equals(propertyId)) {
            // compType values other than FIELD_FIELD are accepted without any change and are not
            // passed to the superclass.
            if ("ConditionCompType.FIELD_FIELD".equals(propertyValue)) {
                comparedType = ComparedType.FIELD;
            }
        } else if ("operator".equals(propertyId)) {
            if ("ConditionOperator.IS_NULL".equals(propertyValue)) {
                this.operator = ConditionOperator.EQUALS;
                this.comparedType = ComparedType.NULL;
            } else if ("ConditionOperator.IS_NOT_NULL".equals(propertyValue)) {
                this.operator = ConditionOperator.NOT_EQUALS;
                this.comparedType = ComparedType.NULL;
            } else {
                super.upgradeProperty(propertyId, propertyValue);
            }
        } else {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }

    // Effective type of the left side: the function's result type when a function is set, else the
    // field's own type. It is UNDEFINED whenever the field does not resolve, even if a function is
    // present.
    public FieldType getFieldType()
    {
        Field field = getField();
        if (field != null) {
            if (function == null) {
                return field.getFieldType();
            } else {
                return function.getResultType();
            }
        }
        return FieldType.UNDEFINED;
    }

    // Same rule for the right side, using the compared field and compared function.
    public FieldType getComparedFieldType()
    {
        Field comparedField = getComparedField();
        if (comparedField != null) {
            if (comparedFunction == null) {
                return comparedField.getFieldType();
            } else {
                return comparedFunction.getResultType();
            }
        }
        return FieldType.UNDEFINED;
    }

    // Every Function child, whether added through the setters or otherwise, receives this
    // condition's provider before the superclass handles the addition, so it resolves fields
    // against the same parent Filter.
    @Override
    protected void childNodeAdded(Node childNode)
    {
        if (childNode instanceof Function) {
            ((Function)childNode).setFieldProvider(fieldProvider);
        }
        super.childNodeAdded(childNode);
    }
}
