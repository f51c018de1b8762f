/*
 * Turns the rows of a session's data set into FieldValuesDataInfo batches of keys and the values
 * of the configured fields, reading at most fetchSize rows per call; each call continues from
 * where the cursor stopped.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Output returning keys and field values of the data set, at most fetchSize rows at a time.
 */
class FieldValuesElementSessionOutput extends ElementSessionOutput {

    private final String[] fieldsToLoadIds;

    private final int fetchSize;

    public FieldValuesElementSessionOutput(String[] fieldsToLoadIds, int fetchSize) {
        this.fieldsToLoadIds = fieldsToLoadIds;
        this.fetchSize = fetchSize;
    }

    @Override
    public DataInfo getDataInfo() {
        List<Object[]> fieldValuesList = new ArrayList<>();
        List<Object> keysList = new ArrayList<>();
        int fieldCount = fieldsToLoadIds.length;
        boolean isLastInfo = true;
        // isLastInfo stays true only if the set runs out first. Example: fetchSize 1000 and 2500
        // rows give batches of 1000, 1000 and 500, with only the last flagged; exactly 1000 rows
        // give 1000 unflagged, then an empty flagged batch.
        while(getDataSet().next()) {
            keysList.add(getDataSet().getKeyValue());
            Object[] fieldValues = new Object[fieldCount];
            for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                ElementField field = getDataSet().getAvailableFields()
                        .getById(fieldsToLoadIds[fieldIndex]);
                fieldValues[fieldIndex] = getDataSet().getFieldValue(field);
            }
            fieldValuesList.add(fieldValues);
            if(fieldValuesList.size() >= fetchSize) {
                isLastInfo = false;
                break;
            }
        }
        return new FieldValuesDataInfo(keysList, fieldValuesList, isLastInfo);
    }

    @Override
    public void close() {
    }

}
