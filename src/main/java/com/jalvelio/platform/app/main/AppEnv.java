/*
 * Holds process-wide settings in static fields: init stores the app specification, copies its
 * web-host flag and makes sure the work directory and its logs, config and cache subfolders exist.
 * The directory getters return null until init has run, while the license, app frame and last user
 * are set separately by callers. File names are fixed constants.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.license.core.License;

import java.awt.Window;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * App environment class. Central point to hold initialization data for the application.
 */
public class AppEnv {
    private static final Logger logger = Logger.getLogger(AppEnv.class.getName());

    private static Window appFrame;
    private static AppSpecification appSpecification;
    private static String lastLoggedUser;
    private static boolean ignoreWebHost;
    private static File configDirectory;
    private static File logDirectory;
    private static File cacheDirectory;
    private static final String configFileName = "jalvelio.properties";
    private static final String logConfigFileName = "logging.properties";
    private static final String trustStoreFileName = "truststore.jks";
    private static final String trustStorePassword = "changeit";
    private static License license = null;

    private AppEnv() {
    }

    public static String getLastLoggedUser() {
        return lastLoggedUser;
    }

    public static void setLastLoggedUser(String lastLoggedUser) {
        AppEnv.lastLoggedUser = lastLoggedUser;
    }
    
    public static File getLogDirectory() {
        return logDirectory;
    }
    
    public static File getConfigDirectory() {
        return configDirectory;
    }
    
    public static File getCacheDirectory() {
        return cacheDirectory;
    }
    
    public static String getConfigFileName() {
        return configFileName;
    }
    
    public static String getLogConfigFileName() {
        return logConfigFileName;
    }
    
    public static String getTrustStoreFileName() {
        return trustStoreFileName;
    }
    
    public static String getTrustStorePassword() {
        return trustStorePassword;
    }

    /**
     * Initializes runtime environment.
     * @param appSpecification App specification.
     */
    public static void init(AppSpecification appSpecification) {
        // Must be called before any getter that depends on the directories or the specification; a
        // null specification throws here.
        AppEnv.appSpecification = appSpecification;
        AppEnv.ignoreWebHost = appSpecification.isIgnoreWebHost();
        initDirectories();
    }
    
    private static void initDirectories() {
        initDirectory("Work", appSpecification.getWorkDirectory());
        // initDirectory only creates missing paths, so an existing plain file passes it; this
        // check rejects a work path that is not a directory.
        if (appSpecification.getWorkDirectory().isDirectory() == false) {
            throw new RuntimeException("Pasta de trabalho inválida: '" + 
                    appSpecification.getWorkDirectory().getAbsolutePath() + "'.");
        }
        
        // Subfolders are created only after the work directory is confirmed, in the order logs,
        // config, cache; the first failure stops the rest.
        logDirectory = new File(appSpecification.getWorkDirectory(), "logs");
        initDirectory("Log", logDirectory);
        
        configDirectory = new File(appSpecification.getWorkDirectory(), "config");
        initDirectory("Configuration", configDirectory);
        
        cacheDirectory = new File(appSpecification.getWorkDirectory(), "cache");
        initDirectory("Cache", cacheDirectory);
    }
    
    private static void initDirectory(String type, File directory) {
        // Existing paths are left as they are; mkdirs also creates missing parents and returns
        // false on failure, which becomes an exception.
        if (directory.exists() == false) {
            // In MessageFormat a doubled quote prints one quote, so type Work and path /w log as:
            // Creating Work directory '/w'...
            logger.log(Level.FINE, "Creating {0} directory ''{1}''...", 
                    new Object[]{type, directory.getAbsolutePath()});
            if (!directory.mkdirs()) {
                throw new RuntimeException("Error creating " + type +
                        " directory '" + directory.getAbsolutePath() + "'.");
            }
            logger.log(Level.INFO, "{0} directory ''{1}'' created.", 
                    new Object[]{type, directory.getAbsolutePath()});
        }
    }
    
    public static boolean isIgnoreWebHost() {
        return ignoreWebHost;
    }
    
    public static AppSpecification getAppSpecification() {
        return appSpecification;
    }

    public static void setLicense(License license) {
        AppEnv.license = license;
    }
    
    public static License getLicense() {
        return AppEnv.license;
    }
    
    public static JFrame getAppFrame() {
        // The only setter takes a JFrame, so the cast holds; before setAppFrame it returns null.
        return (javax.swing.JFrame) AppEnv.appFrame;
    }
    
    public static void setAppFrame(JFrame appFrame) {
        AppEnv.appFrame = appFrame;
    }
}
