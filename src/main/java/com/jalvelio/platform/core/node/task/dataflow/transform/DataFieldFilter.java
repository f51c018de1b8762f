package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Condition node of a DataFilter. Its name always follows the parent node's name.
 */
@ClassId("DataFieldFilter")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Filter_16x16.gif",
        children = {
                @Child(classId = "ConditionPart", editable = true),
                @Child(classId = "FilterCondition", editable = false)
        }
)

public class DataFieldFilter extends Filter {

    /**
     * Inicia a especificação de propriedades do nó.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Nesta implementação, o nome não pode ser alterado.
        // O nome do filtro é sempre o nome do nó pai.
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return DataFieldFilter.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                // Ignora a alteração do nome do nó.
            }
        };
        prop.setReadOnly(true);
        getProperties().add(prop);
    }

    /**
     * Retorna o nome do filtro, que é o nome do nó pai.
     *
     * @return o nome do filtro
     */
    @Override
    public String getName() {
        // Assumes a parent is set; a null parent makes this throw NullPointerException.
        return getParent().getName();
    }

}
