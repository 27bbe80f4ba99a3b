/*
 * Encodes chars on top of MS932DBCharToByteConverter. Chars below 0x80 are written as one byte,
 * and other single-byte chars come from a JIS0201 table. getNative packs two-byte codes as
 * high<<8|low from the index1 and index2 tables, and sends both tilde forms to one pair.
 */
package com.m.expimp.importer.converter;

public class MS932TILDECharToByteConverter extends MS932DBCharToByteConverter
{
  private JIS0201CharToByteConverter JIS0201cb = new JIS0201CharToByteConverter();
  
        protected  int convSingleByte(char inputChar, byte[] outputByte) {
            byte b;
            
                       // Only chars 0 to 0x7f survive the 0xff80 mask as zero, so they are copied
                       // straight into one byte.
                       if ((inputChar & 0xff80) == 0) {
               outputByte[0] =(byte)inputChar;
               return 1;
             }
            else if ((b = JIS0201cb.getNative(inputChar))==0)
                       return 0;
            else 
             {
  	           outputByte[0]=b;
	           return 1;
             }
            	           
         }

  protected int getNative(char ch) {
    if (ch == 0x301c || ch == 0xff5e)
      {
  	//adjustment for fullwidth symbolization of tilde (or kanji wave dash)
	int byte1 = 0x81;
	int byte2 = 0x60;
	return byte1<<8|byte2;
      }
    else 
      { 
	// index1 for the high byte, shifted left 8, packs an index2 string number in its top bits and
	// a base offset in its low 12 bits.
	int n = index1[((ch & 0x0000ff00) >> 8)]<<8;
	return (index2[n>>12]).charAt((n & 0x00000fff) + (ch & 0x000000ff));
	
      }
  }
}
