package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.ListMap;

import java.util.Collection;

/**
 * Represents a data context match with an {@link Element}.
 */
public interface ElementData extends Data {

    /**
     * Returns the {@link Element} this data is mapped to.
     *
     * @return the Element
     */
    Element getElement();

    /**
     * Returns all available {@link ElementField} for this {@link ElementData}.
     *
     * @return the available fields.
     */
    ListMap<ElementField> getAvailableFields();

    /**
     * Returns all available {@link ElementField} for this {@link ElementData} that match the
     * {@link Element.FieldScope}
     *
     * @return the available fields.
     */
    ListMap<ElementField> getAvailableFields(Element.FieldScope scope);

        /**
     * Returns available {@link ElementField} for this {@link ElementData} that are
     * component of the key.
     *
     * @return the available key fields.
     */
    ListMap<ElementField> getAvailableKeyFields();

    /**
     * Returns all available {@link ElementField} for this {@link ElementData} that are
     * component of the key and match the {@link Element.FieldScope}.
     * @param scope the {@link Element.FieldScope} to filter the fields returned.
     * @return the available key fields.
     */
    ListMap<ElementField> getAvailableKeyFields(Element.FieldScope scope);

    /**
     * Returns childs {@link ElementData} already linked (related as one-to-one)
     * to this instance. This is used to allow subclasses optimized implementation
     * when elements has one-to-one relationed elements.
     * @return a list of available child {@link ElementData} or an empty list if none available.
     */
    Collection<? extends ElementData> getAvailableChildElementDatas();

    /**
     * Returns a new {@link ElementData} that represents child data indicated by the
     * {@link LinkField}. Other elements related with a one-to-many relationed that aren't part
     * of set of already child {@link ElementData} available.
     * @param linkField the {@link LinkField} to evaluate.
     * @return the child {@link ElementData} instance.
     * @throws UnsupportedOperationException if the link is not supported.
     */
    ElementData getNewChildElementData(LinkField linkField) throws UnsupportedOperationException;

}
