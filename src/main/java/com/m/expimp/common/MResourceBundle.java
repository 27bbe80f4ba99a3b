/*
 * Loads a ResourceBundle by name and looks up strings in it, either by raw key or by a numeric
 * error code that is turned into a "JDBC-" key.
 */
package com.m.expimp.common;

import java.util.ResourceBundle;

public class MResourceBundle {
	
	public static String JDBC_ERROR_BASE_KEY = "JDBC-";	
	
	private ResourceBundle bundle;
	
	public MResourceBundle(String bundleName)
	{
		bundle = ResourceBundle.getBundle(bundleName);
	}
	
	public static String getKey(int code)
	{
		// The sign is dropped, so -17 and 17 both map to "JDBC-17".
		int errorNo = Math.abs(code);
		
		return new StringBuffer().append(JDBC_ERROR_BASE_KEY).append(Integer.toString(errorNo)).toString();
	}
	
	public String getValue(int code)
	{
		String key = getKey(code);
		
		// ResourceBundle.getString throws MissingResourceException when the key is absent.
		return bundle.getString(key);
	}
	
	public String getValue(String key)
	{
		return bundle.getString(key);
	}
}
