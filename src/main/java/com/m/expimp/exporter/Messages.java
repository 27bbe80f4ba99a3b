/*
 * Looks up exporter texts by key in a resource bundle loaded once, when the class initializes.
 */
package com.m.expimp.exporter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static lookup of the exporter message bundle; not instantiable.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.m.expimp.messages.exporter_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String get(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A key the bundle lacks comes back marked rather than thrown, e.g. "x" gives "!x!".
			return '!' + key + '!';
		}
	}
}
