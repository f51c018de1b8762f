/*
 * Serves as the base for link fields that each stand for a whole picture used by a picture
 * comparator. The comparator is set as the parent on construction, subclasses choose the picture
 * through getPicture, and child fields are built on demand by wrapping the picture's fields in
 * PictureComparatorPictureField objects.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

public abstract class UsedPictureField extends PictureComparatorField 
	implements LinkField {

	public UsedPictureField(PictureComparator pictureComparator) {
		setParent(pictureComparator);
	}
	
    public PictureComparator getPictureComparator() {
    	return (PictureComparator) getParent();
    }
    
	@Override
	public int getFieldSize() {
		return 0;
	}

	@Override
	public FieldType getFieldType() {
		return FieldType.OBJECT;
	}

	@Override
	public boolean isKey() {
		return true;
	}

	/**
	 * Builds a new list on every call from the picture's ROOT-scope fields; when no picture is
	 * linked it returns an empty list map.
	 */
	@Override
	public ListMap<ElementField> getChildFields() {
        if (getLinkedElement() != null) {
            ListMap<ElementField> children = new ArrayListMap<ElementField>();
            for (ElementField field : getPicture().getFields(Element.FieldScope.ROOT)) {
                children.add(new PictureComparatorPictureField(this, field));
            }
            return children;
        }
        return ListMaps.<ElementField>emptyListMap();
    }

	/**
	 * Turns the full id into one relative to this field's id and wraps the matching picture field;
	 * it returns null when no picture is linked.
	 */
	protected PictureComparatorField getChildFieldById(String id) {
		if (getLinkedElement() != null) {
            String relativeId = NodeUtil.getRelativeId(getId(), id);
            return new PictureComparatorPictureField(this, getPicture().getFieldById(relativeId));
        }
        return null;
	}

	@Override
	public ElementField getParentField() {
		return null;
	}

	@Override
	public Element getLinkedElement() {
		return getPicture();
	}

	public abstract Picture getPicture();
	
	
}
