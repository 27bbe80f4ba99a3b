/*
 * Looks up importer message texts by key in a resource bundle loaded once, when the class is
 * initialized; a missing key returns the key wrapped in exclamation marks instead of throwing.
 */
package com.m.expimp.importer.v3;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.m.expimp.messages.importer_v3_messages";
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
}
