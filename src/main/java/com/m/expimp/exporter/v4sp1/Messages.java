/*
 * Looks up exporter message texts from a resource bundle that is loaded once, when the class is
 * initialized; a missing key does not throw.
 */
package com.m.expimp.exporter.v4sp1;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.m.expimp.messages.exporter_v4sp1_messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, e.g. "ModeX.1" gives
            // "!ModeX.1!".
            return '!' + key + '!';
        }
    }

}
