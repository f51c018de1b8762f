/*
 * Keeps a registry of users and groups in two in-memory ListMaps and stores them in one XML file
 * through an XmlManager backed by a UserXmlProvider. load must run before any change, because save
 * refuses to write while no file is set. Each public mutator checks its input, changes the
 * in-memory lists, and then rewrites the whole file. Passwords are stored as salted PBKDF2-SHA256
 * strings, and login also accepts unsalted SHA-1 hex hashes. All public methods synchronize on the
 * instance.
 */
package com.jalvelio.platform.engine.secutiry;

import com.jalvelio.platform.core.engine.MaxNumberOfUsersException;
import com.jalvelio.platform.core.security.auth.InvalidPasswordException;
import com.jalvelio.platform.core.security.auth.InvalidUserException;
import com.jalvelio.platform.core.security.auth.NoSuchUserException;
import com.jalvelio.platform.core.security.auth.UserGroup;
import com.jalvelio.platform.core.security.auth.UserGroupHasUsersException;
import com.jalvelio.platform.core.security.auth.UserIdExistsException;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserLogin;
import com.jalvelio.platform.core.security.auth.UserPasswordValidator;
import com.jalvelio.platform.core.security.auth.UserRole;
import com.jalvelio.platform.core.security.auth.UserUtil;
import com.jalvelio.platform.engine.EnginePermissions;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.xml.IncompatibleXmlSchemaVersionException;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.logging.Logger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Hex;

public final class UserManager {
	private static final Logger logger = Logger.getLogger(UserManager.class.getName());
	
	/**
	 * Marks the salted format; matchesPasswordHash uses this prefix to choose how to verify a
	 * stored hash.
	 */
	private static final String PASSWORD_HASH_PREFIX = "pbkdf2-sha256$";
	/**
	 * The count is written into each hash string, so changing it only affects new hashes; existing
	 * ones keep verifying with their own stored count.
	 */
	private static final int PASSWORD_HASH_ITERATIONS = 600000;

	/**
	 * Supplies the maximum user count that addUser checks.
	 */
	private final EnginePermissions permissions;
	/**
	 * Null until load runs; while it is null, save throws IllegalStateException wrapped in a
	 * RuntimeException.
	 */
	private File file;
	private final XmlManager xmlManager;
	private final ListMap<IdPasswordUser> users;
	private final ListMap<UserGroup> groups;
	private final UserXmlProvider xmlProvider;
	
	public UserManager(EnginePermissions permissions) {
		this.permissions = permissions;
		users = new ArrayListMap<IdPasswordUser>();
		groups = new ArrayListMap<UserGroup>();
		file = null;
		xmlProvider = new UserXmlProvider();
		xmlManager = new XmlManager(xmlProvider);
	}
	
	/**
	 * Each call draws a fresh 16-byte salt, so the same password hashes to a different string
	 * every time. Verification must therefore reuse the salt parsed from the stored string instead
	 * of hashing again with a new one.
	 */
	private String getPasswordHash(String password) throws GeneralSecurityException {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return getPasswordHash(password, salt, PASSWORD_HASH_ITERATIONS);
	}
	
	// Stored as "pbkdf2-sha256$<iterations>$<salt>$<hash>", salt and hash in Base64
	private String getPasswordHash(String password, byte[] salt, int iterations) throws GeneralSecurityException {
		// 256 is the derived key length in bits, giving a 32-byte hash.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		// With 600000 iterations the result is the prefix, "600000", a 24-character Base64 salt
		// (16 bytes) and a 44-character Base64 hash (32 bytes), joined by "$".
		return PASSWORD_HASH_PREFIX + iterations + "$" + Base64.getEncoder().encodeToString(salt) + "$" + 
			Base64.getEncoder().encodeToString(hash);
	}
	
