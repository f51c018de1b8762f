/*
 * Exposes the picture of the comparator's reference album as a soft link field, so that the
 * inherited UsedPictureField logic can list that picture's root fields as children, which its
 * specification marks as not editable. The constructor passes the comparator to the superclass,
 * which sets it as the parent.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Album;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Picture;

@NodeSpecification(name = "Fotografia de referência do Comparador de Fotografias", defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/LinkAttribute_16x16.gif",
	children={@Child(classId = "PictureComparatorPictureField", editable = false)})
public class ReferencePictureField extends UsedPictureField implements LinkField {

    
    public ReferencePictureField(PictureComparator pictureComparator) {
    	super(pictureComparator);
    }
    
    // Returns null when the comparator has no reference album, so getLinkedElement is null and the
    // inherited child lookups return empty results.
    @Override
    public Picture getPicture() {
    	Album album = getPictureComparator().getReferenceAlbum();
    	if (null != album) {
    		return album.getPicture();
    	}
    	return null;
    
    }

	@Override
	public String getDisplayFormat() {
		return null;
	}

	@Override
	public boolean isHardLink() {
		return false;
	}

	
}
