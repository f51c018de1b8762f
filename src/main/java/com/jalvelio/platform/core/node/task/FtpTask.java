/*
 * Abstract base for FTP tasks that holds two editable properties: a reference by id to a shared
 * FTP connection, and a file type. Each is a Property bound to a private field, and the public
 * setters route through those Property objects. The connection is looked up by id in the global
 * Connections node on every call, or only once and then cached while the node is optimized.
 * upgradeProperty gathers legacy host, user, password and data-mode values into a temporary
 * FtpConnection, which callers read and then clear. validate rejects ASCII transfers over any
 * protocol other than plain FTP.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.connection.Connections;
import com.jalvelio.platform.core.node.connection.ftp.FtpConnection;
import com.jalvelio.platform.core.node.connection.ftp.FtpDataMode;
import com.jalvelio.platform.core.node.connection.ftp.FtpFileType;
import com.jalvelio.platform.core.node.connection.ftp.FtpProtocol;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Representa a tarefa FTP (classe abstrata).
 *
 */
public abstract class FtpTask extends AbstractDocumentedTask implements Task {

	/**
	 * Identificador da propriedade ftpConnectionId.
	 */
	public static final String PROP_FTP_CONNECTION_ID = "ftpConnectionId";

	/**
	 * Identificador da propriedade fileType.
	 */
	public static final String PROP_FILE_TYPE = "fileType";

	/**
	 * Lista dos possíveis tipos de arquivo.
	 */
	private static final List<FtpFileType> possibleFileTypes;

	static {
		// Built once per class load. The unmodifiable wrapper lets getPossiblePropertyValues
		// return the same list to every caller without any caller being able to change its
		// elements.
		List<FtpFileType> fileTypes = Arrays.asList(FtpFileType.values());
		possibleFileTypes = Collections.unmodifiableList(fileTypes);
	}

	/**
	 * Identificador da configuração de conexão.
	 */
	private String ftpConnectionId;

	/**
	 * Tipo do arquivo a ser tratado no FTP.
	 */
	private FtpFileType fileType;

	/**
	 * Objeto cacheado (otimização) da conexão a ser usada.
	 */
	private FtpConnection cachedFtpConnection;

