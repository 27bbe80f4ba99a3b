/*
 * Decoder whose bytesToChars and bytesToString go in different ways: chars come from the ASCII
 * converter, while strings are decoded as EUC-KR.
 */
package com.m.expimp.importer.converter;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class ASCIIDecoder implements CharsetDecoder{

	private ASCIIByteToCharConverter conv = null;
	
    public ASCIIDecoder() {
            conv = new ASCIIByteToCharConverter();
    }

	/**
	 * Turns the start-plus-length arguments into the exclusive end offsets that the converter
	 * expects.
	 */
	public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen,
			char[] destChars, int destStart, int destLen) throws SQLException {
		return conv.convert(srcBytes, srcStart, srcStart + srcLen, 
				destChars, destStart, destStart + destLen);
	}

	public String bytesToString(byte[] srcBytes, int srcStart, int srcLen)
			throws SQLException {
	
		try {
			return new String(srcBytes, srcStart, srcLen, "EUC-KR");    
		}catch (UnsupportedEncodingException e) {
			throw MError.newSQLException(MError.CONVERSION_ERROR);
		}    
	}

	public String bytesToString(byte[] srcBytes) throws SQLException {
		return bytesToString(srcBytes, 0, srcBytes.length);
	}

	public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen,
			char[] destChars, int destStart, int destLen) throws SQLException {
		
		int btIndex, chIndex;
		
		chIndex = destStart;
		// Reads two bytes per char, so srcLen should be even; destLen is not checked, and
		// destChars must hold srcLen/2 chars.
		for (btIndex = srcStart; btIndex < srcStart + srcLen; btIndex += 2) {
			if (srcBytes[btIndex] == 0) {	
				// if ASCII
		    	if (srcBytes[btIndex + 1] < 0) {
					// Turns a negative low byte into its unsigned value, for example byte -23
					// becomes char 233.
					destChars[chIndex++] = (char) (srcBytes[btIndex + 1] + 256);    					
		    	} else {
		    		destChars[chIndex++] = (char) srcBytes[btIndex + 1];
		    	}    				
			} else {
				// Big-endian pair, for example 0xAC,0x00 gives (-84<<8)+0 = -21504, and its low 16
				// bits give char 0xAC00.
				destChars[chIndex++] = (char) ((srcBytes[btIndex] << 8) + (srcBytes[btIndex + 1] & 0xff));
			}    			
		}    		    	
		return chIndex - destStart;
	}

	public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen)throws SQLException {
		// Not implemented; always returns null
		return null;
	}

	public String fixedBytesToString(byte[] srcBytes) throws SQLException {
		// Not implemented; always returns null
		return null;	
	}
}
