/* Stand-in for the server's JDBC driver internals: a bundle that maps driver error codes to the
 * codes of another product, key "JDBC-" plus the code without its sign. The stand-in ships no
 * such bundle; when the named bundle is absent every code is unmapped (MissingResourceException,
 * as for a code the bundle lacks). */
package com.m.internal.jdbc.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MInternalResourceBundle {

	private static final String KEY_PREFIX = "JDBC-";

	private final String bundleName;
	private ResourceBundle bundle;

	public MInternalResourceBundle(String bundleName) {
		this.bundleName = bundleName;
		try {
			bundle = ResourceBundle.getBundle(bundleName);
		} catch (MissingResourceException e) {
			bundle = null;
		}
	}

	public String getValue(int code) {
		String key = KEY_PREFIX + Math.abs(code);
		if (bundle == null)
			throw new MissingResourceException("no bundle " + bundleName, bundleName, key);
		return bundle.getString(key);
	}
}
