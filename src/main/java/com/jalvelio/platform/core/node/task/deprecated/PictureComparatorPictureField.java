/*
 * Wraps one field of a picture element beneath a UsedPictureField, so the comparator can expose a
 * picture's fields as its own. The id and name are joined from the parent's and the wrapped
 * field's, while persistence name, size, type and icon come from the wrapped field. Its name and
 * persistence-name properties are read-only.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import javax.swing.Icon;

@NodeSpecification(
        name = "Campo da Fotografia do Comparador de Fotografias"
)
public class PictureComparatorPictureField extends PictureComparatorField {

    private ElementField pictureField;
    private String name;

    /**
     * The joined id starts with the parent's id, which is how PictureComparator.doGetFieldById
     * routes the id back to this parent's getChildFieldById; the name is computed once here and
     * never updated.
     */
    public PictureComparatorPictureField(UsedPictureField parent, ElementField pictureField) {
        setParent(parent);
        this.pictureField = pictureField;
        setId(NodeUtil.joinIds(parent.getId(), pictureField.getId()));
        setOwnerElement(pictureField.getElement());
        name = NodeUtil.joinNames(parent.getName(), pictureField.getName());
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // Shown disabled and read-only; doSetValue ignores new values because the name always
        // comes from the constructor.
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return PictureComparatorPictureField.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                
            }

        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome");
        getProperties().add(prop);

        // Mirrors the wrapped field's persistence name; its empty doSetValue means it cannot be
        // changed here.
        prop = new Property("persistenceName", PropertyType.PLAIN_LOWERCASE_TEXT) {

            @Override
            protected Object doGetValue() {
                return PictureComparatorPictureField.this.getPersistenceName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                
            }

        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName("Nome de persistência");
        getProperties().add(prop);

    }

    public ElementField getPictureField() {
        return pictureField;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Uses the wrapped field's persistence name as it is, without the parent's prefix used for the
     * id.
     */
    @Override
    public String getPersistenceName() {
        return pictureField.getPersistenceName();
    }

    @Override
    public int getFieldSize() {
        return pictureField.getFieldSize();
    }

    @Override
    public FieldType getFieldType() {
        return pictureField.getFieldType();
    }

    @Override
    public boolean isKey() {
        return false;
    }

    /**
     * Casts the parent set in the constructor, which is always a UsedPictureField there.
     */
    public UsedPictureField getUsedPictureField() {
        return (UsedPictureField) getParent();
    }

    @Override
    public Icon getIcon(IconType type) {
        return pictureField.getIcon(type);
    }

    @Override
    public ElementField getParentField() {
        return getUsedPictureField();
    }

    @Override
    public String getDisplayFormat() {
        return null;
    }

}