	private boolean matchesPasswordHash(String password, String passwordHash) throws GeneralSecurityException {
		String computedHash;
		if(passwordHash.startsWith(PASSWORD_HASH_PREFIX)) {
			// Splitting gives [prefix, iterations, salt, hash]. The recomputed string is compared
			// whole, so prefix, count and salt match by construction and only the hash part
			// decides.
			String[] parts = passwordHash.split("\\$");
			computedHash = getPasswordHash(password, Base64.getDecoder().decode(parts[2]), 
				Integer.parseInt(parts[1]));
		} else {
			// Unsalted SHA-1 hex, as kept by user files written before the salted hash
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// ISO-8859-1 encodes one byte per char, so password.length() equals the byte count
			// here.
			md.update(password.getBytes(Charset.forName("ISO-8859-1")), 0, password.length());
			byte[] sha1Hash = md.digest();
			// Hex.encodeHex yields 40 lowercase hex chars, and the comparison below is
			// case-sensitive.
			computedHash = new String(Hex.encodeHex(sha1Hash));
		}
		// MessageDigest.isEqual takes time that does not depend on where the byte arrays first
		// differ.
		return MessageDigest.isEqual(computedHash.getBytes(StandardCharsets.UTF_8), 
			passwordHash.getBytes(StandardCharsets.UTF_8));
	}
	
	
	public synchronized void load(File file) throws XmlException, IOException, IncompatibleXmlSchemaVersionException {
		this.file = file;
		
		boolean initGroups = false;
		boolean initUsers = false;
		
		if(this.file.exists()) {
			// Reads the existing file into this manager, and the loop below then scans the users
			// it produced.
			xmlManager.fromXml(this, this.file);
			
			// Users stored in the old role-based format require the default groups
			for(IdPasswordUser user : users) {
				// A non-null upgrading role marks a user read from the old role-based format.
				if(user.getUpgradingRole() != null) {
					initGroups = true;
					break;
				}
			}
		} else {
			initGroups = true;
			initUsers = true;
		}
		
		// Creates four groups, one per role, none restricted to models. Their ids are read back
		// from getId after creation to link users.
		if(initGroups) {
			UserGroup adminGroup = new UserGroup();
			adminGroup.setName("Administração");
			adminGroup.setRestrictModels(false);
			adminGroup.setRole(UserRole.ADMIN);
			groups.add(adminGroup);
			
			UserGroup modelerGroup = new UserGroup();
			modelerGroup.setName("Modelagem");
			modelerGroup.setRestrictModels(false);
			modelerGroup.setRole(UserRole.MODELER);
			groups.add(modelerGroup);
			
			UserGroup explorerGroup = new UserGroup();
			explorerGroup.setName("Exploração");
			explorerGroup.setRestrictModels(false);
			explorerGroup.setRole(UserRole.EXPLORER);
			groups.add(explorerGroup);
			
			UserGroup readerGroup = new UserGroup();
			readerGroup.setName("Consulta");
			readerGroup.setRestrictModels(false);
			readerGroup.setRole(UserRole.WEB_EXPLORER);
			groups.add(readerGroup);
			
			for(IdPasswordUser user : users) {
				if(user.getUpgradingRole() != null) {
					// Only the legacy role "admin" maps to the admin group; any other legacy role
					// lands in the WEB_EXPLORER group.
					if(user.getUpgradingRole().equals("admin")) {
						user.setGroupId(adminGroup.getId());
					} else {
						user.setGroupId(readerGroup.getId());
					}
				}
			}
			
			// With no file, an admin user is seeded through addUser, so it passes the same cap, id
			// checks and hashing; checked exceptions become RuntimeException.
			if(initUsers) {
				UserInfo user = new UserInfo();
				user.setId("admin");
				user.setName("Administrador");
				user.setGroupId(adminGroup.getId());
				
				try {
					this.addUser(user, "changeme");
				} catch(Exception ex) {
					throw new RuntimeException(ex);
				}
			}
			
			save();
		}
	}
	
	/**
	 * Any failure, including a missing file, is rethrown unchecked, and the in-memory change made
	 * before the call is kept even when writing fails.
	 */
	private void save() {
		try {
			if(file == null) {
				throw new IllegalStateException("Primeiro é necessário abrir " + 
					"o gerenciador pelo método load(File).");
			}

			xmlManager.toXmlFile(this, file);
		} catch(Exception ex) {
			throw new RuntimeException("Erro na gravação dos dados.", ex);
		}
	}
	
	
	public synchronized UserGroup getGroup(String groupId) {
		return groups.getById(groupId);
	}
	
	/**
	 * Returns a new UserInfo holding only id, name and groupId, never the password hash; returns
	 * null for an unknown id.
	 */
	public synchronized UserInfo getUser(String userId) {
		IdPasswordUser idPasswordUser = users.getById(userId);
		
		if(idPasswordUser != null) {
			UserInfo user = new UserInfo();
			user.setId(idPasswordUser.getId());
			user.setName(idPasswordUser.getName());
			user.setGroupId(idPasswordUser.getGroupId());
			return user;
		} else {
			return null;
		}
	}
	
