/*
 * Encodes chars through a single MS932CharToByteConverter and adds boundary checks for data that
 * mixes one-byte and two-byte characters. isLeadingByte decides whether a byte begins a character
 * by rescanning from an earlier safe point. isEndingByte and the two position methods build on it
 * to move an offset onto the first or last byte of a character. Signed bytes of zero or above, and
 * those from -95 to -33 (unsigned 0xA1 to 0xDF), count as single bytes.
 */
package com.m.expimp.importer.converter;

public class MS932Encoder implements CharsetEncoder
  {  
    private MS932CharToByteConverter conv  = null;
    private int maxBytesPerChar = 0;
    
    public MS932Encoder()   {
     conv              = new MS932CharToByteConverter();
     maxBytesPerChar   = conv.getMaxBytesPerChar();
    }
    
    public int charsToBytes(char[] srcChars, int srcStart, int srcLen, 
                               byte[] destBytes, int destStart, int destLen) throws java.sql.SQLException {
                               return conv.convCharArr(srcChars, srcStart, srcStart+srcLen, 
                                                    destBytes, destStart, destStart+destLen);
                            }                            
   
    public int charsToFixedBytes(char[] srcChars, int srcStart, int srcLen, 
                                 byte[] destBytes, int destStart, int destLen) throws java.sql.SQLException
   { return 0; }
                            

    public int getEndingBytePos(byte[] byteArr, int offset) {
        // A lead byte is followed by its second byte, so the result moves forward one.
        if(isEndingByte(byteArr, offset))
            return offset;
        else
          return offset + 1;
    }
    
    /**
     * A trail byte belongs to the pair that starts one byte earlier.
     */
    public int getLeadingBytePos(byte[] byteArr, int offset) {
        if(isLeadingByte(byteArr, offset))
           return offset;
        else
           return offset - 1;
     }
    
    public int getMaxBytesPerChar() {
     return maxBytesPerChar;
    }
    
  public boolean isEndingByte(byte[] byteArr, int offset) {
    
    // Single bytes (below 0x80 and one-byte katakana) always end a character.
    if (isSingleByte(byteArr[offset]))
      {
	return true;
      }
    else
      {
	return (!isLeadingByte(byteArr, offset))? true : false;
      }
  }
    
  public boolean isLeadingByte(byte[] byteArr, int offset) {
    
    int idx;
 /*
  * Walk back to a point where two single bytes meet, a safe character boundary
  */
    for (idx = offset; idx - 1 >= 0 &&
	  (!isSingleByte(byteArr[idx]) || !isSingleByte(byteArr[idx - 1]));
	  idx--);
    
    // Scans forward from that point. A single byte is a whole character, and a non-single byte
    // takes its follower with it, so idx moves by two and an offset right after it is a trail
    // byte.
    while (idx <= offset)
      {
	if (isSingleByte(byteArr[idx]))
	  {
	    if (idx == offset)
	      return true;
	  }
	else
	  {
	    if (idx + 1 == offset)
	      return false;
	    else
	      idx++;
	  }
	idx++;
      };
   
   // Reached only when the scan lands on offset itself at a non-single byte, which then starts a
   // pair.
   return true;
  }

  private boolean isSingleByte(byte value) {
    if (value >= 0)
      return true;
    if ((value >= -95) && (value <= -33))
      return true;

    return false;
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

    public int stringToBytes(byte[] buf, int offset, String src) throws java.sql.SQLException {
      return conv.convString(src, 0, src.length(), buf, offset, buf.length);
    }
  }
