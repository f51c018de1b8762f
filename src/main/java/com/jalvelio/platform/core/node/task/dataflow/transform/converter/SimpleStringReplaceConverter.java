package com.jalvelio.platform.core.node.task.dataflow.transform.converter;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Nó de dados que substitui, em campos string, um trecho definido por uma nova string.
 *
 */
@ClassId(value = "SimpleStringReplaceConverter")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/SimpleStringReplaceConverter_16x16.png",
        children = {
            @Child(classId = "StringConversionField", editable = false)
        })
@Deprecated
public final class SimpleStringReplaceConverter extends FieldConverter {

    /**
     * Identificador da propriedade <code>stringToReplace</code>
     */
    public final static String PROP_STRING_TO_REPLACE = "stringToReplace";
    /**
     * Identificador da propriedade <code>newString</code>
     */
    public final static String PROP_NEW_STRING = "newString";
    /**
     * String que deverá ser substituída
     */
    private String stringToReplace;
    /**
     * Nova string a ser inserida
     */
    private String newString;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        // string a ser substituida
        prop = new Property(PROP_STRING_TO_REPLACE, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return SimpleStringReplaceConverter.this.stringToReplace;
            }

            @Override
            protected void doSetValue(Object newValue) {
                SimpleStringReplaceConverter.this.stringToReplace = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("SimpleStringReplaceConverter.PROP_STRING_TO_REPLACE"));
        // Both texts start empty and are optional, so the node may be configured without a string
        // to replace. They are added after super's prefix and suffix properties.
        prop.setRequired(false);
        this.getProperties().add(prop);

        // string pelo qual ser substituido
        prop = new Property(PROP_NEW_STRING, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return SimpleStringReplaceConverter.this.newString;
            }

            @Override
            protected void doSetValue(Object newValue) {
                SimpleStringReplaceConverter.this.newString = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("SimpleStringReplaceConverter.PROP_NEW_STRING"));
        prop.setRequired(false);
        this.getProperties().add(prop);

    }

    /**
     * Retorna a string a ser substituida
     *
     * @return string a ser substituida
     */
    public String getStringToReplace() {
        return stringToReplace;
    }

    /**
     * Define a string a ser substituida
     *
     * @param stringToReplace string a ter seu valor substituído
     */
    public void setStringToReplace(String stringToReplace) {
        // Writes through the property so that direct calls and property edits share one path.
        this.getProperties().getById(PROP_STRING_TO_REPLACE).setValue(stringToReplace);
    }

    /**
     * Retorna a nova string que substituirá a string definida em <code>stringToReplace</code>.
     *
     * @return a nova string
     */
    public String getNewString() {
        return newString;
    }

    /**
     * Define a string que será utilizada para substituir a string definida em
     * <code>stringToReplace</code>
     *
     * @param newString a string a ser definida para substituição
     */
    public void setNewString(String newString) {
        // Writes through the property so that direct calls and property edits share one path.
        this.getProperties().getById(PROP_NEW_STRING).setValue(newString);
    }

    @Override
    public ConversionField getNewConversionField(Field field) {
        // A replacement keeps the string type, so the output is again a StringConversionField.
        StringConversionField conversionField = new StringConversionField();
        conversionField.setField(field);
        return conversionField;
    }

    @Override
    public ListMap<Field> getPossibleFieldsToConvert() {
        // Only STRING fields of the previous step are offered. None are offered when there is no
        // input step.
        if (!getInputSteps().isEmpty()) {
            // filtra os campos do nó anterior baseado no tipo (apenas string)
            return FieldUtil.getFieldsForTypes(getInputSteps().getFirst().getFields(),
                                               FieldType.STRING);
        } else {
            return ListMaps.emptyListMap();
        }
    }

}