	public synchronized void addUser(UserInfo user, String password) throws 
	UserIdExistsException, InvalidUserException, InvalidPasswordException, 
	MaxNumberOfUsersException {
		// The cap is checked before any validation: with a maximum of 5 and five stored users, a
		// sixth fails here even if its data is invalid.
		if(users.size() >= permissions.getMaxUsers()) {
			String msg = "Máximo de " + String.valueOf(permissions.getMaxUsers()) + 
					" usuários já atingido.";
			throw new MaxNumberOfUsersException(msg);
		}
		
		if(user.getId() == null || user.getId().trim().isEmpty()) {
			throw new InvalidUserException("The id is required.");
		} else {
			// The id must already equal its parsed form; any difference rejects it rather than
			// silently altering it.
			String parsedId = UserUtil.parseId(user.getId());
			if(!parsedId.equals(user.getId())) {
				throw new InvalidUserException("The id may only have " + 
					"lowercase letters without accent, digits, and/or one of " + 
					"the following characters: _-.");
			}
		}
		
		for(IdPasswordUser existentUser : users) {
			// Stored ids are trimmed and lowercased before being compared with the new id, which
			// has just passed the parse check.
			if(existentUser.getId().trim().toLowerCase().equals(user.getId())) {
				throw new UserIdExistsException("A user with id '" + user.getId() + 
					"' already exists.");
			}
		}
		
		if(user.getName() == null || user.getName().trim().isEmpty()) {
			throw new InvalidUserException("The name is required.");
		} 
		
		if(user.getGroupId() == null || user.getGroupId().trim().isEmpty()) {
			throw new InvalidUserException("The groupId is required.");
		}
		
		// The group must already exist, so groups have to be created before the users placed in
		// them.
		if(!groups.containsId(user.getGroupId())) {
			throw new InvalidUserException("Invalid groupId.");
		}
		
		IdPasswordUser idPasswordUser = new IdPasswordUser();
		idPasswordUser.setId(user.getId());
		idPasswordUser.setName(user.getName());
		idPasswordUser.setGroupId(user.getGroupId());
		
		try {
			// The password is hashed with a fresh salt; hashing errors become RuntimeException and
			// no user is added.
			String passwordHash = getPasswordHash(password);
			idPasswordUser.setPasswordHash(passwordHash);
		} catch(Exception ex) {
			throw new RuntimeException("Error protecting user password.", ex);
		}
		
		users.add(idPasswordUser);
		
		save();
	}
	
	public synchronized void updateUser(UserInfo user) throws 
	NoSuchUserException, InvalidUserException {
		IdPasswordUser idPasswordUser = users.getById(user.getId());
		
		if(idPasswordUser == null) {
			throw new NoSuchUserException("There is no user with id '" + 
				user.getId() + "'.");
		}
				
		// A null name or groupId skips its check, but a non-null one must be non-blank. At least
		// one of the two must be given, otherwise the call is rejected.
		if(user.getName() != null) {
			if(user.getName().trim().isEmpty()) {
				throw new InvalidUserException("The name cannot be empty.");
			}
		} 
		
		if(user.getGroupId() != null) {
			if(user.getGroupId().trim().isEmpty()) {
				throw new InvalidUserException("The groupId cannot be empty.");
			}
			
			if(!groups.containsId(user.getGroupId())) {
				throw new InvalidUserException("Invalid groupId.");
			}
		}
		
		if(user.getName() == null && user.getGroupId() == null) {
			throw new InvalidUserException("At least the name or the " + 
				"groupId must be defined.");
		}
		
		// Changes the stored record in place, then persists the whole file.
		idPasswordUser.update(user);
		save();
	}

	public synchronized void updateUserPassword(String userId, String newPassword) 
	throws NoSuchUserException, InvalidPasswordException {
		IdPasswordUser existentUser = users.getById(userId);
		if(existentUser == null) {
			throw new NoSuchUserException("There is no user with id '" + 
				userId + "'.");
		}

		// Runs after the existence check, so an unknown id is reported before a bad password.
		UserPasswordValidator.validatePassword(newPassword);
		
		String newPasswordHash;
		try {
			newPasswordHash = getPasswordHash(newPassword);
		} catch(Exception ex) {
			throw new RuntimeException("Error processing new password.", ex);
		}
		
		existentUser.setPasswordHash(newPasswordHash);
		save();
	}
	
	/**
	 * An unknown id raises an unchecked IllegalArgumentException here, unlike the
	 * NoSuchUserException thrown by the update methods.
	 */
	public synchronized void removeUser(String userId) {
		if(!users.containsId(userId)) {
			throw new IllegalArgumentException("Não existe usuário " + 
				"com a identificação '" + userId + "'.");
		}
		
		users.removeById(userId);
		save();
	}
	
