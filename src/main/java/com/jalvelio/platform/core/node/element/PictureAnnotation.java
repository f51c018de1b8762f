/*
 * Defines a user-editable annotation field of a picture, with a data type, a size used for text
 * values and a display format, each stored behind a Property built in initProperties. Setting the
 * type through its property also toggles the size property: it is enabled for STRING, and
 * otherwise disabled and reset to 0. The size property enforces a minimum of 1 only when the type
 * is STRING, so the order in which type and size are set decides what is accepted. The annotation
 * is always a leaf with no parent field and no children, never a key, and freely modifiable.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.List;

/**
 * Atributo de anotação de um quadro.
 *
 * O nó pertence ao grupo 'PictureAnnotationGroup'.
 */
@ClassId("PictureAnnotation")
@NodeSpecification(defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/PictureAnnotation_16x16.gif")
public class PictureAnnotation extends AbstractElementField implements ElementField {

    public static final String PROP_FIELD_TYPE = "fieldType";
    public static final String PROP_FIELD_SIZE = "fieldSize";
    public static final String PROP_DISPLAY_FORMAT = "displayFormat";

    /**
     * Default size of the size property, matching the STRING default of the type property.
     */
    private static final int DEFAULT_STRING_SIZE = 50;

    private FieldType fieldType;

    private int fieldSize;

    private String displayFormat;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // The type defaults to STRING, the only type for which the size is editable.
        prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {
            @Override
            protected Object doGetValue() {
                return PictureAnnotation.this.fieldType;
            }

            @Override
            protected void doSetValue(Object newValue) {
                PictureAnnotation.this.fieldType = (FieldType) newValue;
                // The size property is registered after this one, so it may not exist yet when the
                // type is first set; the null check then skips the toggle.
                Property fieldSizeProp = PictureAnnotation.this.getProperties().getById(PROP_FIELD_SIZE);
                if (fieldSizeProp != null) {
                    if (PictureAnnotation.this.fieldType == FieldType.STRING) {
                        fieldSizeProp.setEnabled(true);
                    } else {
                        fieldSizeProp.setEnabled(false);
                        // This reset passes the size validation because fieldType was already
                        // assigned a non-STRING value above, and the minimum check applies only to
                        // STRING.
                        fieldSizeProp.setValue(0);
                    }
                }
            }

        };
        prop.setName(CoreBundle.getString("PictureAnnotation.PROP_FIELD_TYPE"));
        getProperties().add(prop);

        prop = new Property(PROP_FIELD_SIZE, PropertyType.NUMBER, DEFAULT_STRING_SIZE) {
            @Override
            protected Object doGetValue() {
                return PictureAnnotation.this.fieldSize;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                // The value is parsed for validation. For example, with type STRING, 0 is rejected
                // by the minimum of 1, while with type DATE_TIME, 0 is accepted.
                int intValue = PropertyValueUtil.parseIntValue(this, newValue);
                if (PictureAnnotation.this.fieldType == FieldType.STRING) {
                    PropertyValueUtil.validateIntMinValue(this, intValue, 1);
                }

                PictureAnnotation.this.fieldSize = (Integer) newValue;
            }

        };
        prop.setName(CoreBundle.getString("PictureAnnotation.PROP_FIELD_SIZE"));
        getProperties().add(prop);

        prop = new Property(PROP_DISPLAY_FORMAT, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return PictureAnnotation.this.displayFormat;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                PictureAnnotation.this.displayFormat = (String) newValue;
            }

        };
        prop.setName(CoreBundle.getString("PictureAnnotation.PROP_DISPLAY_FORMAT"));
        prop.setRequired(false);
        getProperties().add(prop);
    }


    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // Only these six types are offered as choices for an annotation.
        if (propertyId.equals(PROP_FIELD_TYPE)) {
            ArrayList<FieldType> values = new ArrayList<FieldType>();
            values.add(FieldType.STRING);
            values.add(FieldType.BOOLEAN);
            values.add(FieldType.DATE_TIME);
            values.add(FieldType.SMALLINT);
            values.add(FieldType.BIGINT);
            values.add(FieldType.NUMBER);
            return values;
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    /**
     * Retorna o tipo de dados do atributo.
     * @return FieldType do atributo
     * @see FieldType
     */
    @Override
    public FieldType getFieldType() {
        return this.fieldType;
    }

    /**
     * Retorna o tamanho do campo (usado quando for do tipo 'texto').
     */
    @Override
    public int getFieldSize() {
        return this.fieldSize;
    }


    /**
     * Atributo não pode conter campos dependentes.
     */
    @Override
    public boolean isLeafField() {
        return true;
    }


    /**
     * Atributo não pode ser uma chave.
     */
    @Override
    public boolean isKey() {
        return false;
    }


    /**
     * Define o tipo de dados do campo.
     * @param newVal
     *            Novo valor para tipo de dados.
     */
    public void setFieldType(FieldType newVal) {
        getProperties().getById(PROP_FIELD_TYPE).setValue(newVal);
    }

    /**
     * Define o tamanho do campo.
     * @param newVal
     *            Novo tamanho do campo.
     */
    public void setFieldSize(int newVal) throws InvalidPropertyValueException {
        // Goes through the size property, so it throws InvalidPropertyValueException when a STRING
        // annotation gets a size below 1.
        getProperties().getById(PROP_FIELD_SIZE).setValue(newVal);
    }

    /**
     * Anotações não possuem campo pai.
     */
    @Override
    public ElementField getParentField() {
        return null;
    }


    /**
     * PictureAnnotation é livremente modificável
     */
    @Override
    public boolean isFreelyModifiable() {
        return true;
    }

    /**
     * @see com.jalvelio.platform.core.node.element.ElementField#getDisplayFormat()
     */
    @Override
    public String getDisplayFormat() {
        return displayFormat;
    }

    public void setDisplayFormat(String displayFormat) {
        getProperties().getById(PROP_DISPLAY_FORMAT).setValue(displayFormat);
    }

    /**
     * @see com.jalvelio.platform.core.node.element.ElementField#getChildFields()
     */
    @Override
    public ListMap<ElementField> getChildFields() {
        return ListMaps.<ElementField>emptyListMap();
    }
}
