/*
 * Holds the element data set that a session output reads from, leaving subclasses to turn it into
 * a DataInfo and release resources.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.runtime.DataInfo;

abstract class ElementSessionOutput {

    private ElementDataSet dataSet;

    public ElementSessionOutput() {
    }

    public void setDataSet(ElementDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public ElementDataSet getDataSet() {
        return dataSet;
    }

    public abstract DataInfo getDataInfo();

    public abstract void close();

}
