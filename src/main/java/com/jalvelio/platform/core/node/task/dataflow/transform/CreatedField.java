package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("CreatedField")
@NodeSpecification
public class CreatedField extends BasicField {

    public static String PROP_INITIAL_VALUE = "initialValue";

    private String initialValue;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property(PROP_INITIAL_VALUE, PropertyType.TEXT, "") {

            /**
             * Obtém o valor inicial desta propriedade.
             * @return o valor inicial desta propriedade
             */
            @Override
            protected Object doGetValue() {
                return initialValue;
            }

            /**
             * Define o valor inicial desta propriedade.
             * @param newValue contendo o novo valor
             */
            @Override
            protected void doSetValue(Object newValue) {
                // The direct cast accepts null. Null or empty both mean no initial value.
                initialValue = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("CreatedField.PROP_INITIAL_VALUE"));
        prop.setRequired(false);
        getProperties().add(prop);

    }

    /**
     * Recupera o valor inicial do campo criado.
     *
     * @return O valor inicial do campo criado.
     */
    public String getInitialValue() {
        return initialValue;
    }

    /**
     * Define o valor inicial do campo criado.
     *
     * @param initialValue Valor inicial para o campo criado.
     */
    public void setInitialValue(String initialValue) {
        getProperties().getById(PROP_INITIAL_VALUE).setValue(initialValue);
    }

    /**
     * Converte o valor inicial parametrizado no objeto no tipo esperado pelo
     * campo.
     *
     * @return O valor inicial convertido para o tipo do campo.
     * @throws InvalidValueException
     */
    public Object getParsedInitialValue() throws InvalidValueException {
        // A null or empty value returns null without parsing. Anything else is converted by
        // FieldUtil according to this field.
        if (initialValue != null && !initialValue.isEmpty()) {
            return FieldUtil.parseFieldValue(this, initialValue);
        }
        return null;
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // Marked invalid first, so a parse failure leaves the node invalid.
        setValid(false);

        // Validation works by parsing the initial value. Any exception, checked or not, is wrapped
        // in InvalidNodeException, so a value the field type cannot parse blocks the node.
        try {
            getParsedInitialValue();
        } catch (Exception ex) {
            throw new InvalidNodeException(this, ex);
        }

        setValid(true);
    }

}
