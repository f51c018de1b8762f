package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.element.Calculation;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.util.ListMap;

/**
 * A generic derived field implementation. A derived field is an Element field
 * whose values are calculated from other Element fields.
 */
@Deprecated
public abstract class DerivedField extends Calculation {
    /**
     * Returns an unmodifiable ListMap, containing the necessary Element
     * Fields to derive the values of this Field.
     *
     * @return an unmodifiable ListMap, containing the necessary Element
     *         Fields to derive the values of this Field, or an empty ListMap if no fields are needed.
     */
    public abstract ListMap<ElementField> getNeededEntityFields();
}
