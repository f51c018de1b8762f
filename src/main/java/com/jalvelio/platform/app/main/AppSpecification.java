/*
 * Immutable description of an application, made through its Builder: title, short name, work
 * directory, a web-host flag and an optional configuration dialog class. The Builder starts with
 * the flag false and no dialog class, and create copies the current builder values into a new
 * instance each time.
 */
package com.jalvelio.platform.app.main;

import java.io.File;

import javax.swing.JDialog;

public final class AppSpecification {
    private final String title, shortName;
    private final File workDirectory;
    private final boolean ignoreWebHost;
    /**
     * Null when no configuration dialog class was set on the builder.
     */
    private final Class<? extends JDialog> configurationDialogClass;
    
    public static final class Builder {
        private final String title;
        private String shortName;
        private final File workDirectory;
        private boolean ignoreWebHost;
        private Class<? extends JDialog> configurationDialogClass;
        
        public Builder(String shortName, File workDirectory) {
            // The title is fixed to the constructor argument; only the short name can change
            // later. E.g. new Builder("Foo", dir).persistenceFileName("foo_data") gives title Foo
            // and short name foo_data.
            this.title = shortName;
            this.shortName = shortName;
            this.workDirectory = workDirectory;
            this.ignoreWebHost = false;
            this.configurationDialogClass = null;
        }
        
        /**
         * Returns this so calls can be chained before create.
         */
        public Builder persistenceFileName(String persistenceFileName) {
            this.shortName = persistenceFileName;
            return this;
        }
        
        public Builder ignoreWebHost(boolean ignoreWebHost) {
            this.ignoreWebHost = ignoreWebHost;
            return this;
        }
        
        public Builder configurationDialogClass(
                Class<? extends JDialog> configurationDialogClass) {
            this.configurationDialogClass = configurationDialogClass;
            return this;
        }
        
        public AppSpecification create() {
            return new AppSpecification(title, shortName, workDirectory, 
                    ignoreWebHost, configurationDialogClass);
        }
    }
    
    private AppSpecification(String title, String shortName, File workDirectory, 
            boolean ignoreWebHost, Class<? extends JDialog> configurationDialogClass) {
        this.title = title;
        this.shortName = shortName;
        this.workDirectory = workDirectory;
        this.ignoreWebHost = ignoreWebHost;
        this.configurationDialogClass = configurationDialogClass;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getShortName() {
        return shortName;
    }
    
    /**
     * AppEnv.init builds the logs, config and cache folders under this directory.
     */
    public File getWorkDirectory() {
        return workDirectory;
    }
    
    public boolean isIgnoreWebHost() {
        return this.ignoreWebHost;
    }

    public Class<? extends JDialog> getConfigurationDialogClass() {
        return configurationDialogClass;
    }
}
