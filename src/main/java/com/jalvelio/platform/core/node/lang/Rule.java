/*
 * Rule is an abstract multi-part expression whose parts are ConditionPart nodes, with a free-text
 * notes property added for documentation. When child nodes are upgraded, each FilterCondition is
 * wrapped in a new ConditionPart, and every other node passes through unchanged. The class also
 * supplies the messages used when there are no parts, or when a part that is not the last one
 * lacks an operator.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

public abstract class Rule extends MultipartExpression<ConditionPart> implements DocumentedNode {

    private String notes;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // The notes default to an empty string and are optional. The setter writes through this
        // property by its id.
        prop = new Property("notes", PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return Rule.this.notes;
            }

            @Override
            protected void doSetValue(Object newValue) {
                Rule.this.notes = (String) newValue;
            }
        };
        prop.setName("Notas");
        prop.setRequired(false);
        getProperties().add(prop);
    }

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public void setNotes(String notes) {
        getProperties().getById("notes").setValue(notes);
    }

    @Override
    protected Node upgradeChildNode(Node childNode) {
        // A FilterCondition child is replaced by a ConditionPart built from it, so the resulting
        // parts match the ConditionPart type parameter.
        if (childNode instanceof FilterCondition) {
            FilterCondition filterCondition = (FilterCondition) childNode;
            ConditionPart conditionPart = new ConditionPart(filterCondition);
            return conditionPart;
        }
        else {
            return childNode;
        }
    }

    @Override
    protected String getEmptyPartsInvalidNodeExceptionMsg() {
        // This message says at least one condition must be defined.
        return "Pelo menos uma condição deve ser definida.";
    }

    @Override
    protected String getMissingPartOperatorInvalidNodeExceptionMsg() {
        // This message says a condition that is not the last in the list must have an operation
        // defined.
        return "A condição deve ter uma operação definida pois ela não é a última da lista.";
    }

}
