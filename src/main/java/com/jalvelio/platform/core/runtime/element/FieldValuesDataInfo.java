/*
 * A batch of field-value rows for a query session, optionally paired with a list of keys, plus the
 * last flag kept by AbstractDataInfo. doAppend merges a following batch into this one by extending
 * both lists in place.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.runtime.AbstractDataInfo;
import com.jalvelio.platform.core.runtime.DataInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Dados de campos para uma sessão de consulta.
 * 
 */
public class FieldValuesDataInfo extends AbstractDataInfo implements DataInfo, Serializable {
	
    private final List<Object> keysList;
    private final List<Object[]> fieldValuesList;

    //Builders
    public FieldValuesDataInfo(List<Object[]> fieldValuesList, boolean last) {
        this(null, fieldValuesList, last);
    }

    public FieldValuesDataInfo(List<Object> keysList, List<Object[]> fieldValuesList, boolean last) {
        super(last);
        this.keysList = keysList;
        // Rows are required. The list is later extended with addAll, so it must be mutable.
        this.fieldValuesList = Objects.requireNonNull(fieldValuesList);
    }

    //Getters
    public List<Object> getKeysList() {
        return keysList;
    }

    public List<Object[]> getFieldValuesList() {
        return fieldValuesList;
    }
    
    //Métodos redefinidos
    @Override
    protected void doAppend(DataInfo dataInfo) {
        // As chaves são opcionais
        if (this.keysList != null && ((FieldValuesDataInfo) dataInfo).keysList != null) {
            this.keysList.addAll(((FieldValuesDataInfo) dataInfo).keysList);
        }
        this.fieldValuesList.addAll(((FieldValuesDataInfo) dataInfo).fieldValuesList);
    }
    
}
