/*
 * Looks up v5 exporter message strings from a resource bundle that is loaded once, when the class
 * is initialized.
 */
package com.m.expimp.exporter.v5;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** <p>Messages.java: Provides access to the exporter_v5_messages resource bundle</p>
 *
 */

public class Messages {
    private static final String BUNDLE_NAME = "com.m.expimp.messages.exporter_v5_messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing, so
            // key abc yields "!abc!".
            return '!' + key + '!';
        }
    }
}
