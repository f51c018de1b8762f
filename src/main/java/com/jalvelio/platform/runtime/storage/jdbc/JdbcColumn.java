package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.runtime.modelstate.AbstractStateItem;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.StringUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Coluna de uma tabela.
 * 
 * 
 */
@ClassId("JdbcColumn")
public final class JdbcColumn extends AbstractStateItem implements StateItem {

    /**
     * Property ids are also the lookup keys the setters pass to getProperties().getById, so
     * renaming one breaks those setters.
     */
    public static final String PROP_FIELD_ID = "fieldId";
    public static final String PROP_NAME = "name";
    public static final String PROP_INTERNAL_NAME = "internalName";
    public static final String PROP_TYPE = "type";
    public static final String PROP_SIZE = "size";
    public static final String PROP_KEY = "key";
    public static final String PROP_OBJECT_INDEX_NAME = "objectIndexName";

    private String fieldId;
    private String name;
    private String internalName;
    private FieldType type;
    private int size;
    private boolean key;
    private String objectIndexName;

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        // Only the field id string is stored; getIdentifiableValue resolves it through the table's
        // element on each call.
        prop = new Property(PROP_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return JdbcColumn.this.fieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                JdbcColumn.this.fieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return JdbcColumn.this.getField();
            }

        };
        prop.setName("Campo mapeado");
        getProperties().add(prop);

        prop = new Property(PROP_INTERNAL_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return JdbcColumn.this.internalName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value is normalized with toPlainLowerCase on every set, so the getter
                // returns the normalized text, not the argument as passed.
                JdbcColumn.this.internalName = StringUtil.toPlainLowerCase((String) newValue);
            }

        };
        getProperties().add(prop);

        prop = new Property(PROP_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return JdbcColumn.this.name;
            }

            @Override
            protected void doSetValue(Object newValue) {
                JdbcColumn.this.name = StringUtil.toPlainLowerCase((String) newValue);
            }

        };
        getProperties().add(prop);

        prop = new Property(PROP_TYPE, PropertyType.ENUMERATION, FieldType.UNDEFINED) {

            @Override
            protected Object doGetValue() {
                return JdbcColumn.this.type;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // A value that is not a FieldType fails this cast with ClassCastException.
                JdbcColumn.this.type = (FieldType) newValue;
            }

        };
        prop.setName("Tipo atual do campo");
        getProperties().add(prop);

        prop = new Property(PROP_SIZE, PropertyType.NUMBER, 0) {

            @Override
            protected Object doGetValue() {
                return JdbcColumn.this.size;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value must be an Integer: another Number type fails the cast, and null fails
                // on unboxing.
                JdbcColumn.this.size = (Integer) newValue;
            }

        };
        prop.setName("Tamanho atual do campo");
        getProperties().add(prop);

        prop = new Property(PROP_KEY, PropertyType.FLAG, false) {

            @Override
            protected Object doGetValue() {
                return JdbcColumn.this.key;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value must be a Boolean; null fails on unboxing.
                JdbcColumn.this.key = (Boolean) newValue;
            }

        };
        prop.setName("Indicativo de coluna chave");
        getProperties().add(prop);

        prop = new Property(PROP_OBJECT_INDEX_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return JdbcColumn.this.objectIndexName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                JdbcColumn.this.objectIndexName = StringUtil.toPlainLowerCase((String) newValue);
            }

        };
        getProperties().add(prop);

    }

    /**
     * The column's identity is the mapped field id, not its name, so two columns mapping the same
     * field report the same id.
     */
    @Override
    public String getId() {
        return fieldId;
    }
    
    /**
     * Obtém a tabela de origem.
     * 
     * @return 
     */
    public JdbcElementTable getTable() {
        // The parent must be a JdbcElementTable, otherwise this cast throws; with no parent,
        // callers that chain on the result fail.
        return (JdbcElementTable) getParent();
    }
    
    /**
     * Obtém o campo de origem.
     * 
     * @return 
     */
    public ElementField getField() {
        // Returns null when the table has no resolvable element.
        Element element = getTable().getElement();
        if (element != null) {
            return element.getFieldById(fieldId);
        } else {
            return null;
        }
    }
    
    /**
     * Obtém o nome da coluna.
     * 
     * @return 
     */
    public String getName() {
        return name;
    }
    
    /**
     * Define o nome da coluna.
     * 
     * @param name 
     */
    public void setName(String name) {
        /*
         * Usa a propriedade, para considerar no estado.
         */
        getProperties().getById(PROP_NAME).setValue(name);
    }

    /**
     * Obtém o nome interno da coluna.
     *
     * @return
     */
    public String getInternalName() {
        return internalName;
    }

    /**
     * Define o nome interno da coluna.
     *
     * @param internalName
     */
    public void setInternalName(String internalName) {
        /*
         * Usa a propriedade, para considerar no estado.
         */
        getProperties().getById(PROP_INTERNAL_NAME).setValue(internalName);
    }
    
    /**
     * Obtém o tipo atual do campo.
     *
     * @return
     */
        public FieldType getType() {
        return type;
    }

    /**
     * Define o tipo atual do campo.
     *
     * @param newVal
     */
    public void setType(FieldType newVal) {
        /*
         * Usa a propriedade, para considerar no estado.
         */

        getProperties().getById(PROP_TYPE).setValue(newVal);
    }

    /**
     * Obtém o tamanho atual do campo.
     * 
     * @return 
     */
    public int getSize() {
        return size;
    }

    /**
     * Define o tamanho atual do campo.
     * 
     * @param newVal 
     */
    public void setSize(int newVal) {
        /*
         * Usa a propriedade, para considerar no estado.
         */
        getProperties().getById(PROP_SIZE).setValue(newVal);
    }

    /**
     * Retorna se a coluna é chave.
     *
     * @return
     */
    public boolean isKey() {
        return key;
    }

    /**
     * Muda o atributo de pk.
     *
     * @param newVal
     */
    public void setKey(boolean newVal) {
        /*
         * Usa a propriedade, para considerar no estado.
         */
        getProperties().getById(PROP_KEY).setValue(newVal);
    }

    /**
     * Define o campo mapeado.
     *
     * @param field
     */
    public void setField(ElementField field) {
        // field must not be null, since its id is read right away.
        setFieldId(field.getId());
    }

    /**
     * Obtém o ID do campo mapeado.
     *
     * @return
     */
    protected String getFieldId() {
        return fieldId;
    }

    /**
     * Define o ID do campo mapeado.
     *
     * @param fieldId
     */
    protected void setFieldId(String fieldId) {
        /*
         * Usa a propriedade, para considerar no estado.
         */
        getProperties().getById(PROP_FIELD_ID).setValue(fieldId);
    }

    /**
     * Obtém o nome do índice.
     *
     * @return
     */
    public String getObjectIndexName() {
        return objectIndexName;
    }

    /**
     * Define o nome do índice.
     *
     * @param objectIndexName
     */
    public void setObjectIndexName(String objectIndexName) {
        /*
         * Usa a propriedade, para considerar no estado.
         */
        getProperties().getById(PROP_OBJECT_INDEX_NAME).setValue(objectIndexName);
    }

    @Override
    public StateItem getChild(int index) throws IndexOutOfBoundsException {
        // A column is a leaf, so every index is out of range.
        throw new IndexOutOfBoundsException("Invalid index: " + index + " > 0");
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int indexOfChild(StateItem child) {
        return -1;
    }

    @Override
    public void addChild(StateItem child) {
        //Operação inválida, apenas ignorada.
    }

    @Override
    public boolean removeChild(StateItem child) {
        return false;
    }

    @Override
    public String toString() {
        // Returns the normalized name stored by the name property.
        return getName();
    }

}
