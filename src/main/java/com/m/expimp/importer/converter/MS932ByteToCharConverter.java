/*
 * Decodes bytes on top of MS932DBByteToCharConverter, which supplies index1, index2, start and
 * end. Single bytes below 0x80 pass through, other single bytes go to a JIS0201 table, and byte
 * pairs map through the tables, with the pair 0x81 0x60 fixed to 0x301c.
 */
package com.m.expimp.importer.converter;

public class MS932ByteToCharConverter extends MS932DBByteToCharConverter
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
      return 0x301c;
    }
    else if (byte1 <0 ||byte1> index1.length
	      || byte2<start || byte2> end)
       {
	 return '\ufffd';
       }
      else        
         {
	  // The low nibble of index1 selects a block of end-start+1 entries inside the index2 string,
	  // which is chosen by the high nibble.
	  int n = ((index1[byte1]) & 0x0f) * (end - start + 1) + (byte2 - start);
	  return index2[(index1[byte1]) >> 4].charAt(n);
         }
  }
}
