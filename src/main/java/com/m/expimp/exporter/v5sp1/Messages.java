/*
 * Looks up exporter text by key in a resource bundle that is loaded once, when the class
 * initialises.
 */
package com.m.expimp.exporter.v5sp1;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.m.expimp.messages.exporter_v5sp1_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; for example, key "title" returns "!title!".
			return '!' + key + '!';
		}
	}
}
