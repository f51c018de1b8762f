package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.DataSet;
import com.jalvelio.platform.util.ListMap;

/**
 * Represents a set of {@link ElementData} for an {@link Element}.
 */
public interface ElementDataSet extends ElementData, DataSet {

    /**
     * Returns the {@link Filter} applied to this ElementDataSet, if any.
     *
     * @return the applied filters.
     */
    ListMap<Filter> getFilters();

    /**
     * Returns if this set of {@link ElementData} represents entity's raw data or filtered data.
     *
     * @return true if current data is filtered, false otherwise.
     */
    boolean isFiltered();

}
