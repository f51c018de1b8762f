/*
 * Part is the abstract base for one piece of a multi-part expression node. It exposes a read-only
 * name plus group start, group end and operator as editable Property objects. Its public setters
 * write through those properties, while the getters read the backing fields. The operators offered
 * for editing depend on the subclass's getResultType. Required fields are collected by the
 * subclass into a fresh ListMap. While the node is optimized, that map is cached until
 * initOptimized clears it. validate checks the field provider first and then defers to the
 * superclass.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.AbstractTaggedNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldProviderNode;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.TaggedNode;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Part extends AbstractTaggedNode implements TaggedNode, FieldProviderNode {

    public static final String PROP_START_GROUP = "startGroup";

    public static final String PROP_END_GROUP = "endGroup";
    public static final String PROP_OPERATOR = "operator";

    /**
     * The operator lists are built once and shared by every Part. getPossibleOperatorsForFieldType
     * returns them as they are, so callers must treat the returned lists as read-only.
     */
    private static final List<Operator> numericOperators = new ArrayList<Operator>();
    private static final List<Operator> stringOperators;
    private static final List<Operator> noneOperatorSingleton;
    private static final List<Operator> booleanOperators;

    static {
        // NONE goes first in every list, so the no-operator choice is always listed first whatever
        // the field type.
        numericOperators.add(Operator.NONE);
        numericOperators.add(Operator.SUM);
        numericOperators.add(Operator.SUBTRACT);
        numericOperators.add(Operator.MULTIPLY);
        numericOperators.add(Operator.DIVIDE);
        stringOperators = new ArrayList<Operator>();
        stringOperators.add(Operator.NONE);
        stringOperators.add(Operator.SUM);
        noneOperatorSingleton = Collections.singletonList(Operator.NONE);
        booleanOperators = new ArrayList<>();
        booleanOperators.add(Operator.NONE);
        booleanOperators.add(Operator.AND);
        booleanOperators.add(Operator.OR);
    }

    private int startGroup;
    private int endGroup;
    private Operator operator;

    private FieldProvider fieldProvider = null;

    private ListMap<Field> cachedRequiredFields;

    @Override
    protected void initProperties() {
        super.initProperties();
        // A single variable is reused for each property, and each property must be added to
        // getProperties() before the variable is reassigned.
        Property prop = null;
        // The name property mirrors getName(), which returns getDescription(). doSetValue is
        // empty, so any write to it is discarded. It is also marked read-only and disabled.
        prop = new Property("name", PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return Part.this.getName();
            }
            @Override
            protected void doSetValue(Object newValue) {
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        getProperties().add(prop);
        // The group bounds are numeric properties that default to 0. doSetValue casts to Integer,
        // so any value set through the property must be an Integer.
        prop = new Property(PROP_START_GROUP, PropertyType.NUMBER, 0) {
            @Override
            protected Object doGetValue() {
                return Part.this.startGroup;
            }
            @Override
            protected void doSetValue(Object newValue) {
                Part.this.startGroup = (Integer) newValue;
            }
        };
        prop.setName("Início de Grupo");
        getProperties().add(prop);
        prop = new Property(PROP_END_GROUP, PropertyType.NUMBER, 0) {
            @Override
            protected Object doGetValue() {
                return Part.this.endGroup;
            }
            @Override
            protected void doSetValue(Object newValue) {
                Part.this.endGroup = (Integer) newValue;
            }
        };
        prop.setName("Final de Grupo");
        getProperties().add(prop);
        // The operator defaults to Operator.NONE and is not required. The values offered for it
        // come from getPossiblePropertyValues below.
        prop = new Property(PROP_OPERATOR, PropertyType.ENUMERATION, Operator.NONE) {
            @Override
            protected Object doGetValue() {
                return Part.this.operator;
            }
            @Override
            protected void doSetValue(Object newValue) {
                Part.this.operator = (Operator) newValue;
            }
        };
        prop.setName("Operador");
        prop.setRequired(false);
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        super.initOptimized();
        // Dropping the cache here makes the next optimized call to getRequiredFields rebuild the
        // map from the subclass's current state.
        cachedRequiredFields = null;
    }

    @Override
    public String getName() {
        return getDescription();
    }

    @Override
    public FieldProvider getFieldProvider() {
        return fieldProvider;
    }

    @Override
    public void setFieldProvider(FieldProvider fieldProvider) {
        this.fieldProvider = fieldProvider;
    }

    public int getStartGroup() {
        return startGroup;
    }

    public void setStartGroup(int startGroup) {
        // Writing through the property keeps these setters on the same path as property edits,
        // instead of assigning the field directly.
        getProperties().getById(PROP_START_GROUP).setValue(startGroup);
    }

    public int getEndGroup() {
        return endGroup;
    }

    public void setEndGroup(int endGroup) {
        getProperties().getById(PROP_END_GROUP).setValue(endGroup);
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        getProperties().getById(PROP_OPERATOR).setValue(operator);
    }

    /**
     * This sets the field directly without going through the operator property, so subclasses can
     * use it to seed an initial operator.
     */
    protected void initOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * This maps a result type to its allowed operators. For example, NUMBER yields the five
     * numeric operators, STRING yields NONE and SUM, and DATE_TIME yields only NONE. A null
     * fieldType fails in the enum switch with NullPointerException. Any type not listed throws
     * IllegalArgumentException.
     */
    public static List<Operator> getPossibleOperatorsForFieldType(FieldType fieldType) {
        List<Operator> possibleOperators = null;
        switch (fieldType) {
            case SMALLINT:
            case NUMBER:
            case BIGINT:
                possibleOperators = numericOperators;
                break;
            case STRING:
                possibleOperators = stringOperators;
                break;
            case BOOLEAN:
                possibleOperators = booleanOperators;
                break;
            case DATE_TIME:
            case OBJECT:
            case UNDEFINED:
                possibleOperators = noneOperatorSingleton;
                break;
            default:
                throw new IllegalArgumentException("Unsupported fieldType: " + fieldType);
        }
        return possibleOperators;
    }

    /**
     * The result depends on the concrete subclass's getResultType, so a part that returns STRING
     * only offers NONE and SUM.
     */
    public List<Operator> getPossibleOperators() {
        return getPossibleOperatorsForFieldType(getResultType());
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        // Only the operator property is restricted here, and every other id is delegated. A null
        // propertyId throws NullPointerException.
        if (propertyId.equals(PROP_OPERATOR)) {
            return getPossibleOperators();
        }
        else {
            return super.getPossiblePropertyValues(propertyId);
        }

    }

    @Override
    public void validate() throws InvalidNodeException {
        // The node is marked invalid before the field-provider check. If that check throws, the
        // node stays invalid, and super.validate runs only after the check passes.
        setValid(false);
        FieldProviderUtil.validadeFieldProviderNode(this);
        setValid(true);
        super.validate();
    }

    public ListMap<Field> getRequiredFields() {
        // When the node is optimized, the first call builds the map and later calls return that
        // same instance until initOptimized resets it. When it is not optimized, every call builds
        // a new map.
        if (isOptimized()) {
            if (cachedRequiredFields == null) {
                cachedRequiredFields = doGetRequiredFields();
            }
            return cachedRequiredFields;
        }
        else {
            return doGetRequiredFields();
        }
    }

    private ListMap<Field> doGetRequiredFields() {
        // A new ArrayListMap is created on each call, so the subclass always fills an empty map.
        ListMap<Field> requiredFields = new ArrayListMap<>();
        getRequiredFields(requiredFields);
        return requiredFields;
    }

    public abstract FieldType getResultType();

    @Override
    public abstract String getDescription();

    /**
     * Subclasses add the fields they need into the supplied map rather than returning a new one.
     */
    protected abstract void getRequiredFields(ListMap<Field> requiredFields);

}
