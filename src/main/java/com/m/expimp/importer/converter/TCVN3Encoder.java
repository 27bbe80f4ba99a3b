/*
 * Encodes chars and strings to TCVN3 through a TCVN3CharToByteConverter. For boundary questions it
 * treats every byte as a whole character.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class TCVN3Encoder implements CharsetEncoder
{
 private TCVN3CharToByteConverter conv = null;
 private int maxBytesPerChar = 0;

 public TCVN3Encoder()
 {
  conv = new TCVN3CharToByteConverter();
  // Cached once so that stringToBytes can size its buffer without asking the converter again.
  maxBytesPerChar = conv.getMaxBytesPerChar();
 }

 public int charsToBytes( char[] srcChars, int srcStart, int srcLen,
  byte[] destBytes, int destStart, int destLen ) throws SQLException
 {
  // The converter is given end positions, so each start is added to its length.
  return conv.convCharArr( srcChars, srcStart, srcStart + srcLen, destBytes,
   destStart, destStart + destLen );
 }

 public int charsToFixedBytes( char[] srcChars, int srcStart, int srcLen,
  byte[] destBytes, int destStart, int destLen ) throws SQLException
 {
  return 0;
 }

 /**
  * Every byte is its own character, so both position methods return offset unchanged and both byte
  * tests return true.
  */
 public int getEndingBytePos( byte[] byteArr, int offset )
 {
  return offset;
 }

 public int getLeadingBytePos( byte[] byteArr, int offset )
 {
  return offset;
 }

 public int getMaxBytesPerChar()
 {
  return maxBytesPerChar;
 }

 public boolean isEndingByte( byte[] byteArr, int offset )
 {
  return true;
 }

 public boolean isLeadingByte( byte[] byteArr, int offset )
 {
  return true;
 }

 public byte[] stringToBytes( String src ) throws SQLException
 {
  // The buffer is sized from getMaxBytesPerChar per char, then copied down to the byte count the
  // converter returns.
  byte[] temp = new byte[src.length() * getMaxBytesPerChar()];
  int byteLen = conv.convString( src, 0, src.length(), temp, 0,
   temp.length );
  byte[] dest = new byte[byteLen];
  System.arraycopy( temp, 0, dest, 0, byteLen );
  return dest;
 }

 public int stringToBytes( byte[] buf, int offset, String val )
  throws SQLException
 {
  // buf.length is passed as the end position, so output may run from offset to the end of buf.
  return conv.convString( val, 0, val.length(), buf, offset,
   buf.length );
 }

}
