/*
 * Tells the generic XmlManager how to walk and rebuild the user store. The UserManager is the
 * root, its children are the groups followed by the users, and each group's children are its
 * ModelVisibility entries. Properties of users, groups and visibilities come straight from each
 * object's own Property list, so what is written and read is exactly that list. When reading,
 * newInstanceFromXml creates an empty object from the tag name, and addChildToObject files it into
 * the right list by its type. Values from older formats go through upgradeProperty to the object's
 * own upgradeProperty.
 */
package com.jalvelio.platform.engine.secutiry;

import com.jalvelio.platform.core.security.auth.ModelVisibility;
import com.jalvelio.platform.core.security.auth.UserGroup;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.xml.ClassIdSupportedXmlProvider;
import com.jalvelio.platform.util.xml.XmlException;

import java.util.Map;

public final class UserXmlProvider extends ClassIdSupportedXmlProvider {
	public UserXmlProvider() {
	}

	
	@Override
	public Object getChild(Object obj, int index) throws XmlException {
		if(obj instanceof UserManager) {
			UserManager userManager = (UserManager)obj;
			// Groups come first, followed by users
			if(index < userManager.getInternalGroups().size()) {
				return userManager.getInternalGroups().get(index);
			}
			
			return userManager.getInternalUsers().get(index - 
				userManager.getInternalGroups().size());
		} else if(obj instanceof UserGroup) {
			UserGroup userGroup = (UserGroup)obj;
			return userGroup.getModelVisibilities().get(index);
		} else {
			return null;
		}
	}
	
	@Override
	public int getChildCount(Object obj) throws XmlException {
		if(obj instanceof UserManager) {
			UserManager userManager = (UserManager)obj;
			// This sum matches the ranges that getChild splits the index into.
			return userManager.getInternalGroups().size() + 
					userManager.getInternalUsers().size();
		} else if(obj instanceof UserGroup) {
			UserGroup userGroup = (UserGroup)obj;
			return userGroup.getModelVisibilities().size();
		} else {
			return 0;
		}
	}
	
	@Override
	public Property getProperty(Object obj, String propertyId) throws 
	XmlException {
		if(obj instanceof IdPasswordUser) {
			IdPasswordUser user = (IdPasswordUser)obj;
			// Looks the property up by id in the object's own list; the same lookup serves users,
			// groups and visibilities.
			return user.getProperties().getById(propertyId);
		} else if(obj instanceof UserGroup) {
			UserGroup group = (UserGroup)obj;
			return group.getProperties().getById(propertyId);
		} else if(obj instanceof ModelVisibility) {
			ModelVisibility modelVisibility = (ModelVisibility)obj;
			return modelVisibility.getProperties().getById(propertyId);
		} else {
			throw new IllegalArgumentException("Invalid object: " + obj);
		}
	}
	
	@Override
	public Property getProperty(Object obj, int index) throws XmlException {
		if(obj instanceof IdPasswordUser) {
			IdPasswordUser user = (IdPasswordUser)obj;
			return user.getProperties().get(index);
		} else if(obj instanceof UserGroup) {
			UserGroup group = (UserGroup)obj;
			return group.getProperties().get(index);
		} else if(obj instanceof ModelVisibility) {
			ModelVisibility modelVisibility = (ModelVisibility)obj;
			return modelVisibility.getProperties().get(index);
		} else {
			throw new IllegalArgumentException("Invalid object: " + obj);
		}
	}
	
	@Override
	public int getPropertyCount(Object obj) throws XmlException {
		if(obj instanceof IdPasswordUser) {
			IdPasswordUser user = (IdPasswordUser)obj;
			return user.getProperties().size();
		} else if(obj instanceof UserGroup) {
			UserGroup group = (UserGroup)obj;
			return group.getProperties().size();
		} else if(obj instanceof ModelVisibility) {
			ModelVisibility modelVisibility = (ModelVisibility)obj;
			return modelVisibility.getProperties().size();
		} else if(obj instanceof UserManager) {
			// The manager carries no properties, only children; getProperty would throw for it.
			return 0;
		} else {
			throw new IllegalArgumentException("Invalid object: " + obj);
		}
	}
	
	@Override
	public Object newInstanceFromXml(Object parent, String xmlTag, 
	Map<String, String> xmlAttributes) throws XmlException {
		// Tags are the simple class names, so renaming IdPasswordUser, UserGroup or
		// ModelVisibility stops existing files from being read.
		if(xmlTag.equals(IdPasswordUser.class.getSimpleName())) {
			return new IdPasswordUser();
		} else if(xmlTag.equals(UserGroup.class.getSimpleName())) {
			return new UserGroup();
		} else if(xmlTag.equals(ModelVisibility.class.getSimpleName())) {
			return new ModelVisibility();
		} else {
			throw new IllegalArgumentException("Invalid xmlTag: " + xmlTag);
		}
	}
	
	@Override
	public void addChildToObject(Object parent, Object child) throws 
	XmlException {
		if(parent instanceof UserManager) {
			UserManager userManager = (UserManager)parent;
			
			if(child instanceof IdPasswordUser) {
				IdPasswordUser user = (IdPasswordUser)child;
				// Goes straight into the live list without the checks in addUser, so loaded users
				// are neither validated nor counted against the maximum.
				userManager.getInternalUsers().add(user);
			} else if(child instanceof UserGroup) {
				UserGroup group = (UserGroup)child;
				userManager.getInternalGroups().add(group);
			} else {
				throw new IllegalArgumentException("Invalid child for UserManager: " + 
					child);
			}
		} else if(parent instanceof UserGroup) {
			UserGroup userGroup = (UserGroup)parent;
			
			// Any other child type under a group is not added and raises no error.
			if(child instanceof ModelVisibility) {
				ModelVisibility modelVisibility = (ModelVisibility)child;
				userGroup.getModelVisibilities().add(modelVisibility);
			}
		} else {
			throw new IllegalArgumentException("Invalid parent: " + parent);
		}
	}
	
	@Override
	public void upgradeProperty(Object obj, String xmlTag, String propertyId, 
	String propertyValue) throws XmlException {
		// Any exception from the object's own upgradeProperty, such as an unknown property id,
		// becomes an XmlException naming the property and the tag; other object types fall back to
		// the base class.
		if(obj instanceof IdPasswordUser) {
			try {
				IdPasswordUser user = (IdPasswordUser)obj;
				user.upgradeProperty(propertyId, propertyValue);
			} catch(Exception ex) {
				throwErrorUpgradingProperty(propertyId, xmlTag, ex);
			}
		} else if(obj instanceof UserGroup) {
			try {
				UserGroup group = (UserGroup)obj;
				group.upgradeProperty(propertyId, propertyValue);
			} catch(Exception ex) {
				throwErrorUpgradingProperty(propertyId, xmlTag, ex);
			}
		} else {
			super.upgradeProperty(obj, xmlTag, propertyId, propertyValue);
		}
	}
	
	/**
	 * Always throws, so the catch blocks that call it never return normally.
	 */
	private void throwErrorUpgradingProperty(String propertyId, 
	String xmlTag, Exception ex) throws XmlException {
		throw new XmlException("Erro na atualização da propriedade '" + 
			propertyId + "' na tag XML <" + xmlTag + ">.", ex);
	}
}
