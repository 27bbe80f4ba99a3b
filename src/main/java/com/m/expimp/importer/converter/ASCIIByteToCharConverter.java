/*
 * Decodes bytes as 7-bit ASCII and writes the substitute '?' in place of any byte whose value is
 * 128 or higher.
 */
package com.m.expimp.importer.converter;

public class ASCIIByteToCharConverter{
	
	protected boolean subMode = true;
    protected char subChars [] = { '?' };

    public int convert (byte[] srcBytes, int srcStart, int srcEnd,
			char[] destChars, int destStart, int destEnd) {
		
		int charOff = 0;
		int byteOff = 0;
		
		charOff = destStart;
		byteOff = srcStart;

		// Stops at whichever limit comes first, the end of the source or the end of the
		// destination.
		while (byteOff < srcEnd && charOff < destEnd) {
			byte b1 = srcBytes[byteOff++];
			if (b1 >= 0) {
				// Is Single Byte
				destChars[charOff++] = (char)b1;
			} else {
				// Non-ASCII byte is replaced by the substitution char
				if (subMode) {
					destChars[charOff++] = subChars[0];
				} else {
					destChars[charOff++] = subChars[0];
				}
				
			}
		}
		
		// Number of chars written, which may be fewer than the source bytes when the destination
		// fills.
		return charOff - destStart;
	}
}
