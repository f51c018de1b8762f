/*
 * Static helpers over ElementField collections. They parse values and check string length, filter
 * fields by key, leaf or freely-modifiable flags and by FieldType, and walk a field's parent chain
 * into a list that starts at the topmost ancestor. They also build the default set of fields an
 * element displays. Each filter makes a new list in input order and does not change its argument:
 * List inputs give an ArrayList and ListMap inputs give an ArrayListMap. Parsing and formatting
 * are delegated to FieldUtil, and this class adds only the string size check.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.InvalidValueException;
import com.jalvelio.platform.util.ListMap;

import java.util.ArrayList;
import java.util.List;

public final class ElementFieldUtil {

    private ElementFieldUtil() { }

    /**
     * Parses through FieldUtil, then rejects a STRING result longer than getFieldSize(); for
     * example, with size 10 an 11-character result throws with "(11 > 10)" in the message. A null
     * result skips the check and is returned as is.
     */
    public static Object parseFieldValue(ElementField field, Object value) throws InvalidValueException {
        // Realiza o parsing do campo
        Object parsedValue = FieldUtil.parseFieldValue(field, value);

        // Valida tamanho de String
        if (parsedValue != null && field.getFieldType() == FieldType.STRING) {
            int valueSize = ((String) parsedValue).length();
            if (valueSize > field.getFieldSize()) {
                // The message quotes the original input value, not the parsed string whose length
                // was measured.
                throw new InvalidValueException("Valor texto maior do que o suportado pelo campo '" + field.getName() + "': '" + value.toString() + "' (" + valueSize + " > " + field.getFieldSize() + ")");
            }
        }

        // Retorna o resultado
        return parsedValue;
    }

    /**
     * Keeps the fields whose isKey() is true, in their original order; an empty input gives an
     * empty list.
     */
    public static <T extends ElementField> List<T> getKeyFields(List<T> fields) {
        List<T> keyFields = new ArrayList<T>();
        for (T field : fields) {
            if (field.isKey()) {
                keyFields.add(field);
            }
        }
        return keyFields;
    }

    public static <T extends ElementField> ListMap<T> getKeyFields(ListMap<T> fields) {
        ListMap<T> keyFields = new ArrayListMap<T>();
        for (T field : fields) {
            if (field.isKey()) {
                keyFields.add(field);
            }
        }
        return keyFields;
    }

    /**
     * Complement of getKeyFields: the same pass, keeping fields whose isKey() is false, so the
     * local keyFields actually holds the non-key fields.
     */
    public static <T extends ElementField> List<T> getNonKeyFields(List<T> fields) {
        List<T> keyFields = new ArrayList<T>();
        for (T field : fields) {
            if (!field.isKey()) {
                keyFields.add(field);
            }
        }
        return keyFields;
    }

    public static <T extends ElementField> ListMap<T> getNonKeyFields(ListMap<T> fields) {
        ListMap<T> keyFields = new ArrayListMap<T>();
        for (T field : fields) {
            if (!field.isKey()) {
                keyFields.add(field);
            }
        }
        return keyFields;
    }

    /**
     * Keeps only fields whose isLeafField() is true, preserving order.
     */
    public static <T extends ElementField> List<T> getLeafFields(List<T> fields) {
        List<T> leafFields = new ArrayList<T>();
        for (T field : fields) {
            if (field.isLeafField()) {
                leafFields.add(field);
            }
        }
        return leafFields;
    }

    public static <T extends ElementField> ListMap<T> getLeafFields(ListMap<T> fields) {
        ListMap<T> leafFields = new ArrayListMap<T>();
        for (T field : fields) {
            if (field.isLeafField()) {
                leafFields.add(field);
            }
        }
        return leafFields;
    }

    /**
     * Keeps only fields whose isFreelyModifiable() is true, preserving order.
     */
    public static <T extends ElementField> ListMap<T> getFreelyModifiableFields(ListMap<T> fields) {
        ListMap<T> freelyModifiableFields = new ArrayListMap<T>();
        for (T field : fields) {
            if (field.isFreelyModifiable()) {
                freelyModifiableFields.add(field);
            }
        }
        return freelyModifiableFields;
    }

    /**
     * Like the one-argument form, but a field must also have a type equal to one of types. With no
     * types nothing passes, unlike getFieldHierachyForTypes, where an empty types array turns the
     * filter off.
     */
    public static <T extends ElementField> ListMap<T> getFreelyModifiableFields(ListMap<T> fields, FieldType... types) {
        ListMap<T> freelyModifiableFields = new ArrayListMap<T>();
        for (T field : fields) {
            if (field.isFreelyModifiable()) {
                // Inclui apenas os campos dos tipos em 'types'
                for (FieldType type : types) {
                    if (field.getFieldType() == type) {
                        freelyModifiableFields.add(field);
                    }
                }
            }
        }
        return freelyModifiableFields;
    }

    /**
     * Returns the whole chain, because an empty types array disables filtering in
     * getFieldHierachyForTypes.
     */
    public static <T extends ElementField> ListMap<T> getFieldHierachy(T field) {
        return getFieldHierachyForTypes(field);
    }

    /**
     * Climbs from field through getParent() and inserts each kept field at index 0, so the result
     * runs from top to bottom. For example, the chain A > B > C starting at C gives [A, B, C], and
     * types that match only A and C give [A, C]. The climb ends at the first parent that is not an
     * ElementField, null included.
     */
    public static <T extends ElementField> ListMap<T> getFieldHierachyForTypes(T field, FieldType... types) {
        ListMap<T> resultFields = new ArrayListMap<T>();

        T currentField = field;
        while (currentField != null) {
            // Inclui em 'types', se especificado
            if (types.length > 0) {
                for (FieldType type : types) {
                    if (currentField.getFieldType() == type) {
                        resultFields.add(0, currentField);
                        // Stops after the first match so the field is inserted once.
                        break;
                    }
                }
            } else {
                resultFields.add(0, currentField);
            }

            // Obtém próximo campo na hierarquia
            if (currentField.getParent() instanceof ElementField) {
                // The cast is unchecked; the parent is taken to be the same T as the starting
                // field.
                currentField = (T) currentField.getParent();
            } else {
                currentField = null;
            }
        }
        return resultFields;

    }

    /**
     * The opposite of getFieldHierachyForTypes: the same top-to-bottom walk, but fields whose type
     * appears in types are dropped, and an empty types array keeps them all.
     */
    public static <T extends ElementField> ListMap<T> getFieldHierachyExcludingTypes(T field, FieldType... types) {
        ListMap<T> resultFields = new ArrayListMap<T>();

        T currentField = field;
        while (currentField != null) {
            // Exclui os tipos em 'types', se especificado
            if (types.length > 0) {
                boolean exclude = false;
                for (FieldType type : types) {
                    if (currentField.getFieldType() == type) {
                        exclude = true;
                        break;
                    }
                }
                if (!exclude) {
                    resultFields.add(0, currentField);
                }
            } else {
                resultFields.add(0, currentField);
            }

            // Obtém próximo campo na hierarquia
            if (currentField.getParent() instanceof ElementField) {
                currentField = (T) currentField.getParent();
            } else {
                currentField = null;
            }
        }
        return resultFields;

    }

    /**
     * Formats using the field's own type and display format.
     */
    public static String toStringValue(ElementField field, Object value) {
        return FieldUtil.toStringValue(field.getFieldType(), value, field.getDisplayFormat());
    }

    /**
     * Builds the result in three passes, and their order is the order of the result: key leaf
     * fields first, then persisted fields without the modification-date field, then root-level
     * DynamicFields.
     */
    public static ListMap<ElementField> getDefaultElementFieldsForDisplay(Element element) {

        ListMap<ElementField> fieldsToLoad = new ArrayListMap<ElementField>();

        // Atributos folha que sejam chaves, próprias ou de elementos referenciados
        for (ElementField leafField : element.getFields(Element.FieldScope.LEAF)) {
            // A leaf under a parent is kept only when it is an Attribute under a LinkAttribute and
            // the matching field of the linked element is a key; leaves under any other parent are
            // skipped.
            if (leafField.getParent() != null) {
                if (leafField instanceof Attribute && leafField.getParent() instanceof LinkAttribute) {
                    Element parent = ((LinkAttribute) leafField.getParent()).getLinkedElement();
                    // The last part of the leaf's id names the corresponding field inside the
                    // linked element.
                    if (parent.getFieldById(NodeUtil.getLastIdPart(leafField.getId())).isKey()) {
                        fieldsToLoad.add(leafField);
                    }
                }
            } else {
                // A top-level leaf is kept according to its own key flag.
                if (leafField.isKey()) {
                    fieldsToLoad.add(leafField);
                }
            }
        }

        // Todos os atributos persistidos
        fieldsToLoad.addAll(element.getFields(Element.FieldScope.PERSISTED));
        if (element.getModificationDateField() != null) {
            // Removing it after the persisted pass keeps the modification-date field out of the
            // result.
            fieldsToLoad.remove(element.getModificationDateField());
        }

        // Campos dinâmicos
        fieldsToLoad.addAll(element.getFields(Element.FieldScope.ROOT, DynamicField.class));

        // Resultado
        return fieldsToLoad;

    }

}
