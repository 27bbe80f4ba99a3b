/*
 * Gives importer texts by key from a bundle loaded once at class initialization, either as stored
 * or with MessageFormat placeholders filled; a missing key returns "!key!".
 */
package com.m.expimp.importer;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.m.expimp.messages.importer_messages"; //$NON-NLS-1$

    /**
     * getBundle throws when the bundle cannot be found, so the class then fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Fills the {0}, {1}, ... placeholders of the message with the arguments. A missing key gives
     * "!key!" as getString does.
     */
    public static String getFormattedString(String key, Object[] arguments) {
        try {
            // MessageFormat reads single quotes as quoting, e.g. "Table {0}" with {"T1"} gives
            // "Table T1".
            return MessageFormat.format(RESOURCE_BUNDLE.getString(key), arguments);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
