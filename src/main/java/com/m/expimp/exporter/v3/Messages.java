package com.m.expimp.exporter.v3;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static lookup of the exporter v3 message bundle; not instantiable.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.m.expimp.messages.exporter_v3_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * exporter_v3_messages 리소스 번들을 이용해 특정 Key에 대응되는 string 값을 얻는다.
	 * @param key properties 파일에 정의된 key
	 * @return key에 대응되는 string value
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks instead of failing.
			return '!' + key + '!';
		}
	}
}
