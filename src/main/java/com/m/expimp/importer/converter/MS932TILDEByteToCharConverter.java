/*
 * Decodes bytes on top of MS932DBByteToCharConverter, using its index1, index2, start and end
 * tables. Bytes below 0x80 pass through and other single bytes use a JIS0201 table. Byte pairs map
 * through the tables, except that 0x81 0x60 becomes 0xff5e rather than the 0x301c given by
 * MS932ByteToCharConverter.
 */
package com.m.expimp.importer.converter;

public class MS932TILDEByteToCharConverter extends MS932DBByteToCharConverter
{
  
  private JIS0201ByteToCharConverter JIS0201bc = new JIS0201ByteToCharConverter();
  
  protected char convSingleByte(int b) {
    if ((b & 0xff80) == 0)
      return (char) b;
    else
      return JIS0201bc.getUnicode(b);
  }

protected char getUnicode(int byte1, int byte2)
  {
    
    if (byte1 == 0x0081 && byte2 == 0x0060) {
      //adjustment for fullwidth symbolization of tilde (or kanji wave dash) reverse conversion
      return 0xff5e;
    }
    else if (byte1 <0 ||byte1> index1.length
	      || byte2<start || byte2> end)
       {
	 return '\ufffd';
       }
      else        
         {
	  // The low nibble of index1 times the row width end-start+1, plus the offset of byte2,
	  // indexes the index2 string chosen by the high nibble.
	  int n = ((index1[byte1]) & 0x0f) * (end - start + 1) + (byte2 - start);
	  return index2[(index1[byte1]) >> 4].charAt(n);
         }
  }
}
