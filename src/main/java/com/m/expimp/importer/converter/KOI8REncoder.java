/*
 * Turns Java chars and Strings into bytes by delegating to a single KOI8RCharToByteConverter built
 * in the constructor, together with that converter's maximum bytes per character. Array calls pass
 * (start, length) pairs to the converter as exclusive (start, end) bounds. The String form
 * converts into an array sized to the worst case and copies out only the bytes written. Every byte
 * counts as both the lead byte and the end byte of its character.
 */
package com.m.expimp.importer.converter;

public class KOI8REncoder implements CharsetEncoder
  {  
    private KOI8RCharToByteConverter conv  = null;
    /**
     * Cached from the converter at construction; stringToBytes uses it to size a buffer of length
     * times this value.
     */
    private int maxBytesPerChar = 0;
    
    public KOI8REncoder()   {
     conv              = new KOI8RCharToByteConverter();
     maxBytesPerChar   = conv.getMaxBytesPerChar();
    }
    
    public int charsToBytes(char[] srcChars, int srcStart, int srcLen, 
                               byte[] destBytes, int destStart, int destLen) throws java.sql.SQLException {
                               // The converter takes end positions, so srcLen 3 from srcStart 4
                               // becomes the exclusive end 7.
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
      // The end bound is buf.length, so the converter may write anywhere from offset to the end of
      // buf.
      return conv.convString(val, 0, val.length(), buf, offset, buf.length);
    }
  }