	/**
	 * Objeto mantido temporariamente durante a atualização.
	 */
	private FtpConnection upgradingFtpConnection;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// Stores only the id string. getIdentifiableValue resolves it through getFtpConnection, so
		// the caching rules there apply here too.
		prop = new Property(PROP_FTP_CONNECTION_ID,
				PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				return ftpConnectionId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				ftpConnectionId = (String) newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getFtpConnection();
			}

		};
		prop.setName(CoreBundle.getString("FtpTask.PROP_FTP_CONNECTION_ID"));
		this.getProperties().add(prop);

		// The default is ASCII, which validate accepts only if the connection has no protocol set
		// or uses plain FTP.
		prop = new Property(PROP_FILE_TYPE, PropertyType.ENUMERATION,
				FtpFileType.ASCII) {

			@Override
			protected Object doGetValue() {
				return fileType;
			}

			@Override
			protected void doSetValue(Object newValue) {
				fileType = (FtpFileType) newValue;
			}

		};
		prop.setName(CoreBundle.getString("FtpTask.PROP_FILE_TYPE"));
		this.getProperties().add(prop);

	}

	@Override
	protected void initOptimized() {
		// Cleared before the superclass runs, so the next optimized lookup resolves the id again
		// instead of returning an object resolved earlier.
		cachedFtpConnection = null;
		super.initOptimized();
	}

	public FtpConnection getFtpConnection() {
		// When optimized, the first call resolves the id and later calls return the stored object.
		// A lookup that yields null is repeated on each call, because null also marks an empty
		// cache.
		if (isOptimized()) {
			if (cachedFtpConnection == null) {
				Connections connections = getNodeRegistry().getGlobalNode(
						Connections.class);
				cachedFtpConnection = connections.getFtpConnections()
						.getById(ftpConnectionId);
			}
			return cachedFtpConnection;
		} else {
			Connections connections = getNodeRegistry().getGlobalNode(
					Connections.class);
			return connections.getFtpConnections().getById(ftpConnectionId);
		}
	}

	public void setFtpConnection(FtpConnection ftpConnection) {
		// A null connection is stored as an empty id.
		if (ftpConnection != null) {
			this.getProperties().getById(PROP_FTP_CONNECTION_ID)
					.setValue(ftpConnection.getId());
		} else {
			this.getProperties().getById(PROP_FTP_CONNECTION_ID).setValue("");
		}
	}

	public FtpFileType getFileType() {
		return fileType;
	}

	public void setFileType(FtpFileType fileType) {
		this.getProperties().getById(PROP_FILE_TYPE).setValue(fileType);
	}

	@Override
	public List getPossiblePropertyValues(String propertyId) {
		if (PROP_FTP_CONNECTION_ID.equals(propertyId)) {
			Connections connections = getNodeRegistry().getGlobalNode(
					Connections.class);
			return connections.getFtpConnections();
		} else if (PROP_FILE_TYPE.equals(propertyId)) {
			return possibleFileTypes;
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	/**
	 * Retorna o objeto temporário usado na atualização da definição dos projetos.
	 * 
	 * @return objeto temporário usado na atualização da definição dos projetos.
	 */
	public FtpConnection getUpgradingFtpConnection() {
		return upgradingFtpConnection;
	}

	/**
	 * Limpa o objeto temporário usado na atualização da definição dos projetos.
	 */
	public void clearUpgradingFtpConnection() {
		this.upgradingFtpConnection = null;
	}

	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		// Each legacy key creates the shared temporary connection if it does not exist yet, so the
		// keys can arrive in any order and still fill one object. The host value also becomes the
		// connection name.
		if (propertyId.equals("host")) {
			if (upgradingFtpConnection == null) {
				upgradingFtpConnection = new FtpConnection();
			}
			upgradingFtpConnection.setName(propertyValue);
			upgradingFtpConnection.setHost(propertyValue);
		} else if (propertyId.equals("userName")) {
			if (upgradingFtpConnection == null) {
				upgradingFtpConnection = new FtpConnection();
			}
			upgradingFtpConnection.setUserName(propertyValue);
		} else if (propertyId.equals("password")) {
			if (upgradingFtpConnection == null) {
				upgradingFtpConnection = new FtpConnection();
			}
			upgradingFtpConnection.setPassword(propertyValue);
		} else if (propertyId.equals("dataMode")) {
			if (upgradingFtpConnection == null) {
				upgradingFtpConnection = new FtpConnection();
			}
			// Only the suffix is checked, so any value ending in ".PASSIVE" sets PASSIVE. A value
			// ending in neither suffix leaves the data mode unchanged.
			if (propertyValue.endsWith(".ACTIVE")) {
				upgradingFtpConnection.setDataMode(FtpDataMode.ACTIVE);
			} else if (propertyValue.endsWith(".PASSIVE")) {
				upgradingFtpConnection.setDataMode(FtpDataMode.PASSIVE);
			}
		} else {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		// The node is marked invalid before the checks, so a thrown exception leaves it invalid.
		// Only reaching the end sets it valid again.
		this.setValid(false);

		if (getFileType() == FtpFileType.ASCII) {
			FtpConnection ftpConnection = getFtpConnection();
			// A connection that cannot be resolved, or that has no protocol, passes. An ASCII task
			// whose connection uses any protocol other than FTP is rejected.
			if (ftpConnection != null && ftpConnection.getFtpProtocol() != null
					&& ftpConnection.getFtpProtocol() != FtpProtocol.FTP) {
				throw new InvalidNodeException(this, "O protocolo '"
						+ ftpConnection.getFtpProtocol()
						+ "' da conex\u00e3o n\u00e3o suporta o tipo de arquivo '"
						+ getFileType() + "' definido na propriedade '"
						+ getProperties().getById(PROP_FILE_TYPE) + "'.");
			}
		}

		this.setValid(true);

	}
}
