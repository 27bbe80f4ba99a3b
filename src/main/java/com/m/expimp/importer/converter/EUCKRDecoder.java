/*
 * Decodes EUC-KR bytes into chars, handing byte ranges to an EUCKRByteToCharConverter and building
 * Strings through the JDK's EUC-KR charset. It also reads a fixed layout of two bytes per
 * character, in which a zero first byte carries a one-byte character and any other pair is run
 * through the converter.
 */
package com.m.expimp.importer.converter;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/*******************************************************************************
 * EUCKRDecoder.java
 * 
 * the external decoder for EUCKR 
 ******************************************************************************/
public class EUCKRDecoder implements CharsetDecoder
{
	/**
	 * Created once in the constructor and shared by bytesToChars and fixedBytesToChars.
	 */
	private EUCKRByteToCharConverter conv = null;
	
	public EUCKRDecoder()
	{
		conv = new EUCKRByteToCharConverter();
	}
	
	public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen)
		throws SQLException
	{
		// Lengths become exclusive end indexes for the converter; the result is the converter's
		// count of chars written.
		return conv.convert(srcBytes, srcStart, srcStart + srcLen, destChars, destStart, destStart + destLen);
	}
	

	public String bytesToString(byte[] srcBytes, int srcStart, int srcLen)
			throws SQLException
	{
		try
		{
			return new String(srcBytes, srcStart, srcLen, "EUC-KR");
		}
		catch (UnsupportedEncodingException e)
		{
			// The checked charset exception is rethrown as the SQLException every method here
			// declares.
			throw MError.newSQLException(MError.CONVERSION_ERROR);
		}
	}
	
	public String bytesToString(byte[] srcBytes)
		throws SQLException
	{
		return bytesToString(srcBytes, 0, srcBytes.length);
	}
	
	public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen)
		throws SQLException
	{		
		return null;
	}
	
	public String fixedBytesToString(byte[] srcBytes)
	throws SQLException
	{
		return null;
	}
	
	public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen)
		throws SQLException
	{
		int chIndex = destStart;
		// each character occupies two bytes; a zero first byte marks a single-byte character
		for (int btIndex = srcStart; btIndex < srcStart + srcLen; btIndex += 2)		
		{
			if (srcBytes[btIndex] == 0)
			{
				// Adding 256 turns a negative signed byte into its unsigned value, so byte 0xE9
				// (-23) becomes char 233.
				if (srcBytes[btIndex + 1] < 0)
					destChars[chIndex++] = (char) (srcBytes[btIndex + 1] + 256);
				else
					destChars[chIndex++] = (char) srcBytes[btIndex + 1];						
			}
			else
				chIndex += conv.convert(srcBytes, btIndex, btIndex + 2, destChars, chIndex, chIndex + 2);
		}
		
		// Returns the chars written from destStart; a srcLen of 0 skips the loop and gives 0.
		return chIndex - destStart;	
	}
}
