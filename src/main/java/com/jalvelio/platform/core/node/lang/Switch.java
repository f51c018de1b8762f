/*
 * Expression node that yields either one of several case-rule values or a default value, kept as
 * child nodes: a list of CaseRule children and one default Value child that starts as a
 * CalculatedValue. validate checks each rule's value type against the default's type.
 * getResultType widens a numeric default type using the rules' types. doGetRequiredFields gathers
 * fields from the rules and then from the default. validate and getResultType both dereference
 * defaultValue without a null check, so it must be in place (see initDefaultChildren) before
 * either is called.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.DefaultInstance;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("Switch")
@NodeSpecification(
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Switch_16x16.png",children={
    @Child(classId="CalculatedValue",editable=false),
    @Child(classId="ConstantValue",editable=false),
    @Child(classId="CaseRule",editable=true)})
public class Switch extends AbstractExpression implements Value {
        
    // Case rules, walked in list order by validate, getResultType and doGetRequiredFields; with an
    // empty list, validate passes and the result type is simply the default's type.
    @ChildNode(CaseRule.class)
    private ListMap<CaseRule> caseRules;

    @ChildNode(Value.class)
    @DefaultInstance(CalculatedValue.class)
    private Value defaultValue;

    @Override
    protected void initDefaultChildren() {
        super.initDefaultChildren();
        // defaultValue is dereferenced right after the super call, so the default instance must
        // already exist by then or this throws NullPointerException; the display name comes from
        // the resource bundle.
        defaultValue.setName(CoreBundle.getString("Switch.defaultValue.name"));
    }
    
    public ListMap<CaseRule> getCaseRules() {
        return caseRules;
    }

    public Value getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Value defaultValue) {
        // Adds the given value to the children list rather than assigning the defaultValue field;
        // this method does not write the field itself.
        getChildren().add(defaultValue);
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // El tipo de valor de las reglas, si estas existen, debería ser compatible con el tipo del valor por defecto
        FieldType defaultValueResultType = defaultValue.getResultType();
        // Rules are checked in order and the first incompatible one throws, with that rule as the
        // failing node; the message gets the rule's type first, then the default's type.
        for (CaseRule caseRule : getCaseRules()) {
            FieldType caseRuleValueResultType = caseRule.getValueResultType();
            if (!ExpressionUtil.isFieldTypeCompatibleWith(defaultValueResultType,caseRuleValueResultType)) {
                throw new InvalidNodeException(caseRule,CoreBundle.getString("Switch.MESSAGE_VALIDATE_RULE_TYPE_NOT_COMPATIBLE_WITH_DEFAULT_TYPE_VALUE",caseRuleValueResultType,defaultValueResultType));
            }
        }        
    }

    @Override
    public FieldType getResultType() {

        // A non-numeric default decides the result alone and the rules' types are ignored.
        if (FieldUtil.isNumericType(defaultValue.getResultType())) {

            // El tipo de resultado será igual al tipo más significativo de cualquier expresión (reglas y valor por defecto) pero no menos si la expresión por defecto lo tiene
            FieldType mostSignificantType = defaultValue.getResultType();
            
            // NUMBER is the widest type here, so a NUMBER default ends the search at once.
            if (mostSignificantType == FieldType.NUMBER) return FieldType.NUMBER;
            
            // Example: a BIGINT default with rules of BIGINT and then NUMBER returns NUMBER as
            // soon as the NUMBER rule is reached. A numeric default narrower than BIGINT becomes
            // BIGINT once any rule is BIGINT. Rule types other than NUMBER and BIGINT leave the
            // current type as it is, so the result is never narrower than the default.
            for (CaseRule caseRule : getCaseRules()) {
                if (caseRule.getValueResultType() == FieldType.NUMBER) return FieldType.NUMBER;
                if (caseRule.getValueResultType() == FieldType.BIGINT) mostSignificantType = FieldType.BIGINT;
            }

            return mostSignificantType;            
        }
        else {
            return defaultValue.getResultType();
        }
    }
    
    @Override
    protected ListMap<? extends Field> doGetRequiredFields() {

        final ListMap<Field> requiredFields = new ArrayListMap<Field>();

        for (CaseRule caseRule : getCaseRules()) {            
            requiredFields.addAll(caseRule.getRequiredFields());
        }
        
        // Rules are added first and the default last; the null check still lets a switch with no
        // default report the rules' fields.
        if (getDefaultValue() != null) {
            requiredFields.addAll(getDefaultValue().getRequiredFields());
        }
        
        return requiredFields;
    }
    
}
