/*
 * Turns Java chars and Strings into bytes by handing each call to a single
 * ISO8859P9CharToByteConverter made in the constructor, which also caches that converter's maximum
 * bytes per character. The array methods change (start, length) arguments into the (start, end)
 * bounds the converter takes. The String form sizes a scratch array from the cached maximum and
 * then trims it to the bytes actually written. The position queries treat every byte as both the
 * first and the last byte of a character.
 */
package com.m.expimp.importer.converter;

public class ISO8859P9Encoder implements CharsetEncoder
  {  
    private ISO8859P9CharToByteConverter conv  = null;
    /**
     * Set once in the constructor; stringToBytes multiplies the string length by it to get a
     * scratch size that fits any output.
     */
    private int maxBytesPerChar = 0;
    
    public ISO8859P9Encoder()   {
     conv              = new ISO8859P9CharToByteConverter();
     maxBytesPerChar   = conv.getMaxBytesPerChar();
    }
    
    public int charsToBytes(char[] srcChars, int srcStart, int srcLen, 
                               byte[] destBytes, int destStart, int destLen) throws java.sql.SQLException {
                               // The end bounds are exclusive, so srcStart 4 with srcLen 3
                               // converts chars 4, 5 and 6.
                               return conv.convCharArr(srcChars, srcStart, srcStart+srcLen, 
                                                    destBytes, destStart, destStart+destLen);
                            }                            
   
    public int charsToFixedBytes(char[] srcChars, int srcStart, int srcLen, 
                                 byte[] destBytes, int destStart, int destLen) throws java.sql.SQLException
   { return 0; }
                            

    public int getEndingBytePos(byte[] byteArr, int offset) {
    	return offset;
    }
    
    public int getLeadingBytePos(byte[] srcBytes, int offset) {
    	return offset;
    }
    
    public int getMaxBytesPerChar() {
     return maxBytesPerChar;
    }
    
    public boolean isEndingByte(byte[] byteArr, int offset) {
    	return true;
    }
    
    public boolean isLeadingByte(byte[] byteArr, int offset) {
    	return true;
    }
    
    public byte[] stringToBytes(String src) throws java.sql.SQLException {
      byte[] temp;
      int byteLen;
      
      temp = new byte[src.length() * getMaxBytesPerChar()];
      byteLen = conv.convString(src, 0, src.length(), temp, 0, temp.length);
      byte[] dest = new byte[byteLen];
      System.arraycopy(temp, 0, dest, 0, byteLen);
      return dest;
      
    }

    public int stringToBytes(byte[] buf, int offset, String val) throws java.sql.SQLException {
      // buf.length, not a length counted from offset, is passed as the end bound, so output may
      // run from offset to the end of buf.
      return conv.convString(val, 0, val.length(), buf, offset, buf.length);
    }
  }
