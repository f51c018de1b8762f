/*
 * Static helper that collects every album in the picture's node registry whose picture has the
 * same id as the given one. The result is a new list in registry order.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

public class AlbumUtil {

	private AlbumUtil() {
	}

	public static ListMap<Album> getPictureAlbums(Picture picture) {
		ListMap<Album> albums = new ArrayListMap<>();

		for (Album album : picture.getNodeRegistry().getNodes(Album.class)) {
			// Matches by id rather than by identity, so an album counts even if it resolved a
			// different instance with the same id.
			if (album.getPicture().getId().equals(picture.getId())) {
				albums.add(album);
			}
		}

		return albums;
	}
	
}
