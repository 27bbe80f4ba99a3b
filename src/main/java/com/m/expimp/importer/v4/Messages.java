/*
 * Loads this package's message bundle once, when the class is initialized. A missing key returns
 * !key! instead of throwing, for example !ImportInfo4.0!.
 */
package com.m.expimp.importer.v4;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.m.expimp.messages.importer_v4_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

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
