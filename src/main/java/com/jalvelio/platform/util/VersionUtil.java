/*
 * Reads the "version" key from a properties resource located relative to this class. A missing
 * resource or any read failure is wrapped in a RuntimeException, and a missing key returns null.
 */
package com.jalvelio.platform.util;

import java.io.InputStream;
import java.util.Properties;

public class VersionUtil {

	private VersionUtil() {
	}
	
	public static String getVersion(String propertiesFilePath) {
		
		try {
			InputStream inputStream = VersionUtil.class.getResourceAsStream(propertiesFilePath);
			
			if (inputStream == null) {
				throw new IllegalArgumentException("Cannot find resource '" + propertiesFilePath + "'.");
			}
			
			Properties properties = new Properties();
			properties.load(inputStream);
			
			String version = properties.getProperty("version");
			
			inputStream.close();
			
			return version;
		}
		catch (Exception ex) {
			throw new RuntimeException("Error reading version from resource '" + propertiesFilePath + "'.", ex);
		}
	}
}
