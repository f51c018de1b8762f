package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.ReadOnlyPropertyException;
import com.jalvelio.platform.util.StringUtil;

/**
 * Classe base para campos que possuem apenas um nome.
 */
@Deprecated
public abstract class AbstractSingleNamedField extends AbstractNode implements Field {

    /**
     * Inicia a especificação de propriedades do nó.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Read-only, disabled property that always mirrors the name-derived persistence name.
        prop = new Property("persistenceName", PropertyType.PLAIN_LOWERCASE_TEXT) {

            @Override
            protected Object doGetValue() {
                return getPersistenceName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Ignora alterações, nome de persistência sempre é derivado do nome principal.
            }
        };
        prop.setName("Nome de persist\u00eancia");
        prop.setReadOnly(true);
        prop.setEnabled(false);
        getProperties().add(prop);
    }

    /**
     * Retorna um apelido para ser utilizado no momento da persistência do campo, por exemplo, como
     * nome de coluna em tabelas.
     *
     * @return O apelido para o campo.
     */
    @Override
    public String getPersistenceName() {
        // Recomputed from the current name on every call, so renaming the field changes it.
        return StringUtil.toPlainLowerCase(getName());
    }
    
    @Override
    public void setPersistenceName(String newVal) throws ReadOnlyPropertyException {
        // The stored value never changes through this path, because doSetValue discards every
        // write.
        getProperties().getById("persistenceName").setValue(newVal);
    }    
}
