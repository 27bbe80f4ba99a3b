/*
 * Looks up this package's user messages in a resource bundle that is loaded once, when the class
 * initialises.
 */
package com.m.expimp.importer.v5sp1;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.m.expimp.messages.importer_v5sp1_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
	  try {
	    return RESOURCE_BUNDLE.getString(key);
	  } catch (MissingResourceException e) {
	    // A missing key returns the key between exclamation marks, such as !AbstractImportRows.1!,
	    // instead of throwing.
	    return '!' + key + '!';
	  }
	}
}
