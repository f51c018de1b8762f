package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.DatePatternUtil;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * The Class FtpDownload.
 * 
 */

@ClassId("FtpDownload")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FtpDownload_16x16.gif")
public class FtpDownload extends FtpTask implements Task {
	
	/** The <b>ftpPathPattern</b> property name. */
	public static final String PROP_FTP_PATH_PATTERN = "ftpPathPattern";

	/** The <b>localDirectory</b> property name. */
	public static final String PROP_LOCAL_DIRECTORY = "localDirectory";

	/** The <b>minDownloadedFiles</b> property name. */
	public static final String PROP_MIN_DOWNLOADED_FILES =
		"minDownloadedFiles";

	/** The <b>deleteDownloadedFiles</b> property name. */
	public static final String PROP_DELETE_DOWNLOADED_FILES =
		"deleteDownloadedFiles";
	
	/** The FTP path pattern. */
	private String ftpPathPattern;
	
	/** The local directory. */
	private String localDirectory;
	
	/** The minimum of downloaded files. */
	private int minDownloadedFiles;

	/** The delete downloaded files flag. */
	private boolean deleteDownloadedFiles;
	
	/*
	 * (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;
		
		// Kept as plain text, not as a file path type. validate parses it with
		// DatePatternUtil.parseFilePath.
		prop = new Property(PROP_FTP_PATH_PATTERN, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return ftpPathPattern;
			}
			@Override
			protected void doSetValue(Object newValue) {
				ftpPathPattern = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("FtpDownload.PROP_FTP_PATH_PATTERN"));
		getProperties().add(prop);
		
		prop = new Property(PROP_LOCAL_DIRECTORY,
				PropertyType.DIRECTORY_PATH, "") {
			@Override
			protected Object doGetValue() {
				return localDirectory;
			}
			@Override
			protected void doSetValue(Object newValue) {
				localDirectory = (String)newValue;
			}
		};
		prop.setName(CoreBundle.getString("FtpDownload.PROP_LOCAL_DIRECTORY"));
		getProperties().add(prop);
		
		prop = new Property(PROP_MIN_DOWNLOADED_FILES,
				PropertyType.NUMBER, 0) {
			@Override
			protected Object doGetValue() {
				return minDownloadedFiles;
			}
			@Override
			protected void doSetValue(Object newValue) {
				// The cast expects an Integer. A null value throws NullPointerException on
				// unboxing.
				minDownloadedFiles = (Integer)newValue;
			}
		};
		prop.setName(
			CoreBundle.getString("FtpDownload.PROP_MIN_DOWNLOADED_FILES"));
		getProperties().add(prop);

		prop = new Property(PROP_DELETE_DOWNLOADED_FILES, PropertyType.FLAG,
				false) {
			@Override
			protected Object doGetValue() {
				return deleteDownloadedFiles;
			}
			@Override
			protected void doSetValue(Object newValue) {
				// The cast expects a Boolean. A null value throws NullPointerException on
				// unboxing.
				deleteDownloadedFiles = (Boolean)newValue;
			}
		};	
		prop.setName(
			CoreBundle.getString("FtpDownload.PROP_DELETE_DOWNLOADED_FILES"));
		getProperties().add(prop);
	}

	/**
	 * Gets the <b>ftpPathPattern</b> property value.
	 *
	 * @return the <b>ftpPathPattern</b> property value
	 * 
	 * @see #PROP_FTP_PATH_PATTERN
	 */
	public String getFtpPathPattern() {
		return ftpPathPattern;
	}

	/**
	 * Gets the <b>minDownloadedFiles</b> property value.
	 *
	 * @return the <b>minDownloadedFiles</b> property value
	 * 
	 * @see #PROP_MIN_DOWNLOADED_FILES
	 */
	public int getMinDownloadedFiles() {
		return minDownloadedFiles;
	}

	/**
	 * Gets the <b>localDirectory</b> property value.
	 *
	 * @return the <b>localDirectory</b> property value
	 * 
	 * @see #PROP_LOCAL_DIRECTORY
	 */
	public String getLocalDirectory() {
		return localDirectory;
	}

	/**
	 * Sets the <b>ftpPathPattern</b> property value.
	 *
	 * @param ftpPathPattern the new <b>ftpPathPattern</b> property value
	 * 
	 * @see #PROP_FTP_PATH_PATTERN
	 */
	public void setFtpPathPattern(String ftpPathPattern) {
		getProperties().getById(PROP_FTP_PATH_PATTERN)
			.setValue(ftpPathPattern);
	}

	/**
	 * Sets the <b>localDirectory</b> property value.
	 *
	 * @param localDirectory the new <b>localDirectory</b> property value
	 * 
	 * @see #PROP_LOCAL_DIRECTORY
	 */
	public void setLocalDirectory(String localDirectory) {
		getProperties().getById(PROP_LOCAL_DIRECTORY)
			.setValue(localDirectory);
	}

	/**
	 * Sets the <b>minDownloadedFiles</b> property value.
	 *
	 * @param minDownloadedFiles the new <b>minDownloadedFiles</b> property
	 * value
	 * 
	 * @see #PROP_MIN_DOWNLOADED_FILES
	 */
	public void setMinDownloadedFiles(int minDownloadedFiles) {
		getProperties().getById(PROP_MIN_DOWNLOADED_FILES)
			.setValue(minDownloadedFiles);
	}

	/**
	 * Checks if downloaded files are deleted.
	 *
	 * @return true, if downloaded files are deleted
	 */
	public boolean isDeleteDownloadedFiles() {
		return deleteDownloadedFiles;
	}

	/**
	 * Sets the <b>deleteDownloadedFiles</b> property value.
	 *
	 * @param deleteDownloadedFiles the new <b>deleteDownloadedFiles</b>
	 * property value
	 * 
	 * @see #PROP_DELETE_DOWNLOADED_FILES
	 */
	public void setDeleteDownloadedFiles(boolean deleteDownloadedFiles) {
		getProperties().getById(PROP_DELETE_DOWNLOADED_FILES)
			.setValue(deleteDownloadedFiles);
	}
	
	/* (non-Javadoc)
	 * @see com.jalvelio.platform.core.node.AbstractNode#validate()
	 */
	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		// The node is marked invalid before the pattern check, so a failure leaves it invalid.
		setValid(false);

		try {
			DatePatternUtil.parseFilePath(ftpPathPattern);
		} catch (Exception ex) {
			// Parse failures are reported against the ftpPathPattern property rather than against
			// the node as a whole.
			throwInvalidPropertyValue(
					getProperties().getById(PROP_FTP_PATH_PATTERN), ex);
		}

		setValid(true);
	}

    /**
     * Searches the given text, ignoring case, inside the properties of this
     * node.
     *
     * @param text the text to look for
     * @return the identifier of the first property whose value contains the
     * text, or <code>null</code> if none matches
     */
    @Override
    public String searchProperties(String text) {
    	String propertyId = super.searchProperties(text);
    	if (propertyId != null) {
    		return propertyId;
    	}
    	
    	// The search text is lowercased once and reused. The FTP pattern is checked before the
    	// local directory, so only the first match is returned.
    	String lowerCaseText = text.toLowerCase();
    	if (ftpPathPattern != null && ftpPathPattern.toLowerCase()
    			.contains(lowerCaseText)) {
    		return PROP_FTP_PATH_PATTERN;
    	}
    	if (localDirectory != null && localDirectory.toLowerCase()
    			.contains(lowerCaseText)) {
    		return PROP_LOCAL_DIRECTORY;
    	}
		return null;
    }
}
