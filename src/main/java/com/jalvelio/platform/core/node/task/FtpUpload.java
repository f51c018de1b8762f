/*
 * Concrete FTP task that sends local files to a server. It adds four properties to those inherited
 * from FtpTask: a local path pattern, an optional remote directory, a minimum file count and a
 * flag for deleting the files that were sent. Each property reads and writes its private field,
 * and the public setters route through the property objects. validate adds one check to the
 * inherited ones: a non-empty remote directory must end with a slash. searchProperties extends the
 * inherited text search to the directory and pattern values.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Representa a tarefa de envio de arquivos para o servidor FTP.
 *
 */
@ClassId("FtpUpload")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FtpUpload_16x16.gif")
public class FtpUpload extends FtpTask implements Task {

	/**
	 * Identificador da propriedade ftpDirectory.
	 */
	public static final String PROP_FTP_DIRECTORY = "ftpDirectory";

	/**
	 * Identificador da propriedade localPathPattern.
	 */
	public static final String PROP_LOCAL_PATH_PATTERN = "localPathPattern";

	/**
	 * Identificador da propriedade minUploadedFiles.
	 */
	public static final String PROP_MIN_UPLOADED_FILES = "minUploadedFiles";

	/**
	 * Identificador da propriedade deleteUploadedFiles.
	 */
	public static final String PROP_DELETE_UPLOADED_FILES = "deleteUploadedFiles";

	/**
	 * Diretório no servidor FTP.
	 */
	private String ftpDirectory;

	/**
	 * Padrão da localPathPattern para filtragem dos arquivos a serem enviados.
	 */
	private String localPathPattern;

	/**
	 * Número mínimo de arquivos a serem enviados.
	 */
	private int minUploadedFiles;

	/**
	 * Indica se os arquivos uploadados serão deletados.
	 */
	private boolean deleteUploadedFiles;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		prop = new Property(PROP_LOCAL_PATH_PATTERN,
				PropertyType.FILE_PATH,
				"") {

			@Override
			protected Object doGetValue() {
				return localPathPattern;
			}

			@Override
			protected void doSetValue(Object newValue) {
				localPathPattern = (String) newValue;
			}

		};
		prop.setName(CoreBundle.getString("FtpUpload.PROP_LOCAL_PATH_PATTERN"));
		this.getProperties().add(prop);

		// Optional. An empty value passes validate; any other value must end with "/".
		prop = new Property(PROP_FTP_DIRECTORY, PropertyType.TEXT, "") {

			@Override
			protected Object doGetValue() {
				return ftpDirectory;
			}

			@Override
			protected void doSetValue(Object newValue) {
				ftpDirectory = (String) newValue;
			}

		};
		prop.setName(CoreBundle.getString("FtpUpload.PROP_FTP_DIRECTORY"));
		prop.setRequired(false);
		this.getProperties().add(prop);

		// Defaults to 0. doSetValue casts to Integer, so the new value must be a boxed Integer.
		prop = new Property(PROP_MIN_UPLOADED_FILES,
				PropertyType.NUMBER,
				0) {

			@Override
			protected Object doGetValue() {
				return minUploadedFiles;
			}

			@Override
			protected void doSetValue(Object newValue) {
				minUploadedFiles = (Integer) newValue;
			}

		};
		prop.setName(CoreBundle.getString("FtpUpload.PROP_MIN_UPLOADED_FILES"));
		this.getProperties().add(prop);

		// Defaults to false, so files that were sent are kept unless this is switched on.
		prop = new Property(PROP_DELETE_UPLOADED_FILES,
				PropertyType.FLAG,
				Boolean.FALSE) {

			@Override
			protected Object doGetValue() {
				return deleteUploadedFiles;
			}

			@Override
			protected void doSetValue(Object newValue) {
				deleteUploadedFiles = (Boolean) newValue;
			}

		};
		prop.setName(CoreBundle.getString("FtpUpload.PROP_DELETE_UPLOADED_FILES"));
		this.getProperties().add(prop);

	}

	public String getLocalPathPattern() {
		return localPathPattern;
	}

	public int getMinDownloadedFiles() {
		return minUploadedFiles;
	}

	public void setLocalPathPattern(String localPathPattern) {
		this.getProperties().getById(PROP_LOCAL_PATH_PATTERN)
				.setValue(localPathPattern);
	}

	public void setMinUploadedFiles(int minUploadedFiles) {
		this.getProperties().getById(PROP_MIN_UPLOADED_FILES)
				.setValue(minUploadedFiles);
	}

	public boolean isDeleteUploadedFiles() {
		return deleteUploadedFiles;
	}

	public void setDeleteUploadedFiles(boolean deleteUploadedFiles) {
		this.getProperties().getById(PROP_DELETE_UPLOADED_FILES)
				.setValue(deleteUploadedFiles);
	}

	public String getFtpDirectory() {
		return ftpDirectory;
	}

	public void setFtpDirectory(String ftpDirectory) {
		this.getProperties().getById(PROP_FTP_DIRECTORY).setValue(ftpDirectory);
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		// The node is marked invalid before the check, so a thrown error leaves it invalid. For
		// example, "pub" is rejected, while "pub/" and an empty value are accepted.
		this.setValid(false);

		if (ftpDirectory != null && !ftpDirectory.isEmpty()
				&& !ftpDirectory.endsWith("/")) {
			throwInvalidPropertyValue(
					getProperties().getById(PROP_FTP_DIRECTORY),
					CoreBundle.getString("FtpUpload.MESSAGE_VALIDATE_DIR_MUST_BE_ENDED_WITH_SLASH_CHAR"));
		}

		this.setValid(true);
	}

	@Override
	public String searchProperties(String text) {
		// Inherited properties are searched first, and their match wins if both would match.
		String propertyId = super.searchProperties(text);
		if (propertyId != null) {
			return propertyId;
		} else {
			// Matching is a case-insensitive substring test, so "IN" finds the directory
			// "/pub/in/". The directory is checked before the pattern, and null fields are
			// skipped. The method returns null when nothing matches.
			String lowerCaseText = text.toLowerCase();
			if (ftpDirectory != null
					&& ftpDirectory.toLowerCase().contains(lowerCaseText)) {
				return PROP_FTP_DIRECTORY;
			} else if (localPathPattern != null
					&& localPathPattern.toLowerCase().contains(lowerCaseText)) {
				return PROP_LOCAL_PATH_PATTERN;
			} else {
				return null;
			}
		}
	}

}
