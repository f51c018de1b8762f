/*
 * Base for data-flow steps that bring new fields into the flow. Each step holds input fields as
 * child nodes and exposes, as its own fields, the fields of its one preceding step followed by its
 * enabled input fields. Lookups by id try the preceding step first, then the enabled input fields.
 * In optimized mode the enabled-field list is built once and kept until initOptimized runs again.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

public abstract class DataInput extends DataStep {

    @ChildNode(InputField.class)
    private ListMap<InputField> inputFields;

    /**
     * Filled lazily by getEnabledInputFields, and only in optimized mode; null means the list has
     * not been built yet.
     */
    private ListMap<InputField> cachedEnabledInputFields;

    @Override
    protected void initOptimized() {
        // Cleared so the next optimized lookup rebuilds the list from the current input fields.
        cachedEnabledInputFields = null;
        super.initOptimized();
    }

    public ListMap<InputField> getInputFields() {
        return inputFields;
    }

    public ListMap<InputField> getEnabledInputFields() {
        if (isOptimized()) {
            if (cachedEnabledInputFields == null) {
                cachedEnabledInputFields = doGetEnabledInputFields();
            }
            return cachedEnabledInputFields;
        }
        return doGetEnabledInputFields();
    }

    private ListMap<InputField> doGetEnabledInputFields() {
        ListMap<InputField> enabledFields = new ArrayListMap<InputField>();
        for (InputField inputField : inputFields) {
            if (inputField.isEnabled()) {
                enabledFields.add(inputField);
            }
        }
        return enabledFields;
    }


    @Override
    public void validate() throws InvalidNodeException {
        // The node is marked invalid first, so it stays invalid if any check throws; only reaching
        // the end marks it valid.
        setValid(false);
        if (inputFields.size() == 0) {
            throw new InvalidNodeException(this, "Pelo menos 1 Campo de Entrada deve ser definido.");
        }
        super.validate();
        setValid(true);
    }

    public ListMap<Field> getPreviousStepFields() {
        ListMap<Field> fields = new ArrayListMap<Field>();
        // Only the first input step is read, in line with the limit of one set by
        // getMaxInputSteps; the null check covers a step with no input step connected.
        DataStep dataStep = getDataFlow().getInputSteps(this).getFirst();
        if (dataStep != null) {
            fields.addAll(dataStep.getFields());
        }
        return fields;
    }

    @Override
    protected ListMap<Field> doGetFields() {
        ListMap<Field> fields = new ArrayListMap<Field>(getPreviousStepFields());
        fields.addAll(getEnabledInputFields());
        return fields;
    }

    @Override
    public Field getFieldById(String fieldId) {
        // A preceding-step field wins over an input field with the same id, and a disabled input
        // field is never returned.
        Field field = getPreviousStepFields().getById(fieldId);
        if (field != null) {
            return field;
        }
        InputField inputField = inputFields.getById(fieldId);
        if (inputField != null && inputField.isEnabled()) {
            return inputField;
        }
        return null;
    }

    @Override
    public int getMaxInputSteps() {
        return 1;
    }

    @Override
    public int getMinInputSteps() {
        return 0;
    }
}
