/*
 * Turns bytes into chars and Strings through a single KOI8RByteToCharConverter made in the
 * constructor. bytesToChars changes (start, length) arguments into the converter's (start, end)
 * bounds. Both bytesToString forms build on bytesToChars, and the one-argument form covers the
 * whole array. fixedBytesToChars decodes fixed-width two-byte units itself, without the converter.
 */
package com.m.expimp.importer.converter;

public class KOI8RDecoder implements CharsetDecoder
  {  

    private KOI8RByteToCharConverter conv  = null;

  	public KOI8RDecoder() { conv = new KOI8RByteToCharConverter(); }
    
    public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen, 
                               char[] destChars, int destStart, int destLen) throws java.sql.SQLException {
        return conv.convert(srcBytes, srcStart, srcStart+srcLen, 
                     destChars, destStart, destStart+destLen);
    }
    
   public String bytesToString(byte[] srcBytes, int srcStart, int srcLen) throws java.sql.SQLException
  {
   	char[] destChars;
   	int destLen;
   	
   	// Allows one char per source byte; the String is then cut to the count the converter returns.
   	destLen = srcLen;
   	destChars = new char[destLen];
   	
   	int length = bytesToChars(srcBytes, srcStart, srcLen, destChars, 0, destLen);
   	return new String(destChars, 0, length);
  }
                               
   public String bytesToString(byte[] srcBytes) throws java.sql.SQLException
  { 
    return bytesToString(srcBytes, 0, srcBytes.length);
  }
  
  
    public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen, 
                                 char[] destChars, int destStart, int destLen) throws java.sql.SQLException {
    int btIndex;
    int chIndex;
    
   /*
    * Fixed-width data comes in two-byte units: a zero first byte carries
    * a single-byte character in the second byte, any other pair is
    * one two-byte character.
    **/    
    btIndex = srcStart;
    chIndex = destStart;

    while (btIndex < (srcStart + srcLen)) 
      {
        if (srcBytes[btIndex] == 0) 
         {
  	   // Java bytes are signed, so adding 256 turns a negative byte such as -1 into 255 before the
  	   // char cast.
  	   if (srcBytes[btIndex+1] < 0)
            destChars[chIndex++]=(char)(srcBytes[btIndex+1]+256);
  	   else
            destChars[chIndex++]=(char)(srcBytes[btIndex+1]);
         }
          else 
         {
  	   // The first byte becomes the high half and the masked second byte the low half, so 0x12 and
  	   // 0x34 give 0x1234. The char cast keeps the low 16 bits, so a negative first byte still
  	   // yields its unsigned value in the high half.
  	   destChars[chIndex++]=(char)((srcBytes[btIndex]<<8)+(srcBytes[btIndex+1]&0xff));
         }
      btIndex= btIndex + 2;
    }
    // One char is written per two-byte unit, and each step reads btIndex+1, so srcLen is expected
    // to be even.
    return(chIndex - destStart);   
  }
    
   
   public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen) throws java.sql.SQLException {
     return null;
   }
   
   public String fixedBytesToString(byte[] srcBytes) throws java.sql.SQLException {
    return null;
   }  
   

  }
