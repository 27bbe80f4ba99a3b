/*
 * Exposes one char-to-byte converter, built in the constructor, through the CharsetEncoder
 * methods; each conversion call just maps its arguments onto the converter's offset ranges. All
 * bytes count as both leading and ending, so the two position lookups give back the offset passed
 * in.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

 public class ISO8859P5Encoder implements com.m.expimp.importer.converter.CharsetEncoder 
 {
   private com.m.expimp.importer.converter.ISO8859P5CharToByteConverter 
     conv = null;
   private int 
     maxBytesPerChar;
   
    public ISO8859P5Encoder()
  {
     conv = new com.m.expimp.importer.converter.ISO8859P5CharToByteConverter();
     // Stored once so stringToBytes can work out its scratch buffer size without asking the
     // converter again.
     maxBytesPerChar = conv.getMaxBytesPerChar();
  }

  public int charsToBytes( char[] srcChars, 
                            int srcStart, 
                            int srcLen, 
                            byte[] destBytes, 
                            int destStart, 
                            int destLen) throws SQLException
  {
     // The converter takes end offsets, not lengths, so srcStart 2 with srcLen 5 is passed as the
     // range 2 to 7.
     return(conv.convCharArr(srcChars, 
                             srcStart, 
                             srcStart+srcLen, 
                             destBytes, 
                             destStart, 
                             destStart+destLen));
  }

  public int charsToFixedBytes( char[] srcChars, 
                             int srcStart, 
                             int srcLen, 
                             byte[] destBytes, 
                             int destStart, 
                             int destLen) throws SQLException
  { return(0); }

  public int getEndingBytePos(byte[] byteArr, int offset)
  {
    return offset;
    
  }
   
  public int getLeadingBytePos(byte[] srcBytes, int offset)
  {
    return offset;
    
  }

  public int getMaxBytesPerChar()
  {
   return maxBytesPerChar;
  }
   
  public boolean isEndingByte(byte[] byteArr, int offset)
  {
    return true;
  }
  
  public boolean isLeadingByte(byte[] byteArr, int offset)
  {
    return true;
  }

  public byte[] stringToBytes(String src) throws SQLException
  {
   
   // Sized for the worst case: 6 chars at 2 bytes each gives 12 bytes, and the copy below keeps
   // only byteLen of them.
   byte[] temp = new byte[ src.length()*getMaxBytesPerChar() ];
   int byteLen = conv.convString(src,0, src.length(), temp,  0, temp.length);
   byte[] dest = new byte[byteLen];
   System.arraycopy(temp,0,dest,0,byteLen);
   return(dest);
  }
   
  public int stringToBytes(byte[] buf, 
                           int offset, 
                           String val) throws SQLException 
  {
   // The end bound is buf.length, not a length from offset, so the converter may write up to the
   // end of buf; its count is returned.
   return conv.convString(val,0,val.length(),buf,offset,buf.length);
  } 
  
   
 }
