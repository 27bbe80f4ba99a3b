/*
 * Decodes bytes into chars and Strings through a single MS932ByteToCharConverter built in the
 * constructor. bytesToChars changes (start, length) into the converter's (start, end) bounds. Both
 * bytesToString forms rely on bytesToChars, and the one-argument form covers the whole array.
 * fixedBytesToChars walks fixed-width two-byte units and sends only the non-zero-led pairs to the
 * converter.
 */
package com.m.expimp.importer.converter;

public class MS932Decoder implements CharsetDecoder
  {  

    private MS932ByteToCharConverter conv  = null;

  	public MS932Decoder() { conv = new MS932ByteToCharConverter(); }
    
    public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen, 
                               char[] destChars, int destStart, int destLen) throws java.sql.SQLException {
        return conv.convert(srcBytes, srcStart, srcStart+srcLen, 
                     destChars, destStart, destStart+destLen);
    }
    
   public String bytesToString(byte[] srcBytes, int srcStart, int srcLen) throws java.sql.SQLException
  {
   	char[] destChars;
   	int destLen;
   	
   	// Never more chars than bytes, so a buffer of srcLen chars suffices; the String is cut to the
   	// returned count.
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
    * handed to the converter.
    **/    
    btIndex = srcStart;
    chIndex = destStart;

    while (btIndex < (srcStart + srcLen)) 
      {
        if (srcBytes[btIndex] == 0) 
         {
  	   // A negative signed byte plus 256 gives its unsigned value, so -2 becomes 254.
  	   if (srcBytes[btIndex+1] < 0)
            destChars[chIndex++]=(char)(srcBytes[btIndex+1]+256);
  	   else
            destChars[chIndex++]=(char)(srcBytes[btIndex+1]);
         }
          else 
         {
  	   // The pair goes to the converter with room for two chars, and chIndex advances by whatever
  	   // count the converter returns.
  	   chIndex = chIndex + conv.convert(srcBytes, btIndex, btIndex+2,
  					    destChars, chIndex, chIndex+2);
         }
      btIndex= btIndex + 2;
    }
    // Returns the number of chars written since destStart; each step consumes exactly two bytes,
    // so srcLen is expected to be even.
    return(chIndex - destStart);   
  }
    
   
   public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen) throws java.sql.SQLException {
     return null;
   }
   
   public String fixedBytesToString(byte[] srcBytes) throws java.sql.SQLException {
    return null;
   }  
   

  }
