/*
 * Maps each ISO-8859-1 byte to the char with the same unsigned value, one for one. It stops when
 * either range ends and returns the chars written.
 */
package com.m.expimp.importer.converter;

public class ISO88591ByteToCharConverter
{
	public int convert(byte[] srcBytes, int srcStart, int srcEnd, char[] destChars, int destStart, int destEnd)
	{
		int charOff = 0;
		int byteOff = 0;
		byte currentByte;
		
		charOff = destStart;
		byteOff = srcStart;
		
		while (byteOff < srcEnd && charOff < destEnd)
		{
			currentByte = srcBytes[byteOff++];
			// Masking with 0xFF keeps byte 0xE9 as 233 instead of sign-extending it.
			destChars[charOff++] = (char) (currentByte & 0xFF);			
		}
		
		return charOff - destStart;
	}
}
