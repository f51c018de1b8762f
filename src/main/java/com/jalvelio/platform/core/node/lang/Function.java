/*
 * Base node for functions: a subclass declares its inputs in initInputs and reports the type it
 * produces and the fields it references. The constructor fills the input list, the read-only
 * "name" property mirrors the spec name, and validation delegates to FieldProviderUtil, keeping
 * the node invalid until that check passes.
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
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.List;

/**
 * Função extrai ou transforma valores dos campos existentes.
 */
public abstract class Function extends AbstractTaggedNode implements FieldProviderNode, TaggedNode {

    public static final String SPEC_TAG_SINGLE_INPUT = "singleInput";

    private FieldProvider fieldProvider = null;
    /**
     * Initialized in the declaration so the list already exists when the constructor calls
     * initInputs; subclasses append to it through getInputs.
     */
    private List<Input> inputs = new ArrayList<Input>();

    public Function() {
        initInputs();
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return getName();
            }

            // Writes are ignored; the value always comes from getName, so the property is only
            // displayed.
            @Override
            protected void doSetValue(Object value) {
            }
        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        getProperties().add(prop);
    }

    @Override
    public String getName() {
        return getSpec().getName();
    }

    @Override
    public FieldProvider getFieldProvider() {
        return fieldProvider;
    }

    @Override
    public void setFieldProvider(FieldProvider fieldProvider) {
        this.fieldProvider = fieldProvider;
    }

    public List<Input> getInputs() {
        return inputs;
    }

    /**
     * Retorna o tipo de retorno da função.
     * 
     * @return o tipo de retorno da função.
     */
    public abstract FieldType getResultType();

    /**
     * Adds to the given map the fields this function itself references; FunctionPart calls it
     * before adding its input fields.
     */
    protected abstract void getRequiredFields(ListMap<Field> requiredFields);

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();

        // Cleared first so a failure in the field-provider check leaves the node invalid.
        setValid(false);

        FieldProviderUtil.validadeFieldProviderNode(this);

        setValid(true);
    }

    /**
     * Override this method to define the inputs of the actual function
     * 
     */
    protected void initInputs() {

    }
}
