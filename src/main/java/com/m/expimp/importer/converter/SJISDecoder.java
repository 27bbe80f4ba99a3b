/*
 * Decodes Shift_JIS in two separate ways: bytesToChars goes through an SJISByteToCharConverter,
 * and bytesToString goes through the platform's Shift_JIS charset, so the two can differ on the
 * same input.
 */
package com.m.expimp.importer.converter;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class SJISDecoder implements CharsetDecoder
{

 private SJISByteToCharConverter conv = null;

 public SJISDecoder()
 {
  conv = new SJISByteToCharConverter();
 }

 public int bytesToChars( byte[] srcBytes, int srcStart, int srcLen,
  char[] destChars, int destStart, int destLen ) throws SQLException
 {
  // The converter is given end positions rather than lengths, so each start is added to its length
  // before the call.
  return conv.convert( srcBytes, srcStart, srcStart + srcLen, destChars,
   destStart, destStart + destLen );
 }

 public int fixedBytesToChars( byte[] srcBytes, int srcStart, int srcLen,
  char[] destChars, int destStart, int destLen ) throws SQLException
 {
  return 0;
 }

 public String bytesToString( byte[] srcBytes, int srcStart, int srcLen )
  throws SQLException
 {
  try
  {
   return new String( srcBytes, srcStart, srcLen, "Shift_JIS" );
  }
  catch( UnsupportedEncodingException e )
  {
   // A JVM without a Shift_JIS charset shows up here as an SQLException built from
   // MError.CONVERSION_ERROR.
   throw MError.newSQLException( MError.CONVERSION_ERROR );
  }
 }

 public String bytesToString( byte[] srcBytes ) throws SQLException
 {
  return bytesToString( srcBytes, 0, srcBytes.length );
 }

 public String fixedBytesToString( byte[] srcBytes, int srcStart, int srcLen )
  throws SQLException
 {
  return null;
 }

 public String fixedBytesToString( byte[] srcBytes ) throws SQLException
 {
  return null;
 }

}
