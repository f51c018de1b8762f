/*
 * Holds descriptive data for a model: id, display name, version, whether it needs an update and
 * whether removal is protected. Every field is mutable through setters, the object is
 * serializable, toString shows the name, and a fixed model icon is offered for the small icon
 * type.
 */
package com.jalvelio.platform.core.runtime.model;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.icon.Iconifiable;
import com.jalvelio.platform.core.resource.CoreIcons;
import com.jalvelio.platform.util.AbstractIdentifiable;
import com.jalvelio.platform.util.Identifiable;

import java.io.Serializable;

import javax.swing.ImageIcon;

public class ModelInfo extends AbstractIdentifiable implements Identifiable, Iconifiable, Serializable {

	private String id;
	private String name;
	private boolean needsUpdate;
	private int version;
	private boolean removalProtected;
	

	public ModelInfo() {
		super();
		this.id = null;
		this.name = null;
		this.needsUpdate = false;
		this.version = 0;
		// The no-argument constructor defaults to protected from removal, while the other
		// constructor takes the flag explicitly.
		this.removalProtected = true;
	}

	public ModelInfo(String id, String name, boolean removalProtected, int version) {
		super();
		this.id = id;
		this.name = name;
		this.version = version;
		this.removalProtected = removalProtected;
		// needsUpdate starts false in both constructors; callers raise it later through
		// setNeedsUpdate.
		this.needsUpdate = false;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean needsUpdate() {
		return needsUpdate;
	}
	
	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public boolean isRemovalProtected() {
		return removalProtected;
	}

	public void setRemovalProtected(boolean removalProtected) {
		this.removalProtected = removalProtected;
	}

	@Override
	public String toString() {
		// Returns null when no name has been set.
		return name;
	}

	@Override
	public ImageIcon getIcon(IconType type) {
		// Only SMALL has an icon; other types yield null, and a null type throws
		// NullPointerException from the switch.
		switch (type) {
		case SMALL:
			return CoreIcons.MODEL;
		default:
			return null;
		}
	}

	@Override
	public String getIconPath(IconType type) {
		switch (type) {
		case SMALL:
			// Classpath resource path for the SMALL icon; other types get null.
			return "/com/jalvelio/platform/core/resource/images/Model_16x16.png";
		default:
			return null;
		}
	}
}
