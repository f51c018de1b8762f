/*
 * Subset that picks a `Picture` element by id and one of that picture's filters by id. It resolves
 * both through the node registry. When optimized, the picture and the filter are memoized until
 * `initOptimized` clears them. `getPossiblePropertyValues` limits the element choice to pictures
 * and the filter choice to the current picture's filters.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.Collections;
import java.util.List;

@ClassId("Album")
@NodeSpecification(
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Album_16x16.gif",
    children = {
@Child(classId = "PictureFilter", editable = false)}
)
public class Album extends AbstractSubset implements Subset {

	private Picture cachedPicture;
	private Filter cachedPictureFilter;
	
	@Override
	protected void initProperties() {
		super.initProperties();
		getProperties().getById("elementId").setName(CoreBundle.getString("Album.PROP_ELEMENT_ID"));
		getProperties().getById("filterId").setName(CoreBundle.getString("Album.PROP_FILTER_ID"));
	}

	@Override
	protected void initOptimized() {
		super.initOptimized();
		// Clears both caches, so the next lookup resolves the ids again.
		this.cachedPicture = null;
		this.cachedPictureFilter = null;
	}

	@Override
	public Filter getFilter() {
		if (isOptimized()) {
			// A null result is not memoized, so a missing filter is looked up again on each call.
			if (cachedPictureFilter == null) {
				cachedPictureFilter = doGetFilter();
			}
			return cachedPictureFilter;
		}
		else {
			return doGetFilter();
		}
	}

	private Filter doGetFilter() {
		Picture picture = getPicture();
		if (picture != null) {
			// Filter ids are looked up only among the selected picture's filters. With no picture,
			// there is no filter.
			return picture.getFilters().getById(getFilterId());
		}
		else {
			return null;
		}
	}
	
	public Picture getPicture() {
		if (isOptimized()) {
			if (cachedPicture == null) {
				// The node found by the registry is cast to `Picture`, and a null result stays
				// uncached.
				cachedPicture = (Picture) getNodeRegistry().getNode(this.getElementId());
			}
			return cachedPicture;
		}
		else {
			return (Picture) getNodeRegistry().getNode(this.getElementId());
		}
	}

	@Override
	public Element getElement() {
		return getPicture();
	}
	
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (propertyId.equals("elementId")) {
			return getNodeRegistry().getNodes(Picture.class);
		}
		else if (propertyId.equals("filterId")) {
			Picture picture = getPicture();
			if (picture != null) {
				return picture.getFilters();
			} 
			else {
				// With no picture selected, there are no filters to offer.
				return Collections.EMPTY_LIST;
			}
		}
		else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

}