	public synchronized void addGroup(UserGroup group) {
		// Rejects a duplicate id, and a duplicate name compared after trimming and lowercasing:
		// "Admin " clashes with "admin".
		if(groups.containsId(group.getId())) {
			throw new RuntimeException("Um grupo com a identificação '" + 
				group.getId() + "' já existe.");
		}
		
		for(UserGroup existentGroup : groups) {
			if(existentGroup.getName().trim().toLowerCase().equals(
					group.getName().trim().toLowerCase())) {
				throw new RuntimeException("Um grupo com o nome '" + 
					group.getName() + "' já existe.");
			}
		}
		
		groups.add(group);
		save();
	}
	
	public synchronized void updateGroup(UserGroup group) {
		if(!groups.containsId(group.getId())) {
			throw new RuntimeException("Não existe grupo com a " + 
				"identificação '" + group.getId() + "'.");
		}
		
		// Same name rule as addGroup, but the group with the same id is skipped, so a group may
		// keep its own name.
		for(UserGroup existentGroup : groups) {
			if(existentGroup.getName().trim().toLowerCase().equals(
					group.getName().trim().toLowerCase()) && 
					!existentGroup.getId().equals(group.getId())) {
				throw new RuntimeException("Um grupo com o nome '" + 
					group.getName() + "' já existe.");
			}
		}
		
		groups.add(group);
		save();
	}
	
	public synchronized void removeGroup(String groupId) throws UserGroupHasUsersException {
		if(!groups.containsId(groupId)) {
			throw new IllegalArgumentException("Não existe grupo com a " + 
				"identificação '" + groupId + "'.");
		}
		
		// A group with any member cannot be removed; its users must first be moved to another
		// group with updateUser.
		for(IdPasswordUser user : users) {
			if(user.getGroupId().equals(groupId)) {
				throw new UserGroupHasUsersException("O grupo não pode ser " + 
					"removido porque existem usuários nele.");
			}
		}
		
		groups.removeById(groupId);
		save();
	}
	
	public synchronized UserInfo authenticateUser(UserLogin userLogin) 
	throws InvalidLoginException {
		// Looks the id up exactly as given, with no trimming or lowercasing.
		IdPasswordUser user = users.getById(userLogin.getId());
		if(user == null) {
			throw new InvalidLoginException("Usuário com id '" + userLogin.getId() + 
				"' não existe.");
		}
		
		boolean passwordMatches;
		
		if(userLogin.getPassword() != null) {
			try {
				// A stored user without a hash counts as a wrong password rather than an error.
				passwordMatches = user.getPasswordHash() != null && 
					matchesPasswordHash(userLogin.getPassword(), user.getPasswordHash());
			} catch(Exception ex) {
				throw new RuntimeException("Error processing login password.", ex);
			}
			
			if(passwordMatches) {
				// The user's group must still exist. getGroup re-enters the lock this thread
				// already holds, which Java monitors allow.
				UserGroup group = getGroup(user.getGroupId());
				if(group == null) {
					throw new InvalidLoginException("O usuário '" + user.getId() + 
						"' não pertence a nenhum grupo válido.");
				}
				
				return user.getUserInfo();
			} else {
				throw new InvalidLoginException("Senha incorreta para o usuário '" + 
					userLogin.getId() + "'.");
			}
		} else {
			throw new InvalidLoginException("No password was informed.");
		}
	}
	
	
	/**
	 * Package-level access to the live list, without copying or locking; changes made through it
	 * are not saved until the next mutator calls save.
	 */
	ListMap<IdPasswordUser> getInternalUsers() {
		return users;
	}
	
	ListMap<UserGroup> getInternalGroups() {
		return groups;
	}
	
	
	/**
	 * Builds a new ListMap with one UserInfo per user, so adding to or removing from the result
	 * leaves the manager's list unchanged.
	 */
	public synchronized ListMap<UserInfo> getUsersSnapshot() {
		ListMap<UserInfo> usersSnapshot = new ArrayListMap<UserInfo>();
		
		for(IdPasswordUser user : users) {
			usersSnapshot.add(user.getUserInfo());
		}
		
		return usersSnapshot;
	}
	
	public synchronized ListMap<UserGroup> getGroupsSnapshot() {
		// Builds a separate ArrayListMap from the groups while holding the lock.
		return new ArrayListMap<UserGroup>(groups);
	}
}
