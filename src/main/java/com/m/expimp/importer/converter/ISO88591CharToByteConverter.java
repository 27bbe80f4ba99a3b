/*
 * Encodes chars to ISO-8859-1, one byte per char, taking input from a char array or a String
 * through the same loop. Chars above 0xFF become '?', and running past destEnd throws a conversion
 * SQLException.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class ISO88591CharToByteConverter
{
	public int convCharArr(char[] source, int srcStart, int srcEnd, byte[] destBytes, int destStart, int destEnd)
	throws SQLException
	{
		int charOff = 0;
		int byteOff = 0;
		byte currentByte = 0;
		char currentChar;
		
		charOff = srcStart;
		byteOff = destStart;
		
		while (charOff < srcEnd)
		{
			currentChar = source[charOff++];
			// The cast keeps the low eight bits, which for chars up to 0xFF is the char's own
			// value; for example 'é' (233) becomes byte -23.
			currentByte = (currentChar > 0xff) ? (byte) '?' : (byte) currentChar;
			
			// Checked once per char, so bytes written before the overflow stay in destBytes when
			// the exception is thrown.
			if (byteOff + 1 > destEnd)
				throw MError.newSQLException(MError.CONVERSION_ERROR, "Conversion buffer overflow");
			
			destBytes[byteOff++] = currentByte;			
		}
		
		// Returns the bytes written, which equals srcEnd - srcStart when no exception occurs.
		return byteOff - destStart;
	}
	
	public int convString(String source, int srcStart, int srcEnd, byte[] destBytes, int destStart, int destEnd)
	throws SQLException
	{
		int charOff = 0;
		int byteOff = 0;
		byte currentByte = 0;
		char currentChar;
		
		charOff = srcStart;
		byteOff = destStart;
		
		while (charOff < srcEnd)
		{
			currentChar = source.charAt(charOff++);
			// Same substitution and overflow rule as convCharArr, reading chars with charAt.
			currentByte = (currentChar > 0xff) ? (byte) '?' : (byte) currentChar;
			
			if (byteOff + 1 > destEnd)
				throw MError.newSQLException(MError.CONVERSION_ERROR, "Conversion buffer overflow");
			
			destBytes[byteOff++] = currentByte;			
		}
		
		return byteOff - destStart;
	}	
}
