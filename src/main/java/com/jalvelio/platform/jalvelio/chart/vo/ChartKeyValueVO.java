/*
 * Holds one chart point: a key already formatted as text, the field type it was formatted from,
 * and a whole-number value.
 */
package com.jalvelio.platform.jalvelio.chart.vo;

import com.jalvelio.platform.core.node.FieldType;

public class ChartKeyValueVO {
    private FieldType keyType;
    private String    key;
    /**
     * ChartVO fills this with longValue, so any fraction in the source data is already dropped
     * here.
     */
    private long      value;

    public ChartKeyValueVO(String key, FieldType keyType, long value) {
        this.key = key;
        this.value = value;
        this.keyType = keyType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String Key) {
        this.key = Key;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public FieldType getKeyType() {
        return keyType;
    }

    public void setKeyType(FieldType keyType) {
        this.keyType = keyType;
    }
}
