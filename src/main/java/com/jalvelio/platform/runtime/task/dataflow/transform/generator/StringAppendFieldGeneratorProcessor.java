package com.jalvelio.platform.runtime.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.task.dataflow.transform.generator.StringAppendFieldGenerator;
import com.jalvelio.platform.core.node.task.dataflow.transform.generator.StringAppendPart;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="StringAppendFieldGenerator", type="Manager")
@Deprecated
public class StringAppendFieldGeneratorProcessor extends FieldGeneratorProcessor<StringAppendFieldGenerator> {

    /* (non-Javadoc)
     * @see com.jalvelio.platform.runtime.task.dataflow.transform.generator.FieldGeneratorProcessor#initGenerator()
     */
    protected void initGenerator() {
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
        //Use a StringBuilder to concatenate all field contents:
        StringBuilder strb = new StringBuilder();
        //Iterate over the parts:
        for (StringAppendPart part : getGenerator().getParts()) {
            //Get the field value:
            Object value = data.getFieldValue(part.getField());
            // With skipOnNull, a value whose string is empty is skipped like a null. Without it,
            // the empty value is still framed by prefix and suffix.
            if (value != null) {
                //Convert to string:
                String stringValue = value.toString();
                //Check skipOnNull:
                if (!part.isSkipOnNull() || (part.isSkipOnNull() && !stringValue.isEmpty())) {
                    //Append the prefix:
                    strb.append(part.getPrefix());
                    //Append the field value:
                    strb.append(stringValue);
                    //Append the sufix:
                    strb.append(part.getSufix());
                }
            } else {
                // A null value without skipOnNull still emits prefix and suffix with nothing
                // between them. For example, prefix "(" and suffix ")" give "()". The result is
                // never null; if every part is skipped it is an empty string.
                if (!part.isSkipOnNull()) {
                    //Append the prefix:
                    strb.append(part.getPrefix());
                    //Append the sufix:
                    strb.append(part.getSufix());
                }
            }
        }

        //Return the appended strings:
        return strb.toString();
    }
}
