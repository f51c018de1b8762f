/*
 * Writes a substring of another text field into the target field. initGenerator turns the
 * configured one-based start position and size into zero-based bounds once per run.
 * generateFieldValue applies those bounds to each record and returns null when there is no text or
 * the start is past its end.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.transform.generator.SubstringGenerator;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="SubstringGenerator", type="Manager")
@Deprecated
public class SubstringGeneratorProcessor extends FieldGeneratorProcessor<SubstringGenerator> {

    //Internal vars:
    private int textStartIndex;
    private int textSize;
    /**
     * This is the exclusive end index: for example, start position 3 and size 4 give index 2 and
     * end 6.
     */
    private int textEndIndex;
    private Field textField;

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.transform.generator.FieldGeneratorProcessor#initGenerator()
     */
    protected void initGenerator() {
        //Init internal fields:
        // (start index is changed to zero-based index)
        this.textStartIndex = getDataStep().getTextStartPosition() - 1;
        // A size of 0 means the text is taken to its end.
        this.textSize = getDataStep().getTextSize();
        this.textEndIndex = this.textStartIndex + this.textSize;
        this.textField = getDataStep().getTextField();
    }

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.transform.generator.FieldGeneratorProcessor#endGenerator()
     */
    protected void endGenerator() {
    }

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.transform.generator.FieldGeneratorProcessor#generateFieldValue(com.jalvelio.platform.core.runtime.Data)
     */
    protected Object generateFieldValue(Data data) {
        String textValue = null;
        String subText = null;

        //Get the text field value:
        textValue = (String)data.getFieldValue(this.textField);
        // For "ab", start position 3 gives index 2, which is greater than 1, so the method returns
        // null.
        if ((textValue != null) && (this.textStartIndex <= (textValue.length() - 1))) {
            //Do the substring process:
            if ((this.textSize != 0) && (this.textEndIndex <= (textValue.length() - 1))) {
                subText = textValue.substring(this.textStartIndex, this.textEndIndex);
            } else {
                subText = textValue.substring(this.textStartIndex);
            }
        }

        //Return the substring:
        return subText;
    }
}
