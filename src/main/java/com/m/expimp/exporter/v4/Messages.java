/*
 * Looks up v4 exporter text by key in the named bundle, which is loaded when the class is first
 * used. A missing key returns the key in exclamation marks, for example "!ExportInfo4.0!".
 */
package com.m.expimp.exporter.v4;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.m.expimp.messages.exporter_v4_messages"; //$NON-NLS-1$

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
