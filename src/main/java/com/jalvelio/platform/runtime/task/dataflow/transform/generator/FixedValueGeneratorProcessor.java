/*
 * Writes one configured constant into the target field of every record. initGenerator parses the
 * value from the step configuration once, and generateFieldValue ignores the record and returns
 * that cached object. endGenerator drops it.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.task.dataflow.transform.generator.FixedValueGenerator;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="FixedValueGenerator", type="Manager")
@Deprecated
public class FixedValueGeneratorProcessor extends FieldGeneratorProcessor<FixedValueGenerator> {

    //Internal vars:
    private Object fixedValue = null;

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.transform.generator.FieldGeneratorProcessor#initGenerator()
     */
    protected void initGenerator() {
        // Parsed once per run, so every record receives the same object reference.
        this.fixedValue = getGenerator().getParsedFixedValue();
    }

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.transform.generator.FieldGeneratorProcessor#endGenerator()
     */
    protected void endGenerator() {
        this.fixedValue = null;
    }

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.transform.generator.FieldGeneratorProcessor#generateFieldValue(com.jalvelio.platform.core.runtime.Data)
     */
    protected Object generateFieldValue(Data data) {
        // If the parsed value is null, every record's target field is set to null.
        return this.fixedValue;
    }
}
