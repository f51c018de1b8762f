/*
 * Implements a data-flow step that maps fields of its first input step onto fields of a target
 * element, which is chosen by id from the registry's Entity nodes. It also exposes five fixed
 * result fields: a date-time, an element name and three BIGINT counters. The element id and an
 * insert-only flag live behind Property objects, and the element-id setter drops the cached
 * element. ElementFieldMapping children resolve their two ids through this class's lookup methods,
 * and updateMappingsReferences fills in a missing side by matching ids or names. Validation checks
 * that the element's key fields are covered, directly or through a mapped parent, and that no
 * mapped field depends on another mapped one.
 */
package com.jalvelio.platform.core.node.task.dataflow.output;

import com.jalvelio.platform.core.node.BasicTaggedField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Attribute;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ClassId("ElementDataOutput")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ElementDataOutput_16x16.gif",
        children    = {
            @Child(
                classId = "BasicTaggedField",
                editable = false
            ),
            @Child(
                classId = "ElementFieldMapping",
                editable = true
            )
        }
)
public class ElementDataOutput extends DataOutput {
    // Property ids are the keys in getProperties(). setElement and setIsInsertOnly look their
    // properties up by these ids.
    public static final String PROP_ELEMENT_ID      = "elementId";
    public static final String PROP_IS_INSERT_ONLY  = "isInsertOnly";
    
    // Each tag binds one BasicTaggedField child annotation below to its own field slot.
    private static final String TAG_FIELD_DATE_TIME     = "DATE_TIME";
    private static final String TAG_FIELD_ELEMENT_NAME  = "ELEMENT_NAME";
    private static final String TAG_FIELD_INSERT_COUNT  = "INSERT_COUNT";
    private static final String TAG_FIELD_UPDATE_COUNT  = "UPDATE_COUNT";
    private static final String TAG_FIELD_TOTAL_COUNT   = "TOTAL_COUNT";

    private String elementId;
    private boolean isInsertOnly;
    
