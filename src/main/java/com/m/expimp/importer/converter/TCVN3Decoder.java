/*
 * Decodes TCVN3 bytes through a TCVN3ByteToCharConverter. fixedBytesToChars works without the
 * converter: it unpacks two bytes per character, high byte first.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class TCVN3Decoder implements CharsetDecoder
{

 private TCVN3ByteToCharConverter conv = null;

 public TCVN3Decoder()
 {
  conv = new TCVN3ByteToCharConverter();
 }

 public int bytesToChars( byte[] srcBytes, int srcStart, int srcLen,
  char[] destChars, int destStart, int destLen ) throws SQLException
 {
  return conv.convert( srcBytes, srcStart, srcStart + srcLen, destChars,
   destStart, destStart + destLen );
 }

 public String bytesToString( byte[] srcBytes, int srcStart, int srcLen )
  throws SQLException
 {
  // The char buffer has the same length as the byte range, and the string keeps only as many chars
  // as the converter reports.
  char[] destChars = new char[srcLen];
  int length = bytesToChars( srcBytes, srcStart, srcLen, destChars, 0,
   srcLen );
  return new String( destChars, 0, length );
 }

 public String bytesToString( byte[] srcBytes ) throws SQLException
 {
  return bytesToString( srcBytes, 0, srcBytes.length );
 }

 public int fixedBytesToChars( byte[] srcBytes, int srcStart, int srcLen,
  char[] destChars, int destStart, int destLen ) throws SQLException
 {
  int chIndex = destStart;
  // Each pass reads the byte at btIndex and the one after it as one character, so the index steps
  // by two.
  for( int btIndex = srcStart; btIndex < srcStart + srcLen; btIndex += 2 )
  {
   if( srcBytes[btIndex] == 0x00 )
   {
    // Java bytes are signed, so a negative low byte has 256 added: 0xE9 reads as -23 and becomes
    // 233.
    if( srcBytes[btIndex + 1] < 0 )
     destChars[chIndex++] = (char) ( 256 + srcBytes[btIndex + 1] );
    else
     destChars[chIndex++] = (char) ( srcBytes[btIndex + 1] );
   }
   else
   {
    // A nonzero high byte makes the pair one two-byte character.
    destChars[chIndex++] = (char) ( ( srcBytes[btIndex] << 8 ) + ( srcBytes[btIndex + 1] & 0xff ) );
   }
  }
  // The count of chars written, one per pair of bytes, so srcLen / 2 when srcLen is even.
  return ( chIndex - destStart );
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
