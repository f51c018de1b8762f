/*
 * Adapts a DataStep to the FieldProvider interface by forwarding both field lookups to the wrapped
 * step, so its fields can serve wherever a FieldProvider is expected.
 */
package com.jalvelio.platform.core.node.task.dataflow;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.util.ListMap;

public class DataStepFieldProvider implements FieldProvider {

    private final DataStep dataStep;

    public DataStepFieldProvider(DataStep dataStep) {
        
        this.dataStep = dataStep;
    }

    @Override
    public Field getFieldById(String fieldId) {
        return dataStep.getFieldById(fieldId);
    }

    @Override
    public ListMap<? extends Field> getFields() {
        return dataStep.getFields();
    }
    
}
