/*
 * Collects the key and the values of selected fields for each record that passes an optional
 * filter, up to a fixed number of records. Keys and value arrays are kept in two lists that share
 * their index, and build wraps both into a FieldValuesDataInfo.
 */
package com.jalvelio.platform.runtime.transformation;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.lang.FilterManager;

import java.util.ArrayList;
import java.util.List;

public class FieldValuesBuilder implements DataInfoBuilder {

    private final List<Field> fields;
    /**
     * Cached at construction, so fields should not change size after the builder is created.
     */
    private final int fieldCount;
    private final int maxDataCount;
    private final List<Object[]> fieldValuesList = new ArrayList<>();
    private final List<Object> keysList = new ArrayList<>();
    private final FilterManager filterManager;

    private FieldValuesDataInfo resultInfo;

    public FieldValuesBuilder(List<Field> fields, Filter filter, int maxDataCount) {
        this.fields = fields;
        this.fieldCount = fields.size();
        this.maxDataCount = maxDataCount;

        if (filter != null)
            this.filterManager = (FilterManager) ManagerFactory.newInstance(filter);
        else
            this.filterManager = null;
    }

    @Override
    public void close() {
    }

    @Override
    public void processData(Data data) throws FullInfoBuilderException {
        // The limit is checked before the filter, so once full even a record the filter would
        // reject throws: with maxDataCount 2, the third call throws after two records were
        // accepted, and with 0 the first call throws.
        if (keysList.size() >= maxDataCount)
            throw new FullInfoBuilderException();

        // Rejected records add nothing and do not count toward the limit.
        if (filterManager != null && !filterManager.evaluate(data))
            return;

        keysList.add(data.getKeyValue());

        Object[] fieldValues = new Object[fieldCount];

        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
            // Values follow the order of the fields list, so fieldValues[i] belongs to
            // fields.get(i).
            fieldValues[fieldIndex] = data.getFieldValue(fields.get(fieldIndex));
        }

        fieldValuesList.add(fieldValues);
    }

    @Override
    public void build() {
        // The result is handed this builder's own lists.
        resultInfo = new FieldValuesDataInfo(keysList, fieldValuesList, true);
    }

    @Override
    public DataInfo getDataInfo() {
        // Returns null until build has run.
        return this.resultInfo;
    }

}
