package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.DefaultInstance;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Implementa do case usado no SQL.
 * <p/>
 * Esta clase se comporta de maneira simular à regra WHEN(Rule) do case.
 *
 *
 */
@ClassId("CaseRule")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/CaseRule_16x16.gif",
        children = {
            @Child(classId = "ConditionPart", editable = true),
            @Child(classId = "FilterCondition", editable = false),
            @Child(classId = "CalculatedValue", editable = false),
            @Child(classId = "ConstantValue", editable = false)
        }
)
public class CaseRule extends Rule {

    /**
     * Valor retornado caso a condição seja verdadeira.
     */
    @ChildNode(Value.class)
    @DefaultInstance(CalculatedValue.class)
    private Value value;

    /**
     * Inicializa os filhos padrão e define o nome do valor.
     */
    @Override
    protected void initDefaultChildren() {
        // Base initialization must run first so that the default value child exists before it is
        // named; a null value would throw here.
        super.initDefaultChildren();
        value.setName(CoreBundle.getString("CaseRule.value.name"));
    }

    /**
     * Obtém o valor retornado caso a condição seja verdadeira.
     *
     * @return Valor retornado caso a condição seja verdadeira.
     */
    public Value getValue() {
        return value;
    }

    /**
     * Define o valor retornado caso a condição seja verdadeira.
     *
     * @param defaultValue Valor retornado caso a condição seja verdadeira.
     */
    public void setValue(Value defaultValue) {
        // Adds through the children list; the value field is not assigned on this path. The
        // parameter is the result of this WHEN, not a fallback.
        getChildren().add(defaultValue);
    }

    @Override
    public String getDescription() {
        String desc = "";
        // A ConstantValue shows its raw value and a CalculatedValue shows its description. Any
        // other Value type leaves the text empty.
        if (value instanceof ConstantValue) {
            desc = ((ConstantValue) value).getValue();
        } else if (value instanceof CalculatedValue) {
            desc = ((CalculatedValue) value).getDescription();
        }
        return CoreBundle.getString("CaseRule.description", desc);
    }

    /**
     * Obtém o tipo de retorno causo a condição seja verdadeira.
     *
     * @return Tipo de retorno causo a condição seja verdadeira.
     */
    public FieldType getValueResultType() {
        // Requires a value; a null value throws NullPointerException.
        return value.getResultType();
    }

    @Override
    protected ListMap<? extends Field> doGetRequiredFields() {
        // Casts the base result to a mutable ListMap of Field and appends the value's fields to
        // that list. A null value contributes nothing.
        ListMap<Field> requiredFields = (ListMap<Field>)super.doGetRequiredFields();

        if (getValue() != null) {
            requiredFields.addAll(getValue().getRequiredFields());
        }

        return requiredFields;
    }
}
