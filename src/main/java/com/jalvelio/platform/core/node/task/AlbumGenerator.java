/*
 * Deprecated task node that keeps an editable list of picture references as children. It builds a
 * candidate list from the picture of every registered album, and it is valid only when at least
 * one reference is set.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Album;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.PictureRef;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * The Class AlbumGenerator.
 * 
 */

@ClassId("AlbumGenerator")
@NodeSpecification(children = {
		@Child(classId = "PictureRef", editable = true) },
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Album_16x16.gif")
@Deprecated
public final class AlbumGenerator
	extends AbstractDocumentedTask
	implements Task {
	
	@ChildNode(PictureRef.class)
	private ListMap<PictureRef> pictureRefsToProcess;

	/**
	 * Gets the list of photographs to be processed.
	 *
	 * @return the photographs to be processed
	 */
	public ListMap<PictureRef> getPictureRefsToProcess() {
		return pictureRefsToProcess;
	}

	/**
	 * Gets the list of possible photographs to be processed.
	 *
	 * @return the possible photographs to be processed
	 */
	public ListMap<Picture> getPossiblePicturesToProcess() {
		ListMap<Picture> possiblePictures = new ArrayListMap<Picture>();
		
		// A new list is built on each call from the registry's current Album nodes, one picture
		// per album, so three albums give three entries.
		for (Album album : getNodeRegistry().getNodes(Album.class)) {
			possiblePictures.add(album.getPicture());
		}
		
		return possiblePictures;
	}
	
	/* (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#validate()
	 */
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		// The node is marked invalid before the check, so a thrown exception leaves it invalid.
		// The call below is reached only when the list is non-empty.
		setValid(false);

		// The inherited validation has already passed by this point, so an empty reference list is
		// the only failure this class adds.
		if (pictureRefsToProcess.size() == 0) {
			throw new InvalidNodeException(this,
					CoreBundle.getString("AlbumGenerator.MESSAGE_VALIDATE_PHOTOGRAPH_MUST_BE_DEFINED"));
		}
		
		setValid(true);
	}
}
