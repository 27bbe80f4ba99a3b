/*
 * Decodes single-byte charsets through a 256-char lookup string, which byteToCharTable must hold
 * before convert runs. Bytes without a mapping become '?'.
 */
package com.m.expimp.importer.converter;

public class ByteToCharSingleByte {
    
    protected boolean subMode = true;
    protected char subChars [] = { '?' };
    protected String byteToCharTable;

    protected char getUnicode(int b) {
		// Shifts the signed byte into a table position: -128 goes to 0, 0 goes to 128, and 127
		// goes to 255.
		int offset = b + 128;      // table starts at byte value -128
		if (offset < byteToCharTable.length() && offset >= 0) {
			return byteToCharTable.charAt(offset);
		} else {
			// A position outside the table gives U+FFFD, which convert treats as "no mapping".
			return 0xfffd;
		}
    }

    public int convert (byte[] srcBytes, int srcStart, int srcEnd,
			char[] destChars, int destStart, int destEnd) {
		
		int charOff = 0;
		int byteOff = 0;
		
		charOff = destStart;
		byteOff = srcStart;

		// Unlike the ASCII converter, this loop runs over every source byte and does not stop when
		// the destination limit is reached.
		while (byteOff < srcEnd) {
		    char c = getUnicode(srcBytes[byteOff++]);
		    if (c == 0xfffd) {
		    	if (subMode) {
		    		c = subChars[0];
		    	} else {
		    		c = subChars[0];
		    	}
		    }
		    
		    if (charOff >= destEnd) {
		    	c = subChars[0];
		    }
		    
		    destChars[charOff++] = c;
		}

		return charOff - destStart;
    }

    public String getByteToCharTable() {
		return byteToCharTable;
    }
    
}
