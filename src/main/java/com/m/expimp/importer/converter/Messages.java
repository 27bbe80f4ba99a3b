/*
 * Looks up text for the importer converter by key in one resource bundle, which is loaded once
 * when the class initializes.
 */
package com.m.expimp.importer.converter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
 private static final String BUNDLE_NAME = "com.m.expimp.messages.importer_converter_messages"; //$NON-NLS-1$

 private static final ResourceBundle RESOURCE_BUNDLE =
  ResourceBundle.getBundle( BUNDLE_NAME );

 private Messages()
 {
 }

 public static String getString( String key )
 {
  try
  {
   return RESOURCE_BUNDLE.getString( key );
  }
  catch( MissingResourceException e )
  {
   // A missing key is returned wrapped in exclamation marks instead of throwing, so "foo" gives
   // "!foo!".
   return '!' + key + '!';
  }
 }
}
