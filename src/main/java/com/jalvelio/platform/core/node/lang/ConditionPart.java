/*
 * One comparison inside a condition: a primary part, a comparison operator and an optional
 * secondary part, and its result is always BOOLEAN. A constructor rebuilds a FilterCondition as
 * parts: a field or function for the primary side; a field, value, regex or wildcard for the
 * secondary side; and the mapped comparison, logic and grouping. Parts are stored as tagged
 * children, and the comparison operator is an enumeration property whose allowed values depend on
 * the primary part's result type. validate enforces which parts must exist and how they must
 * match, and upgradeChildNode adjusts old value parts that are compared against elapsed-interval
 * functions.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementa parte de uma expressão condicional.
 *
 *
 */
@ClassId("ConditionPart")
@NodeSpecification(
        children = {
            @Child(classId = "ValuePart", editable = true),
            @Child(classId = "FieldPart", editable = true),
            @Child(classId = "FunctionPart", editable = true),
            @Child(classId = "WildcardPart", editable = true),
            @Child(classId = "RegexPart", editable = true)
        }
)
public final class ConditionPart extends Part {

    /**
     * Tag do grupo de função calculada.
     */
    public static final String CHILD_GROUP_FUNCTIONS = "Funções";

    /**
     * Identificador (id) da propriedade: "Operador comparação".
     */
    public static final String PROP_COMPARIZON_OPERATOR = "comparizonOperator";

    // These tags tell the two Part children apart, since both are declared with the same type.
    private static final String TAG_PRIMARY_PART = "primaryPart";
    private static final String TAG_SECONDARY_PART = "secondaryPart";

    /**
     * Operador de comparação.
     */
    private Operator comparizonOperator;

    /**
     * Primeira parte da condição.
     */
    @ChildNode(value = Part.class, tag = TAG_PRIMARY_PART)
    @NoDefaultInstance
    private Part primaryPart;

    /**
     * Segunda parte da condição.
     */
    @ChildNode(value = Part.class, tag = TAG_SECONDARY_PART)
    @NoDefaultInstance
    private Part secondaryPart;

    /**
     * Construtor padrão.
     */
    public ConditionPart() {
    }

