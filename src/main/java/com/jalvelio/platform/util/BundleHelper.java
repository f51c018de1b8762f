/*
 * Wraps one ResourceBundle so that lookups never throw for a missing key or a bad format: they
 * fall back to text built from the key and log the failure.
 */
package com.jalvelio.platform.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BundleHelper {

    private final static Logger logger = Logger.getLogger(BundleHelper.class.getName());
    private final ResourceBundle bundle;

    public BundleHelper(String bundleBaseName) {
        // ResourceBundle.getBundle throws MissingResourceException if no bundle has this base
        // name, so construction fails there.
        this.bundle = ResourceBundle.getBundle(bundleBaseName);
    }

    public String getString(String resourceId) {
        try {
            return this.bundle.getString(resourceId);
        } catch (MissingResourceException ex) {
            logger.log(Level.WARNING, "Unable to find bundle resource whith id ''{0}''.", resourceId);
            // A missing key returns the key itself, logged at WARNING.
            return resourceId;
        }
    }

    public String getString(String resourceId, Object... arguments) {
        try {
            return MessageFormat.format(this.bundle.getString(resourceId), arguments);
        } catch (IllegalArgumentException ex) {
            logger.log(Level.SEVERE, "Unable to format bundle resource message whith id '" + resourceId + "'.", ex);
            return formatDeaultMessage(resourceId, arguments);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "Unable to find bundle resource whith id ''{0}''.", resourceId);
            return formatDeaultMessage(resourceId, arguments);
        }
    }

    /**
     * Example: ("msg.x", 1, "a") builds "msg.x ['1','a'," and setLength drops the last comma,
     * giving "msg.x ['1','a']". With no arguments it drops the '[' instead, giving "msg.x ]".
     */
    private String formatDeaultMessage(String resourceId, Object... arguments) {
        StringBuilder strb = new StringBuilder();
        strb.append(resourceId);
        strb.append(" [");
        for (Object arg : arguments) {
            strb.append("'");
            strb.append(arg);
            strb.append("',");
        }
        strb.setLength(strb.length() - 1);
        strb.append("]");
        return strb.toString();
    }
}
