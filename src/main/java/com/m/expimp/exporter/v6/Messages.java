/*
 * Looks up exporter message text by key in one resource bundle, loaded once when the class
 * initializes.
 */
package com.m.expimp.exporter.v6;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.m.expimp.messages.exporter_v6_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' rather than throwing.
			return "!" + key + "!";
		}
	}
}