    /**
     * Converte FilterCondition em ConditionPart.
     *
     * @param filterCondition Condição em formato FilterCondition.
     */
    public ConditionPart(FilterCondition filterCondition) {
        super();
        try {

            // The condition keeps the filter's id, so references to the filter by id also match
            // this part.
            setId(filterCondition.getId());

            if (filterCondition.getFunction() != null) {
                FunctionPart functionPart = new FunctionPart();
                functionPart.setFunction(filterCondition.getFunction());

                // The function's single input points at the filter's field through the input
                // definition's "fieldId" property.
                InputDefinition inputDefinition = new InputDefinition();
                inputDefinition.getProperties().getById("fieldId").setValue(filterCondition.getFieldId());
                functionPart.getInputDefinitions().add(inputDefinition);

                setPrimaryPart(functionPart);
            } else {
                FieldPart fieldPart = new FieldPart();
                fieldPart.getProperties().getById(FieldPart.PROP_FIELD_ID).setValue(filterCondition.getFieldId());
                setPrimaryPart(fieldPart);
            }

            // Each filter operator maps to the comparison operator of the same name. An unlisted
            // operator throws, and that exception is wrapped at the end of the constructor.
            switch (filterCondition.getOperator()) {
                case EQUALS:
                    setComparizonOperator(Operator.EQUALS);
                    break;
                case GREATER_THAN:
                    setComparizonOperator(Operator.GREATER_THAN);
                    break;
                case GREATER_THAN_OR_EQUALS:
                    setComparizonOperator(Operator.GREATER_THAN_OR_EQUALS);
                    break;
                case LESS_THAN:
                    setComparizonOperator(Operator.LESS_THAN);
                    break;
                case LESS_THAN_OR_EQUALS:
                    setComparizonOperator(Operator.LESS_THAN_OR_EQUALS);
                    break;
                case NOT_EQUALS:
                    setComparizonOperator(Operator.NOT_EQUALS);
                    break;
                default:
                    throw new RuntimeException("Unsupported ConditionOperator: " + filterCondition.getOperator());
            }

            // Compared types other than the five listed leave the secondary part unset without an
            // error.
            switch (filterCondition.getComparedType()) {
                case FIELD:
                    FieldPart fieldPart = new FieldPart();
                    fieldPart.getProperties().getById(FieldPart.PROP_FIELD_ID).setValue(filterCondition.getComparedFieldId());
                    setSecondaryPart(fieldPart);
                    break;
                case VALUE:
                    ValuePart valuePart = new ValuePart();
                    valuePart.setFieldType(filterCondition.getComparedFieldType());
                    valuePart.setValue(filterCondition.getComparedValue());
                    setSecondaryPart(valuePart);
                    break;
                case NULL:
                    // A NULL comparison sets no secondary part. It turns EQUALS into IS_NULL and
                    // NOT_EQUALS into IS_NOT_NULL, overriding the operator set above, and any
                    // other operator is rejected.
                    if (filterCondition.getOperator() == FilterCondition.ConditionOperator.EQUALS) {
                        setComparizonOperator(Operator.IS_NULL);
                    } else if (filterCondition.getOperator() == FilterCondition.ConditionOperator.NOT_EQUALS) {
                        setComparizonOperator(Operator.IS_NOT_NULL);
                    } else {
                        throw new RuntimeException("Unsupported ComparedType '" + filterCondition.getComparedType() + "' for ConditionOperator '" + filterCondition.getOperator() + "'.");
                    }
                    break;
                case REGEX:
                    RegexPart regexPart = new RegexPart();
                    regexPart.setPattern(filterCondition.getComparedValue());
                    setSecondaryPart(regexPart);
                    break;
                case WILDCARD:
                    WildcardPart wildcardPart = new WildcardPart();
                    wildcardPart.setPattern(filterCondition.getComparedValue());
                    setSecondaryPart(wildcardPart);
                    break;
            }



            // The filter's AND/OR logic becomes this part's joining operator, which is separate
            // from the comparison operator.
            switch (filterCondition.getLogic()) {
                case AND:
                    setOperator(Operator.AND);
                    break;
                case OR:
                    setOperator(Operator.OR);
                    break;
                default:
                    throw new RuntimeException("Unsupported ConditionLogic: " + filterCondition.getLogic());
            }

            setStartGroup(filterCondition.getStartGroup());
            setEndGroup(filterCondition.getEndGroup());

        } catch (Exception ex) {
            // Every failure, including the RuntimeExceptions thrown above, reaches the caller
            // wrapped in a single RuntimeException with the original as its cause.
            throw new RuntimeException("Erro na conversão de FilterCondition para ConditionPart.", ex);
        }
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        //PROP_COMPARIZON_OPERATOR
        prop = new Property(PROP_COMPARIZON_OPERATOR, PropertyType.ENUMERATION, Operator.EQUALS) {

            @Override
            protected Object doGetValue() {
                return comparizonOperator;
            }

            @Override
            protected void doSetValue(Object newValue) {
                comparizonOperator = (Operator) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ConditionPart.PROP_COMPARIZON_OPERATOR"));
        getProperties().add(prop);
    }

    @Override
    public String getDescription() {
        // Missing parts become empty text. For example, a primary part "Age", operator
        // GREATER_THAN and a secondary part "18" give "Age " + the operator's text + " 18". With
        // no secondary part the result ends in a space.
        StringBuilder description = new StringBuilder();

        if (primaryPart != null) {
            description.append(primaryPart.getDescription());
        }

        description.append(" ");

        description.append(getComparizonOperator());

        description.append(" ");

        if (secondaryPart != null) {
            description.append(secondaryPart.getDescription());
        }

        return description.toString();
    }

    /**
     * Obtém a primeira parte da condição.
     *
     * @return Primeira parte da condição.
     */
    public Part getPrimaryPart() {
        return primaryPart;
    }

    /**
     * Define a primeira parte da condição.
     *
     * @param primaryPart Primeira parte da condição.
     */
    public void setPrimaryPart(Part primaryPart) {
        // A non-null part is tagged first and then added as a child. The field is not assigned
        // here. Passing null removes the current primary child and clears the field.
        if (primaryPart != null) {
            primaryPart.setTag(TAG_PRIMARY_PART);
            getChildren().add(primaryPart);
        } else {
            if (this.primaryPart != null) {
                getChildren().remove(this.primaryPart);
            }
            this.primaryPart = null;
        }
    }

    /**
     * Obtém a segunda parte da condição.
     *
     * @return Segunda parte da condição.
     */
    public Part getSecondaryPart() {
        return secondaryPart;
    }

    /**
     * Define a segunda parte da condição.
     *
     * @param secondaryPart Segunda parte da condição.
     */
    public void setSecondaryPart(Part secondaryPart) {
        // This mirrors setPrimaryPart, but uses the secondary tag.
        if (secondaryPart != null) {
            secondaryPart.setTag(TAG_SECONDARY_PART);
            getChildren().add(secondaryPart);
        } else {
            if (this.secondaryPart != null) {
                getChildren().remove(this.secondaryPart);
            }
            this.secondaryPart = null;
        }
    }

    /**
     * Obtém o operador de comparação.
     *
     * @return Operador de comparação.
     */
    public Operator getComparizonOperator() {
        return comparizonOperator;
    }

    /**
     * Define o operador de comparação.
     *
     * @param comparizonOperator Operador de comparação.
     */
    public void setComparizonOperator(Operator comparizonOperator) {
        getProperties().getById(PROP_COMPARIZON_OPERATOR).setValue(comparizonOperator);
    }

    /**
     * Obtém os possiveis operadores de comparação.
     *
     * @param primaryPartResultType Tipo de retorno da parte primária da condição.
     * @return Possiveis operadores de comparação.
     */
    public static List<Operator> getPossibleComparizonOperators(FieldType primaryPartResultType) {
        // The result always starts with NONE, EQUALS and NOT_EQUALS and always ends with IS_NULL
        // and IS_NOT_NULL. The four ordering operators go in between only for ordered types. For
        // example, STRING gives five operators and NUMBER gives nine.
        ArrayList<Operator> possibleValues = new ArrayList<Operator>();

        possibleValues.add(Operator.NONE);
        possibleValues.add(Operator.EQUALS);
        possibleValues.add(Operator.NOT_EQUALS);

        if (primaryPartResultType != null) {
            switch (primaryPartResultType) {
                case STRING:
                case BOOLEAN:
                case OBJECT:
                    break;
                case DATE_TIME:
                case NUMBER:
                case BIGINT:
                case SMALLINT:
                case UNDEFINED: {
                        possibleValues.add(Operator.GREATER_THAN);
                        possibleValues.add(Operator.GREATER_THAN_OR_EQUALS);
                        possibleValues.add(Operator.LESS_THAN);
                        possibleValues.add(Operator.LESS_THAN_OR_EQUALS);
                    }
                    break;
                // A FieldType not listed above makes this throw instead of quietly offering a
                // default set.
                default:
                    throw new RuntimeException("Unsupported FieldType: " + primaryPartResultType);
            }
        } else {
            // With no known primary type, all ordering operators are offered, the same as for
            // numeric types.
            possibleValues.add(Operator.GREATER_THAN);
            possibleValues.add(Operator.GREATER_THAN_OR_EQUALS);
            possibleValues.add(Operator.LESS_THAN);
            possibleValues.add(Operator.LESS_THAN_OR_EQUALS);
        }

        possibleValues.add(Operator.IS_NULL);
        possibleValues.add(Operator.IS_NOT_NULL);

        return possibleValues;
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (PROP_COMPARIZON_OPERATOR.equals(propertyId)) {
            // The choices shown for the comparison operator follow the current primary part.
            // Without a primary part, every operator is offered.
            return getPossibleComparizonOperators(primaryPart == null ? null : primaryPart.getResultType());
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    @Override
    public FieldType getResultType() {
        return FieldType.BOOLEAN;
    }

    @Override
    protected void getRequiredFields(ListMap<Field> requiredFields) {

        // Each side appends its own fields into the shared list, primary first and then secondary.
        if (primaryPart != null) {
            primaryPart.getRequiredFields(requiredFields);
        }

        if (secondaryPart != null) {
            secondaryPart.getRequiredFields(requiredFields);
        }
    }

    @Override
    public void validate() throws InvalidNodeException {
        // Unlike CalculatedField, the node is marked invalid before the superclass checks run.
        setValid(false);
        super.validate();

        if (getPrimaryPart() == null) {
            throw new InvalidNodeException(this, CoreBundle.getString("ConditionPart.MESSAGE_VALIDATE_PRIMARY_PART_MUST_BE_DEFINED"));
        }

        // Only IS_NULL and IS_NOT_NULL may leave out the secondary part.
        if (getSecondaryPart() == null && getComparizonOperator() != Operator.IS_NULL && getComparizonOperator() != Operator.IS_NOT_NULL) {
            throw new InvalidNodeException(this, CoreBundle.getString("ConditionPart.MESSAGE_VALIDATE_SECONDARY_PART_MUST_BE_DEFINED"));
        }

        if (getPrimaryPart() instanceof PatternPart && getSecondaryPart() instanceof PatternPart) {
            throw new InvalidNodeException(this, CoreBundle.getString("ConditionPart.MESSAGE_VALIDATE_BOTH_PARTS_CAN_NOT_BE_PATTERN_PART"));
        }

        // A literal value must have exactly the primary part's result type. The earlier primary
        // check guarantees getPrimaryPart is non-null here. For example, a NUMBER value compared
        // with a BIGINT field is rejected.
        if (getSecondaryPart() instanceof ValuePart && ((ValuePart) getSecondaryPart()).getResultType() != getPrimaryPart().getResultType()) {
            throw new InvalidNodeException(this, CoreBundle.getString("ConditionPart.MESSAGE_VALIDATE_VALUE_FIELD_IS_INCOMPATIBLE_WITH_COMPARED_FIELD_TYPE"));
        }

        setValid(true);
    }

    @Override
    protected Node upgradeChildNode(Node childNode) {
        if (childNode instanceof Part) {
            Part childPart = (Part) childNode;

            // A value part in the secondary slot that is compared against an
            // ElapsedIntervalFunction is forced to BIGINT before the superclass upgrade runs. This
            // only applies when the primary part has already been set.
            if (childPart.getTag().equals(TAG_SECONDARY_PART) && childPart instanceof ValuePart && getPrimaryPart() instanceof FunctionPart && ((FunctionPart) getPrimaryPart()).getFunction() instanceof ElapsedIntervalFunction) {
                ValuePart valuePart = (ValuePart) childPart;
                if (valuePart.getFieldType() != FieldType.BIGINT) {
                    valuePart.setFieldType(FieldType.BIGINT);
                }
            }
        }
        return super.upgradeChildNode(childNode);
    }
}
