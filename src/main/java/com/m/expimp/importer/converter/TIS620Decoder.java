/*
 * Decodes TIS-620 bytes through one converter that every instance shares. fixedBytesToChars does
 * not use it: it unpacks two bytes per character by hand, high byte first.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class TIS620Decoder implements CharsetDecoder
{
  /**
   * The field is static, so every TIS620Decoder uses this same converter object.
   */
  private static TIS620ByteToCharConverter conv =
    new TIS620ByteToCharConverter();
  
  public TIS620Decoder()
  {
  
  }
  public int  bytesToChars(byte srcBytes[], int srcStart, int srcLen, 
       char destChars[], int destStart, int destLen)
    throws SQLException
  {
      // The converter is given end positions, worked out as start plus length for both arrays.
      return conv.convert(srcBytes, srcStart, srcStart + srcLen,
                           destChars, destStart, destStart + destLen);        
  }

  public String bytesToString(byte srcBytes[], int srcStart, int srcLen)
    throws SQLException
  {
    // The char buffer matches the byte count, and the string keeps only the number of chars the
    // converter returns.
    char destChars[] = new char[srcLen];
    int length = bytesToChars(srcBytes, srcStart, srcLen, 
                               destChars, 0, srcLen);
    return new String(destChars, 0, length);
  }
  
  public String bytesToString(byte srcBytes[])
    throws SQLException
  {
    return bytesToString(srcBytes, 0, srcBytes.length);
  }

  public int fixedBytesToChars(byte srcBytes[], int srcStart, int srcLen, 
                                char destChars[], int destStart, int destLen)
    throws SQLException
  {
    int chIndex = destStart;    
    // Each pass consumes a pair of bytes and writes one char.
    for (int btIndex = srcStart; btIndex < srcStart + srcLen; btIndex += 2)
    {
      // A nonzero high byte is joined with the masked low byte, so 0x0E 0x01 becomes 0x0E01. A
      // zero high byte gives 0 to 255, with 256 added to a negative low byte, so 0xA1 (-95)
      // becomes 161.
      if (srcBytes[btIndex] == 0x00)
      {
        if (srcBytes[btIndex + 1] < 0)
           destChars[chIndex++] = (char)(256 + srcBytes[btIndex + 1]);
          else
            destChars[chIndex++] = (char)(srcBytes[btIndex + 1]);    
      }
      else
        destChars[chIndex++] = (char)((srcBytes[btIndex] << 8) + (srcBytes[btIndex + 1] & 0xff));
    }
    // The number of chars written, one per pair of source bytes.
    return chIndex - destStart;
  }

  public String fixedBytesToString(byte srcBytes[], int srcStart, int srcLen)
    throws SQLException
  {
     return null;
  }

  public String fixedBytesToString(byte srcBytes[])
    throws SQLException
  {
    return null;
  }
}
