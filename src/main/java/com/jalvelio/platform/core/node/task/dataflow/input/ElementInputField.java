/*
 * Input field that mirrors one field of the parent step's source Element, held only as
 * sourceFieldId. Its name, persistence name and type are read from that element field on each
 * call, with fallbacks when the field cannot be resolved. The parent must be an ElementDataInput,
 * since the source element comes from it. In optimized mode the resolved field is cached until
 * initOptimized. Upgrade turns an old node whose own id referred to the element field into a field
 * with a new random id.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * Representa um campo de Entrada utilizado por etapas de entrada de dados de
 * Elementos.
 */
@ClassId("ElementInputField")
@NodeSpecification
public class ElementInputField extends InputField implements Field {

    public static String PROP_SOURCE_FIELD_ID = "sourceFieldId";

    /**
     * Id of the field within the parent's source element; setSourceField stores an empty value
     * when given null.
     */
    private String sourceFieldId;
    /**
     * Cached only in optimized mode; a null result is not kept, so an id that cannot be resolved
     * is looked up again on each call.
     */
    private ElementField cachedSourceField;
    /**
     * Set by upgrade when the old id became sourceFieldId; read through
     * ElementDataInput.isUpgradingFromNodeRef.
     */
    private boolean upgradingFromNodeRef = false;

    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // The name is for display only: the property is read-only and disabled, and setting it
        // does nothing because the name always comes from the source field.
        prop = new Property("name", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return ElementInputField.this.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                //NOP
            }

        };
        prop.setEnabled(false);
        prop.setReadOnly(true);
        prop.setName(CoreBundle.getString("ElementInputField.PROP_NAME"));
        getProperties().add(prop);

        // The persistence name follows the source field in the same way.
        prop = new Property("persistenceName", PropertyType.TEXT) {

            @Override
            protected Object doGetValue() {
                return ElementInputField.this.getPersistenceName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                //NOP
            }

        };
        prop.setReadOnly(true);
        prop.setEnabled(false);
        prop.setName(CoreBundle.getString("ElementInputField.PROP_PERSISTENCE_NAME"));
        getProperties().add(prop);

        prop = new Property(PROP_SOURCE_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return sourceFieldId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                sourceFieldId = (String) newValue;
            }

            @Override
            public Identifiable getIdentifiableValue() {
                return ElementInputField.this.getSourceField();
            }
        };
        prop.setName(CoreBundle.getString("ElementInputField.PROP_SOURCE_FIELD_ID"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        super.initOptimized();
        cachedSourceField = null;
    }

    /**
     * Falls back to a bundle message when the source field cannot be resolved, for example when
     * the source element has no field with this id.
     */
    @Override
    public String getName() {
        ElementField sourceField = getSourceField();
        if (sourceField != null) {
            return sourceField.getName();
        } else {
            return CoreBundle.getString("ElementInputField.INVALID_NAME");
        }
    }

    @Override
    public String getPersistenceName() {
        ElementField sourceField = getSourceField();
        if (sourceField != null) {
            return sourceField.getPersistenceName();
        } else {
            // An unresolved field gives an empty persistence name, unlike getName, which returns a
            // message.
            return "";
        }
    }

    private Element getSourceElement() {
        // The cast requires the parent to be an ElementDataInput, and the element used is always
        // the parent's current source element.
        return ((ElementDataInput) getParent()).getSourceElement();
    }

    public String getSourceFieldId() {
        return sourceFieldId;
    }

    public void setSourceFieldId(String sourceFieldId) {
        getProperties().getById(PROP_SOURCE_FIELD_ID).setValue(sourceFieldId);
    }

    public ElementField getSourceField() {
        if (isOptimized()) {
            if (cachedSourceField == null) {
                cachedSourceField = doGetSourceField();
            }
            return cachedSourceField;
        }
        return doGetSourceField();
    }

    /**
     * Resolves sourceFieldId against the source element; with no source element there is no field.
     */
    private ElementField doGetSourceField() {
        Element element = getSourceElement();
        if (element != null) {
            return element.getFieldById(sourceFieldId);
        } else {
            return null;
        }
    }

    /**
     * Only the id of sourceField is kept; a null field clears the reference to an empty id.
     */
    public void setSourceField(Field sourceField) {
        if (sourceField != null) {
            setSourceFieldId(sourceField.getId());
        } else {
            setSourceFieldId("");
        }
    }

    @Override
    public FieldType getFieldType() {
        Field sourceField = getSourceField();
        if (sourceField != null) {
            return sourceField.getFieldType();
        } else {
            // A source field that cannot be resolved reports UNDEFINED.
            return FieldType.UNDEFINED;
        }
    }

    /**
     * Offers every field of the source element, not only leaf or key fields, as choices for the
     * source field property.
     */
    public ListMap<ElementField> getPossibleSourceFields() {
        Element sourceElement = getSourceElement();
        if (sourceElement != null) {
            return sourceElement.getFields();
        } else {
            return ListMaps.emptyListMap();
        }
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
        if (propertyId.equals(PROP_SOURCE_FIELD_ID)) {
            return getPossibleSourceFields();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        setValid(false);
        // A source field id that no longer resolves in the source element makes the node invalid.
        if (getSourceField() == null) {
            throw new InvalidNodeException(this, CoreBundle.getString("ElementInputField.MESSAGE_VALIDATE_INVALID_FIELD"));
        }
        setValid(true);
    }

    @Override
    public boolean isEnabled() {
        // Always enabled, so DataInput.getEnabledInputFields keeps every ElementInputField.
        return true;
    }

    @Override
    public void upgrade() {
        // Change node (which became a field) position inside parent children.
        if (sourceFieldId == null || sourceFieldId.isEmpty()) {
            // Runs only for nodes with no source field id. The node is removed while it still has
            // its old id, that id becomes the source field id, and the node is added back under a
            // new random id, which changes its position among the parent's children.
            getParent().getChildren().remove(this);
            sourceFieldId = getId();
            setId(NodeUtil.getNewRandomId());
            getParent().getChildren().add(this);
            upgradingFromNodeRef = true;
        }
        // The base upgrade runs in both cases, after any id swap.
        super.upgrade();
    }

    public boolean isUpgradingFromNodeRef() {
        return upgradingFromNodeRef;
    }

}
