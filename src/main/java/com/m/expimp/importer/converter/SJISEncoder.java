/*
 * Encodes chars and strings to Shift_JIS through an SJISCharToByteConverter, and finds character
 * boundaries in bytes that are already encoded. isLeadingByte rescans from an earlier point to
 * find where characters start, and isEndingByte and both position methods are built on it.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class SJISEncoder implements CharsetEncoder
{
 private SJISCharToByteConverter conv = null;
 private int maxBytesPerChar = 0;

 public SJISEncoder()
 {
  conv = new SJISCharToByteConverter();
  // Cached once so that stringToBytes can size its buffer without asking the converter again.
  maxBytesPerChar = conv.getMaxBytesPerChar();
 }

 public int charsToBytes( char[] srcChars, int srcStart, int srcLen,
  byte[] destBytes, int destStart, int destLen ) throws SQLException
 {
  return conv.convCharArr( srcChars, srcStart, srcStart + srcLen, destBytes,
   destStart, destStart + destLen );
 }

 public int charsToFixedBytes( char[] srcChars, int srcStart, int srcLen,
  byte[] destBytes, int destStart, int destLen ) throws SQLException
 {
  return 0;
 }

 /**
  * A byte that is not an ending byte is taken as the lead of a pair, so the character ends one
  * byte later.
  */
 public int getEndingBytePos( byte[] byteArr, int offset )
 {
  if( isEndingByte( byteArr, offset ) )
   return offset;
  else
   return offset + 1;
 }

 public int getLeadingBytePos( byte[] byteArr, int offset )
 {
  if( isLeadingByte( byteArr, offset ) )
   return offset;
  else
   return offset - 1;
 }

 public int getMaxBytesPerChar()
 {
  return maxBytesPerChar;
 }

 public boolean isEndingByte( byte[] byteArr, int offset )
 {
  if( isSingleByte( byteArr[offset] ) )
   return true;
  else
   return !isLeadingByte( byteArr, offset );
 }

 public boolean isLeadingByte( byte[] byteArr, int offset )
 {
  int leadingPos = offset;

  // step back to a point where two single bytes follow each other
  while( leadingPos - 1 >= 0 )
  {
   // The backward scan stops at the first spot where this byte and the one before it both pass
   // isSingleByte, or at index 0, and the forward walk starts from there.
   if( isSingleByte( byteArr[leadingPos] ) && isSingleByte( byteArr[leadingPos - 1] ) )
   {
    break;
   }
   leadingPos--;
  }
  // A non-single byte moves the walk two places as a pair, and a single byte moves it one.
  // Example: for bytes 0x41, 0x82, 0xA0 with offset 2, the scan goes back to 0, then 0x41 steps to
  // 1, and 0x82 at 1 returns false because 1 + 1 == offset.
  while( leadingPos <= offset )
  {
   if( !isSingleByte( byteArr[leadingPos] ) )
   {
    if( leadingPos + 1 == offset )
     return false;

    leadingPos += 2;
   }
   else
   {
    if( leadingPos == offset )
     return true;
    else
     leadingPos++;
   }
  }
  // This is reached only when a non-single byte sits exactly at offset, so a pair starts there.
  return true;
 }

 private boolean isSingleByte( byte value )
 {
  // Bytes below 0x80 and those from 0xA1 to 0xDF count as one-byte characters; every other value
  // counts as part of a pair.
  if( ( value & 0xFF ) < 0x80 )
   return true;

  if( ( value & 0xFF ) >= 0xA1 && ( value & 0xFF ) < 0xE0 )
   return true;

  return false;
 }

 public byte[] stringToBytes( String src ) throws SQLException
 {
  // The buffer is sized for the worst case of maxBytesPerChar bytes per char, then trimmed to the
  // length the converter reports.
  byte[] temp = new byte[src.length() * getMaxBytesPerChar()];
  int byteLen = conv.convString( src, 0, src.length(), temp, 0,
   temp.length );
  byte[] dest = new byte[byteLen];
  System.arraycopy( temp, 0, dest, 0, byteLen );
  return dest;
 }

 public int stringToBytes( byte[] buf, int offset, String src )
  throws SQLException
 {
  // buf.length is passed as the end position, so output may fill buf from offset to its end.
  return conv.convString( src, 0, src.length(), buf, offset, buf.length );
 }

}
