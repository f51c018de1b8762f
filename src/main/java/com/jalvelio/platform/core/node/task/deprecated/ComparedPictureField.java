/*
 * A link field of a picture comparator that points at the picture of the comparator's compared
 * album rather than holding a picture of its own.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.Album;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ComparedPictureField")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/LinkAttribute_16x16.gif",
        children = {@Child(classId = "PictureComparatorPictureField", editable = false)})
public class ComparedPictureField extends UsedPictureField implements LinkField {

    public ComparedPictureField(PictureComparator pictureComparator) {
        super(pictureComparator);
    }

    @Override
    public Picture getPicture() {
        // Resolved on each call from the comparator's compared album, returning null when no album
        // is set.
        Album album = getPictureComparator().getComparedAlbum();
        if (album != null) {
            return album.getPicture();
        } else {
            return null;
        }
    }

    // ---------------------
    // LinkField
    // ---------------------
    @Override
    public boolean isHardLink() {
        // Reports a soft link, and getDisplayFormat below supplies no format (null).
        return false;
    }

    @Override
    public String getDisplayFormat() {
        return null;
    }
}
