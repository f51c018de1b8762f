/*
 * Holds one stored account (id, name, group id and password hash) and exposes each field as a
 * Property in a ListMap, so that generic code such as the XML provider can read and write it by id
 * or by position. Every public setter goes through the matching Property rather than the field.
 * Any conversion in doSetValue, like the id normalisation, therefore applies equally to API calls
 * and to values loaded from XML, while the getters read the fields directly. A separate
 * upgradingRole slot carries a role read from older stored data until UserManager.load maps it to
 * a group.
 */
package com.jalvelio.platform.engine.secutiry;

import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserUtil;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.InvalidPropertyValueException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.io.Serializable;

public class IdPasswordUser extends AbstractNoListenerIdentifiable implements Serializable {
	public static final String PROP_ID = "id";
	public static final String PROP_NAME = "name";
	public static final String PROP_GROUP_ID = "groupId";
	public static final String PROP_PASSWORD_HASH = "passwordHash";
	
	private String id;
	private String name;
	private String groupId;
	private String passwordHash;
	
	/**
	 * Set only by upgradeProperty or setUpgradingRole; a non-null value marks a user read from the
	 * old role-based format, and it is not among the Properties.
	 */
	private String upgradingRole = null;
	
	/**
	 * Filled once in the constructor in the order id, name, groupId, passwordHash; index-based
	 * access through getProperty(obj, index) depends on this order.
	 */
	private ListMap<Property> properties;
	
	public IdPasswordUser() {
		name = null;
		properties = new ArrayListMap<>();
		
		Property prop = null;
		prop = new Property(PROP_ID, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return IdPasswordUser.this.id;
			}
			
			@Override
			protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
				String id = (String)newValue;
				// The stored id is the result of UserUtil.parseId, so getId can differ from the
				// value passed to setId.
				id = UserUtil.parseId(id);
				IdPasswordUser.this.id = id;
			}
		};
		prop.setName("Identificação");
		getProperties().add(prop);

		prop = new Property(PROP_NAME, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return IdPasswordUser.this.name;
			}
			
			@Override
			protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
				IdPasswordUser.this.name = (String)newValue;
			}
		};
		prop.setName("Nome");
		properties.add(prop);
		
		prop = new Property(PROP_GROUP_ID, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return IdPasswordUser.this.groupId;
			}
			
			@Override
			protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
				IdPasswordUser.this.groupId = (String)newValue;
			}
		};
		prop.setName("Grupo");
		properties.add(prop);
		
		// Holds the hash exactly as given; no hashing happens in this class.
		prop = new Property(PROP_PASSWORD_HASH, PropertyType.PASSWORD, "") {
			@Override
			protected Object doGetValue() {
				return IdPasswordUser.this.passwordHash;
			}
			
			@Override
			protected void doSetValue(Object newValue) throws InvalidPropertyValueException {
				IdPasswordUser.this.passwordHash = (String)newValue;
			}
		};
		prop.setName("Senha");
		getProperties().add(prop);
	}
	
	public String getPasswordHash() {
		return this.passwordHash;
	}
	
	public void setPasswordHash(String passwordHash) {
		getProperties().getById(PROP_PASSWORD_HASH).setValue(passwordHash);
	}
	
	public String getUpgradingRole() {
		return this.upgradingRole;
	}
	
	public void setUpgradingRole(String upgradingRole) {
		this.upgradingRole = upgradingRole;
	}
	
	/**
	 * Called while reading older XML. A "roles" value is parked in upgradingRole for
	 * UserManager.load to turn into a group id, and a "password" value is stored unchanged as the
	 * hash. Any other id throws, which UserXmlProvider wraps as an XmlException.
	 */
	public void upgradeProperty(String propertyId, String propertyValue) {
		if(propertyId.equals("roles")) {
			upgradingRole = propertyValue;
		} else if(propertyId.equals("password")) {
			setPasswordHash(propertyValue);
		} else {
			throw new RuntimeException("A propriedade com id '" + 
				propertyId + "' não é válida.");
		}
	}
	
	public ListMap<Property> getProperties() {
		return properties;
	}
	
	@Override
	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		getProperties().getById(PROP_ID).setValue(id);
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		getProperties().getById(PROP_NAME).setValue(name);
	}
	
	public String getGroupId() {
		return this.groupId;
	}
	
	public void setGroupId(String groupId) {
		getProperties().getById(PROP_GROUP_ID).setValue(groupId);
	}
	
	public void update(UserInfo user) {
		// The id must match exactly; update never changes the id itself.
		if(!user.getId().equals(getId())) {
			throw new IllegalArgumentException("Wrong user id: " + 
				user.getId());
		}
				
		// A null or blank name or group leaves the current value in place, so a caller may send
		// only the field it changes.
		if(user.getName() != null && !user.getName().trim().isEmpty()) {
			setName(user.getName());
		}
		
		if(user.getGroupId() != null && !user.getGroupId().trim().isEmpty()) {
			setGroupId(user.getGroupId());
		}
	}
	
	/**
	 * Copies only id, name and groupId, so the password hash never leaves this object through
	 * UserInfo.
	 */
	public UserInfo getUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setId(this.getId());
		userInfo.setName(this.getName());
		userInfo.setGroupId(this.getGroupId());
		return userInfo;
	}
}