    // Five fixed output fields held as non-editable children. initDefaultChildren gives them names
    // and types, and doGetFields returns them in declaration order.
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_DATE_TIME)
    private BasicTaggedField fieldDateTime;
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_ELEMENT_NAME)
    private BasicTaggedField fieldElementName;
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_INSERT_COUNT)
    private BasicTaggedField fieldInsertCount;
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_UPDATE_COUNT)
    private BasicTaggedField fieldUpdateCount;
    @ChildNode(value = BasicTaggedField.class, tag = TAG_FIELD_TOTAL_COUNT)
    private BasicTaggedField fieldTotalCount;

    // Editable mapping children. Each one pairs an input field id with an element field id.
    @ChildNode(ElementFieldMapping.class)
    private ListMap<ElementFieldMapping> mappings;
    
    // These caches are only read when isOptimized() is true. initOptimized clears both, and the
    // element-id setter also clears cachedElement.
    private Element cachedElement;
    private ListMap<ElementField> cachedPossibleElementFields;

    @Override
    protected void initDefaultChildren() {
        super.initDefaultChildren();
        // Each fixed field gets a localized name and a type. The insert, update and total counters
        // are all BIGINT.
        fieldDateTime.setName(CoreBundle.getString("ElementDataOutput.fieldDateTime"));
        fieldDateTime.setFieldType(FieldType.DATE_TIME);

        fieldElementName.setName(CoreBundle.getString("ElementDataOutput.fieldElementName"));
        fieldElementName.setFieldType(FieldType.STRING);
        
        fieldInsertCount.setName(CoreBundle.getString("ElementDataOutput.fieldInsertCount"));
        fieldInsertCount.setFieldType(FieldType.BIGINT);

        fieldUpdateCount.setName(CoreBundle.getString("ElementDataOutput.fieldUpdateCount"));
        fieldUpdateCount.setFieldType(FieldType.BIGINT);

        fieldTotalCount.setName(CoreBundle.getString("ElementDataOutput.fieldTotalCount"));
        fieldTotalCount.setFieldType(FieldType.BIGINT);
    }

    @Override
    protected void initProperties() {
        super.initProperties();
        Property prop = null;
        // Setting a new id also drops cachedElement, so the next optimized getElement call looks
        // the element up again. getIdentifiableValue turns the stored id back into the element
        // node.
        prop = new Property(PROP_ELEMENT_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
            @Override
            protected Object doGetValue() {
                return elementId;
            }
            @Override
            protected void doSetValue(Object newValue) {
                elementId = (String)newValue;
                cachedElement = null;
            }
            @Override
            public Identifiable getIdentifiableValue() {
                return getElement();
            }
        };
        prop.setName(CoreBundle.getString("ElementDataOutput.PROP_ELEMENT_ID"));
        getProperties().add(prop);
        
        // Flag property with a default of FALSE. The setter unboxes the value into the primitive
        // isInsertOnly.
        prop = new Property(PROP_IS_INSERT_ONLY, PropertyType.FLAG, Boolean.FALSE) {
            @Override
            protected Object doGetValue() {
                return isInsertOnly;
            }
            @Override
            protected void doSetValue(Object newValue) {
                isInsertOnly = (Boolean)newValue;
            }
        };
        prop.setName(CoreBundle.getString("ElementDataOutput.PROP_IS_INSERT_ONLY"));
        getProperties().add(prop);
    }

    @Override
    protected void initOptimized() {
        // Both caches are emptied before delegating, so lookups made in optimized mode start from
        // fresh values.
        cachedElement = null;
        cachedPossibleElementFields = null;
        super.initOptimized();
    }
        
    public Element getElement() {
        // In optimized mode the registry is queried once and the result cached, but a null result
        // is not kept and is looked up again on the next call. Otherwise the registry is queried
        // on every call.
        if (isOptimized()) {
            if (cachedElement == null) {
                cachedElement = (Element)getNodeRegistry().getNode(elementId);
            }
            return cachedElement;
        } else {
            return (Element)getNodeRegistry().getNode(elementId);
        }
    }
    
    // Goes through the property rather than the field, so the cache reset in doSetValue runs. A
    // null element stores an empty id.
    public void setElement(Element element) {
        if (element != null) {
            getProperties().getById(PROP_ELEMENT_ID).setValue(element.getId());
        } else {
            getProperties().getById(PROP_ELEMENT_ID).setValue("");
        }
    }
    
    public boolean isInsertOnly() {
        return isInsertOnly;
    }
    
    public void setIsInsertOnly(boolean isInsertOnly) {
        // Routed through the property so that any property-level handling applies, as in
        // setElement.
        getProperties().getById(PROP_IS_INSERT_ONLY).setValue(isInsertOnly);
    }

    @Override
    public List getPossiblePropertyValues(String propertyId) {
        if (propertyId.equals(PROP_ELEMENT_ID)) {
            return getPossibleElementValues();
        } else {
            return super.getPossiblePropertyValues(propertyId);
        }
    }

    // Candidates are every Entity node in the registry, copied into a new list and wrapped
    // read-only.
    public ListMap<Element> getPossibleElementValues() {
        return ListMaps.unmodifiableListMap(
                new ArrayListMap<Element>(getNodeRegistry().getNodes(Entity.class)));
    }
    
    // Walks upward starting at the field's parent, not the field itself, and returns the nearest
    // ancestor whose id is in mappedIds, or null at the top. For a field C under B under A, with
    // only A mapped, it returns A.
    private ElementField getExistentMappedParent(ElementField field, Set<String> mappedIds) {
        ElementField parentField = field.getParentField();
        while (parentField != null) {
            if (mappedIds.contains(parentField.getId())) {
                return parentField;
            }
            parentField = parentField.getParentField();
        }
        return null;
    }
    
    // The recursion adds the outermost link first, so the list runs from root link to innermost.
    // It stops at the first parent that is not a LinkField. For a field inside link L2, which is
    // inside link L1, it adds L1 and then L2.
    private void addOrderedPrentLinkFields(ElementField field, ListMap<LinkField> linkFields) {
        ElementField parentField = field.getParentField();
        if ((parentField != null) && (parentField instanceof LinkField)) {
            addOrderedPrentLinkFields(parentField, linkFields);
            linkFields.add((LinkField)parentField);
        }
    }
    
    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // As in the other validators, the node is marked invalid until every check below has
        // passed.
        setValid(false);
        Set<String> mappedIds = new HashSet<String>();
        for (ElementFieldMapping mapping : mappings) {
            mappedIds.add(mapping.getElementFieldId());
        }
        // Key fields are taken from the element's leaf fields. getElement() must return an element
        // here, or this call fails.
        List<ElementField> keyFields = ElementFieldUtil.getKeyFields(getElement().getFields(Element.FieldScope.LEAF));
        for (ElementField field : keyFields) {
            boolean isMapped = mappedIds.contains(field.getId());
            // A mapped key field that also has a mapped ancestor is reported as an interdependent
            // pair.
            if (isMapped) {
                ElementField mappedParent = getExistentMappedParent(field, mappedIds);
                if (mappedParent != null) {
                    throwInvalidModelExceptionOnInterdependentFields(field, mappedParent);
                }
            } else {
                // An unmapped key is accepted when some ancestor is mapped, as long as that
                // ancestor has no mapped ancestor of its own. With no mapped ancestor at all,
                // validation fails with the all-fields-must-be-mapped message.
                ElementField mappedParent = getExistentMappedParent(field, mappedIds);
                if (mappedParent != null) {
                    ElementField mappedParentOfParent = getExistentMappedParent(mappedParent, mappedIds);
                    if (mappedParentOfParent != null) {
                        throwInvalidModelExceptionOnInterdependentFields(mappedParent, mappedParentOfParent);
                    }
                } else {
                    throw new InvalidNodeException(this, CoreBundle.getString("ElementDataOutput.MESSAGE_VALIDATE_ALL_FIELDS_MUST_BE_MAPPED", field.getName()));
                }
            }
        }
        // Gathers the link ancestors of every mapped field, root-first for each mapping, for the
        // link checks below.
        ListMap<LinkField> linkFields = new ArrayListMap<LinkField>();
        for (ElementFieldMapping mapping : mappings) {
            ElementField field = mapping.getElementField();
            addOrderedPrentLinkFields(field, linkFields);
        }
        // Walks the collected links backwards, so links added last, the innermost of the last
        // mapping, are checked first.
        for (int i = linkFields.size() - 1; i >= 0; i--) {
            LinkField linkField = linkFields.get(i);
            // A mapped link must not also have any key field of its linked element mapped under
            // the joined id. Both together are reported as interdependent.
            if (mappedIds.contains(linkField.getId())) {
                for (ElementField childField : linkField.getLinkedElement().getFields()) {
                    if (childField.isKey()) {
                        String mappedFieldId = NodeUtil.joinIds(linkField.getId(), childField.getId());
                        if (mappedIds.contains(mappedFieldId)) {
                            throwInvalidModelExceptionOnInterdependentFields(linkField, getElement().getFieldById(mappedFieldId));
                        }
                    }
                }
            } else {
                // An unmapped link needs each root-level key of its linked element covered. The
                // key counts as covered when it is mapped under the joined id or is itself one of
                // the collected links.
                for (ElementField childField : linkField.getLinkedElement().getFields(Element.FieldScope.ROOT)) {
                    if (childField.isKey()) {
                        String mappedChildFieldId = NodeUtil.joinIds(linkField.getId(), childField.getId());
                        if (!mappedIds.contains(mappedChildFieldId) && !linkFields.containsId(mappedChildFieldId)) {
                            throw new InvalidNodeException(this, CoreBundle.getString("ElementDataOutput.MESSAGE_VALIDATE_ALL_SUBELEMENTS_FIELDS_MUST_BE_MAPPED", linkField.getName()));
                        }
                    }
                }
            }
        }
        setValid(true);
    }
    
    // Always throws. It names both fields in the dependency message, and callers use it like a
    // throw statement.
    private void throwInvalidModelExceptionOnInterdependentFields(ElementField fieldA, ElementField fieldB) throws InvalidNodeException {
        throw new InvalidNodeException(this, CoreBundle.getString(
                "ElementDataOutput.MESSAGE_VALIDATE_MAPPED_FIELDS_HAVE_DEPENDENCY", fieldA.getName(), fieldB.getName()));
    }

    @Override
    protected ListMap<Field> doGetFields() {
        // A new list is built on each call, always holding the five fixed fields in the same
        // order.
        ListMap fields = new ArrayListMap<Field>();
        fields.add(fieldDateTime);
        fields.add(fieldElementName);
        fields.add(fieldInsertCount);
        fields.add(fieldUpdateCount);
        fields.add(fieldTotalCount);
        return fields;
    }

    @Override
    public Field getFieldById(String fieldId) {
        // Matches the id against the five fixed fields in order and returns null for any other id.
        if (fieldId.equals(fieldDateTime.getId())) {
            return fieldDateTime;
        } else if (fieldId.equals(fieldElementName.getId())) {
            return fieldElementName;
        } else if (fieldId.equals(fieldInsertCount.getId())) {
            return fieldInsertCount;
        } else if (fieldId.equals(fieldUpdateCount.getId())) {
            return fieldUpdateCount;
        } else if (fieldId.equals(fieldTotalCount.getId())) {
            return fieldTotalCount;
        }
        return null;
    }

    public ListMap<Field> getPossibleFieldsForMapping() {
        // Source fields come only from the first input step. The result is an empty list when the
        // step has no input.
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFields();
        } else {
            return ListMaps.emptyListMap();
        }
    }

    public Field getPossibleFieldForMappingById(String fieldId) {
        // Same first-input rule as getPossibleFieldsForMapping. The result is null when there is
        // no input step or no field with that id.
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFieldById(fieldId);
        } else {
            return null;
        }
    }
    
    public ListMap<ElementField> getPossibleElementFieldsForMapping() {
        // In optimized mode the read-only list is built once and kept until initOptimized clears
        // it. Otherwise it is rebuilt on every call.
        if (isOptimized()) {
            if (cachedPossibleElementFields == null) {
                cachedPossibleElementFields = ListMaps.unmodifiableListMap(doGetPossibleElementFieldsForMapping());
            }
            return cachedPossibleElementFields;
        } else {
            return ListMaps.unmodifiableListMap(doGetPossibleElementFieldsForMapping());
        }
    }
    
    private ListMap<ElementField> doGetPossibleElementFieldsForMapping() {
        Element element = getElement();
        if (element != null) {
            ListMap<ElementField> fields = new ArrayListMap<ElementField>();
            // Only Attribute fields, taken at every depth of the element, are offered as mapping
            // targets.
            fields.addAll(element.getFields(Element.FieldScope.ALL, Attribute.class));
            return ListMaps.unmodifiableListMap(fields);
        } else {
            return ListMaps.emptyListMap();
        }
    }
    
    public ListMap<ElementFieldMapping> getMappings() {
        return mappings;
    }
    
    // Repairs mappings whose stored ids no longer resolve. Each mapping gets at most one side
    // filled per call: if its element field was missing, its input field is not tried in the same
    // pass.
    public void updateMappingsReferences() {
        ListMap<ElementField> possibleElementFields = getPossibleElementFieldsForMapping();
        ListMap<Field> possibleFields = getPossibleFieldsForMapping();
        for (ElementFieldMapping mapping : mappings) {
            ElementField elementField = mapping.getElementField();
            if (elementField == null) {
                for (ElementField possibleElementField : possibleElementFields) {
                    // The first candidate whose last id part equals the last part of the stored id
                    // wins. The mapping is rebound to that candidate's full id.
                    String fieldLastIdPart = NodeUtil.getLastIdPart(possibleElementField.getId());
                    String actualFieldLastIdPart = NodeUtil.getLastIdPart(mapping.getElementFieldId());
                    if (fieldLastIdPart.equals(actualFieldLastIdPart)) {
                        mapping.setElementField(possibleElementField);
                        break;
                    }
                }
            } else {
                // The input field is matched by the element field's name first, then by its
                // persistence name. The mapping is left unchanged when neither matches.
                if (mapping.getField() == null) {
                    Field field = (Field)NodeUtil.getNodeByName(possibleFields, elementField.getName(), false);
                    if (field == null) {
                        field = (Field)NodeUtil.getNodeByName(possibleFields, elementField.getPersistenceName(), false);
                    }
                    if (field != null) {
                        mapping.setField(field);
                    }
                }
            }
        }
    }

    public Field getDateTimeField() {
        return fieldDateTime;
    }

    public Field getElementNameField() {
        return fieldElementName;
    }

    public Field getInsertCountField() {
        return fieldInsertCount;
    }

    public Field getUpdateCountField() {
        return fieldUpdateCount;
    }
    
    public Field getTotalCountField() {
        return fieldTotalCount;
    }

    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        // An elementFilterId value is dropped during upgrade. Every other property is passed on to
        // the superclass.
        if (!propertyId.equals("elementFilterId")) {
            super.upgradeProperty(propertyId, propertyValue);
        }
    }
}
