/*
 * Contract for gathering Data records into a DataInfo; processData throws FullInfoBuilderException
 * when no more records fit.
 */
package com.jalvelio.platform.runtime.transformation;

import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.DataInfo;

public interface DataInfoBuilder<D extends DataInfo> {

    void processData(Data data) throws FullInfoBuilderException;

    void build();

    void close();

    D getDataInfo();
}
