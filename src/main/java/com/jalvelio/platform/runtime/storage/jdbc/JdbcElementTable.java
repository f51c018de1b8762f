/*
 * Maps an element to a JDBC table by storing the element's id and a unique index name as
 * properties added to those of JdbcTable. Getters read the fields directly, while setters go
 * through the registered properties. The element itself is looked up from the node registry by id
 * on each request, so the table keeps only the id and never the element object.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.StringUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Tabela de elementos
 * 
 */
@ClassId("JdbcElementTable")
public final class JdbcElementTable extends JdbcTable implements StateItem {

    public static final String PROP_ELEMENT_ID = "elementId";
    public static final String PROP_UNIQUE_INDEX_NAME = "uniqueIndexName";

    private String elementId;
    private String uniqueIndexName;


    /**
     * Calls the parent first so the inherited properties are registered before these two are
     * appended to the same list.
     */
    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;

        prop = new Property(PROP_ELEMENT_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return JdbcElementTable.this.elementId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                JdbcElementTable.this.elementId = (String) newValue;
            }

            // Lets the property resolve its stored id to the live element, so users of the
            // reference get the Element rather than the raw string.
            @Override
            public Identifiable getIdentifiableValue() {
                return JdbcElementTable.this.getElement();
            }

        };
        prop.setName("Elemento mapeado");
        getProperties().add(prop);

        prop = new Property(PROP_UNIQUE_INDEX_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return JdbcElementTable.this.uniqueIndexName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Stores the name as normalized by StringUtil.toPlainLowerCase, so the getter
                // returns the normalized form rather than the exact text passed in.
                JdbcElementTable.this.uniqueIndexName = StringUtil.toPlainLowerCase((String) newValue);
            }

        };
        getProperties().add(prop);
    }

    /**
     * The table is identified by the mapped element's id, which is empty after setElement(null).
     */
    @Override
    public String getId() {
        return elementId;
    }

    public String getUniqueIndexName() {
        return uniqueIndexName;
    }

    public void setUniqueIndexName(String newVal) {
        /*
         * Usa a propriedade, para considerar no estado.
         */
        getProperties().getById(PROP_UNIQUE_INDEX_NAME).setValue(newVal);
    }

    /**
     * Obtém o elemento.
     *
     * @return
     */
    public Element getElement() {
        // Looks the id up in the node registry on every call; the cast assumes the node registered
        // under that id is an Element.
        return (Element) getNodeRegistry().getNode(elementId);
    }

    /**
     * Define o elemento.
     *
     * @param element
     */
    public void setElement(Element element) {
        // A null element clears the mapping by storing an empty id instead of null.
        if (element != null) {
            setElementId(element.getId());
        } else {
            setElementId("");
        }
    }

    /**
     * Obtém o ID do elemento mapeado.
     *
     * @return
     */
    protected String getElementId() {
        return elementId;
    }

    /**
     * Define o ID do elemento mapeado.
     *
     * @param elementId
     */
    protected void setElementId(String elementId) {
        /*
         * Usa a propriedade, para considerar no estado.
         */
        getProperties().getById(PROP_ELEMENT_ID).setValue(elementId);
    }

    /**
     * Element tables always report their primary key as created automatically.
     */
    @Override
    public boolean isPkAutoCreated() {
        return true;
    }

}
