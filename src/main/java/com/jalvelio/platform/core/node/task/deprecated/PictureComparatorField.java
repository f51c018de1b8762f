/*
 * Base for the comparator's own fields, each a leaf with an empty child list.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.element.AbstractElementField;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

public abstract class PictureComparatorField extends AbstractElementField implements ElementField {

    public PictureComparatorField() {
    }
    
    @Override
    public ListMap<ElementField> getChildFields() {
        return ListMaps.emptyListMap(); // Sempre
    }

    @Override
    public boolean isLeafField() {
        return true;
    }

}
