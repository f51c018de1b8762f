package com.jalvelio.platform.app.resource;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for string bundle operations. This class must be used within the
 * application to reference internalized resources.
 */
public class AppBundle {

    private static final Logger logger = Logger.getLogger(AppBundle.class.getName());

    /**
     * Empty constructor. Disables explicit instantiation.
     */
    private AppBundle() {
    }

    /**
     * The resource bundle to be used together with this class.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.jalvelio.platform.app.resource.i18n.AppBundle");

    /**
     * Return a I18N message to the specified resource id.
     */
    public static String getString(String resourceId) {
        try {
            return bundle.getString(resourceId);
        } catch (MissingResourceException ex) {
            // The logger formats the message with MessageFormat, so the doubled quotes print
            // single quotes around the id.
            logger.log(Level.WARNING, "Unable to find bundle resource whith id ''{0}''.", resourceId);
            // Falls back to the id itself, so callers still get a displayable string.
            return resourceId;
        }
    }

    /**
     * Return a I18N message to the specified resource id.
     */
    public static String getString(String resourceId, Object... arguments) {
        try {
            // A malformed pattern or an argument that does not fit its format element throws
            // IllegalArgumentException.
            return MessageFormat.format(bundle.getString(resourceId), arguments);
        } catch (IllegalArgumentException ex) {
            // No parameters are passed, so this message is not formatted and its single quotes
            // print as written.
            logger.log(Level.SEVERE, "Unable to format bundle resource message whith id '" + resourceId + "'.", ex);
            // Example: id "x" with arguments 1 and "a" gives "x ['1','a']".
            return formatDeaultMessage(resourceId, arguments);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "Unable to find bundle resource whith id ''{0}''.", resourceId);
            return formatDeaultMessage(resourceId, arguments);
        }
    }

    /**
     * Returns a default message, used in case of a resource bundle failure.
     */
    private static String formatDeaultMessage(String resourceId, Object... arguments) {
        StringBuilder strb = new StringBuilder();
        strb.append(resourceId);
        strb.append(" [");
        for (Object arg : arguments) {
            strb.append("'");
            strb.append(arg);
            strb.append("',");
        }
        // Drops the trailing comma, if any argument was appended.
        if (arguments.length > 0) {
            // With no arguments, the result is "x []".
            strb.setLength(strb.length()-1);
        }
        strb.append("]");
        return strb.toString();
    }
}
