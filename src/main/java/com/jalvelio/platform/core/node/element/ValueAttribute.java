/*
 * Models an attribute that holds one typed value. Its type, size, default value and display format
 * each live in a field that is read and written only through a Property, so the typed setters and
 * property edits share one path. Setting the type through its property enables or disables the
 * size property and rewrites its value, which keeps the size at 0 for non-string types and
 * positive for strings. The default value is stored as text and parsed on demand, with the parse
 * cached only while the node is optimized. Validation checks the size, then whether the default
 * value parses, then the display format.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.ResourceFactory;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

@ClassId("ValueAttribute")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ValueAttribute_16x16.gif")
public final class ValueAttribute extends Attribute {

    /** Identificador da propriedade 'Tipo' */
    public static final String PROP_FIELD_TYPE = "fieldType";
    /** Identificador da propriedade 'Tamanho' */
    public static final String PROP_FIELD_SIZE = "fieldSize";
    /** Identificador da propriedade 'Valor Padrão' */
    public static final String PROP_DEFAULT_VALUE = "defaultValue";
    /** Identificador da propriedade 'Formato de Exibição' */
    public static final String PROP_DISPLAY_FORMAT = "displayFormat";

    /** Caminho padrão do ícone pequeno com chave */
    private static final String SMALL_ICON_WITH_KEY_PATH = "/com/jalvelio/platform/core/resource/images/ValueAttributeWithKey_16x16.gif";

    /** Tamanho padrão para campos do tipo string */
    private static final int DEFAULT_STRING_SIZE = 50;

    /** Ícone pequeno do atributo do tipo valor usada com chave */
    private static ImageIcon smallIconWithKey = null;
    /** Lista de tipos de campo possíveis para atributos */
    private static final List<FieldType> possibleFieldTypes;
    /** Tipo do campo do atributo */
    private FieldType fieldType;
    /** Tamanho do campo */
    private int fieldSize;
    /** Valor padrão do atributo em seu formato serializado */
    private String defaultValue;
    /** Formato de exibição do campo */
    private String displayFormat;

    /** Valor do campo a partir do valor serializado (cacheable) */
    private Object cachedParsedDefaultValue;

    static {
        // Six types are offered for selection, in this order. The list is wrapped unmodifiable
        // because getPossibleFieldTypes hands the same static list to every caller.
        ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();
        fieldTypes.add(FieldType.STRING);
        fieldTypes.add(FieldType.BOOLEAN);
        fieldTypes.add(FieldType.DATE_TIME);
        fieldTypes.add(FieldType.SMALLINT);
        fieldTypes.add(FieldType.BIGINT);
        fieldTypes.add(FieldType.NUMBER);
        possibleFieldTypes = Collections.unmodifiableList(fieldTypes);
    }

    /** Construtor padrão */
    public ValueAttribute() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected void initOptimized() {
        super.initOptimized();
        // Clears the cached parse so the first getParsedDefaultValue call after this reset parses
        // the current default text again.
        cachedParsedDefaultValue = null;
    }

    /** {@inheritDoc} */
    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // Tipo
        prop = new Property(PROP_FIELD_TYPE, PropertyType.ENUMERATION, FieldType.STRING) {
            @Override
            protected Object doGetValue() {
                return fieldType;
            }

            // Keeps the size consistent with the new type. STRING enables the size and restores
            // its default if it is 0, for example after a non-string type. Any other type disables
            // the size and forces it to 0. The null check is needed because the size property is
            // registered after this one, so it can be missing.
            @Override
            protected void doSetValue(Object newValue) {
                // Assigned before touching the size because the size setter reads fieldType to
                // decide whether its minimum of 1 applies.
                fieldType = (FieldType) newValue;
                Property fieldSizeProp = getProperties().getById(PROP_FIELD_SIZE);
                if (fieldSizeProp != null) {
                    // habilita/desabilita a propriedade de tamanho de acordo
                    // com o tipo escolhido
                    if (fieldType == FieldType.STRING) {
                        fieldSizeProp.setEnabled(true);
                        // Example: switching from BOOLEAN (size 0) to STRING sets the size back to
                        // the property's default of DEFAULT_STRING_SIZE, 50. A STRING already
                        // sized 20 keeps 20.
                        if (((Integer) fieldSizeProp.getValue()) == 0) {
                            fieldSizeProp.setValue(fieldSizeProp.getDefaultValue());
                        }
                    } else {
                        fieldSizeProp.setEnabled(false);
                        // Accepted because fieldType is already non-string at this point, so the
                        // size setter skips its minimum check.
                        fieldSizeProp.setValue(0);
                    }
                }
            }
        };
        prop.setName(CoreBundle.getString("ValueAttribute.PROP_FIELD_TYPE"));
        getProperties().add(prop);
        // Tamanho
        prop = new Property(PROP_FIELD_SIZE, PropertyType.NUMBER, DEFAULT_STRING_SIZE) {
            @Override
            protected Object doGetValue() {
                return fieldSize;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                // The minimum of 1 is enforced only while the type is STRING. Example: with
                // STRING, 0 is rejected. With BOOLEAN, 0 or any other int is stored.
                int intValue = PropertyValueUtil.parseIntValue(this, newValue);
                if (fieldType == FieldType.STRING) {
                    PropertyValueUtil.validateIntMinValue(this, intValue, 1);
                }
                fieldSize = intValue;
            }
        };
        prop.setName(CoreBundle.getString("ValueAttribute.PROP_FIELD_SIZE"));
        getProperties().add(prop);
        // Valor padrão
        prop = new Property(PROP_DEFAULT_VALUE, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return defaultValue;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                // Kept as serialized text and not parsed here, so a value that cannot be parsed is
                // reported only when validate calls getParsedDefaultValue.
                defaultValue = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ValueAttribute.PROP_DEFAULT_VALUE"));
        // Optional, so an empty default is allowed, and getParsedDefaultValue then returns null.
        prop.setRequired(false);
        getProperties().add(prop);
        // Formato de exibição
        prop = new Property(PROP_DISPLAY_FORMAT, PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return displayFormat;
            }

            @Override
            protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
                displayFormat = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ValueAttribute.PROP_DISPLAY_FORMAT"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    /**
     *
     * @return
     *      Retorna a lista de tipos de campo possíveis para o atributo
     */
    public static List<FieldType> getPossibleFieldTypes() {
        return ValueAttribute.possibleFieldTypes;
    }

    /** {@inheritDoc} */
    @Override
    public List getPossiblePropertyValues(String propertyId) {
        // propertyId must not be null, since equals is called on it. Only the type property gets
        // its choices here; every other id is delegated.
        if (propertyId.equals(PROP_FIELD_TYPE)) {
            return getPossibleFieldTypes();
        }
        return super.getPossiblePropertyValues(propertyId);
    }

    /** {@inheritDoc} */
    @Override
    public FieldType getFieldType() {
        return fieldType;
    }

    /** {@inheritDoc} */
    @Override
    public int getFieldSize() {
        return fieldSize;
    }

    /**
     *
     * @return
     *   Retorna o valor padrão do atributo conforme propriedade
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /** {@inheritDoc} */
    @Override
    public Object getParsedDefaultValue() {
        // Null or empty text returns null without parsing. When optimized, the first parse result
        // is stored and reused, but a null result is never cached and is parsed again on each
        // call. When not optimized, every call parses the current text. Parse errors surface as
        // InvalidValueException, which validate catches.
        if (defaultValue != null && !defaultValue.isEmpty()) {
            if (isOptimized()) {
                if (cachedParsedDefaultValue == null) {
                    cachedParsedDefaultValue = ElementFieldUtil.parseFieldValue(this, defaultValue);
                }
                return cachedParsedDefaultValue;
            } else {
                return ElementFieldUtil.parseFieldValue(this, defaultValue);
            }
        }
        return null;
    }

    /**
     * Define o valor padrão do atributo
     * @param defaultValue
     */
    public void setDefaultValue(String defaultValue) {
        // Goes through the property so the change runs the same setter as a property edit.
        getProperties().getById(PROP_DEFAULT_VALUE).setValue(defaultValue);
    }

    /** {@inheritDoc} */
    @Override
    public ListMap<ElementField> getChildFields() {
        return ListMaps.emptyListMap();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isLeafField() {
        return true;
    }

    /** Define o tipo do campo */
    public void setFieldType(FieldType newVal) {
        // Routing through the property runs the type setter, which also adjusts and enables or
        // disables the size.
        getProperties().getById(PROP_FIELD_TYPE).setValue(newVal);
    }

    /** Define o tamanho do campo */
    public void setFieldSize(int newVal) throws InvalidPropertyValueException {
        // Throws InvalidPropertyValueException when the size is below 1 while the type is STRING.
        getProperties().getById(PROP_FIELD_SIZE).setValue(newVal);
    }

    /** Retorna o ícone pequeno usado quando o atributo é chave */
    protected ImageIcon getSmallIconWithKey() {
        // Loaded on first use and then shared by all instances through the static field.
        if (smallIconWithKey == null) {
            smallIconWithKey = ResourceFactory.createImageIcon(SMALL_ICON_WITH_KEY_PATH);
        }
        return smallIconWithKey;
    }

    /** {@inheritDoc} */
    @Override
    public ImageIcon getIcon(IconType type) {
        // Only SMALL is supported, and any other IconType throws. Key attributes get the key icon;
        // all others get the spec's default small icon.
        switch (type) {
        case SMALL:
            if (isKey()) {
                return getSmallIconWithKey();
            } else {
                return getSpec().getDefaultSmallIcon();
            }
        default:
            throw new RuntimeException("Unsupported icon type: " + type.toString());
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getIconPath(IconType type) {
        // Mirrors getIcon, so for the same key state the path matches the icon returned.
        switch (type) {
        case SMALL:
            if (isKey()) {
                return SMALL_ICON_WITH_KEY_PATH;
            } else {
                return getSpec().getDefaultSmallIconPath();
            }
        default:
            throw new RuntimeException("Unsupported icon type: " + type.toString());
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isFreelyModifiable() {
        // Freely modifiable only when the attribute is not a key.
        boolean result = false;
        if (!isKey()) {
            result = true;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return getSpec() + " (" + getFieldType().toString() + ")";
    }

    /** {@inheritDoc} */
    @Override
    public String getDisplayFormat() {
        return displayFormat;
    }

    /** Define o formato de exibição do campo */
    public void setDisplayFormat(String displayFormat) {
        getProperties().getById(PROP_DISPLAY_FORMAT).setValue(displayFormat);
    }

    /** {@inheritDoc} */
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // Marked invalid before the checks and valid only after all of them pass, so any exception
        // below leaves the node invalid.
        setValid(false);
        // Rechecked here because the size setter enforces the minimum only for the type active
        // when the size was set.
        if (getFieldType() == FieldType.STRING && getFieldSize() < 1) {
            throwInvalidPropertyValue(getProperties().getById(PROP_FIELD_SIZE), CoreBundle.getString("ValueAttribute.MESSAGE_VALIDATE_FIELD_LENGTH_MUST_BE_GREATER_THAN_ZERO"));
        }
        try {
            // Called only to trigger parsing. A parse failure is reported against the default
            // value property.
            getParsedDefaultValue();
        } catch (InvalidValueException ex) {
            throwInvalidPropertyValue(getProperties().getById(PROP_DEFAULT_VALUE), ex);
        }
        // Display format is checked last, after the size and default value have passed.
        FieldUtil.validataDisplayFormat(this, getProperties().getById(PROP_DISPLAY_FORMAT));
        setValid(true);
    }

}
