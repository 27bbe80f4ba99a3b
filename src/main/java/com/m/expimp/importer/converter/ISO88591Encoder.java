/*
 * Encodes chars to ISO-8859-1 through an ISO88591CharToByteConverter, one byte per char, with '?'
 * for chars above 0xFF. Since every character is a single byte, the boundary methods treat each
 * offset as both a leading and an ending byte. getMaxBytesPerChar reports 1, which sizes the
 * buffer in stringToBytes.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class ISO88591Encoder implements CharsetEncoder
{
	private ISO88591CharToByteConverter converter = null;
	
	/**
	 * Constructor
	 */
	public ISO88591Encoder()
	{
		converter = new ISO88591CharToByteConverter();
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#charsToBytes(char[], int, int, byte[], int, int)
	 */
	public int charsToBytes(char[] srcChars, int srcStart, int srcLen,
			byte[] destBytes, int destStart, int destLen) throws SQLException
	{		
		// Lengths become exclusive end indexes; writing past destStart + destLen throws from the
		// converter rather than truncating.
		return converter.convCharArr(srcChars, srcStart, srcStart + srcLen, destBytes, destStart, destStart + destLen);
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#charsToFixedBytes(char[], int, int, byte[], int, int)
	 */
	public int charsToFixedBytes(char[] srcChars, int srcStart, int srcLen,	byte[] destBytes, int destStart, int destLen) 
		throws SQLException
	{		
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#getEndingBytePos(byte[], int)
	 */
	public int getEndingBytePos(byte[] byteArr, int offset)
	{
		// Every byte is a whole character, so a character ends where it starts.
		return offset;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#getLeadingBytePos(byte[], int)
	 */
	public int getLeadingBytePos(byte[] byteArr, int offset)
	{
		// With one byte per character, the leading byte is the byte at offset itself.
		return offset;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#getMaxBytesPerChar()
	 */
	public int getMaxBytesPerChar()
	{
		// Fixed at 1, which makes the temporary buffer in stringToBytes exactly src.length()
		// bytes.
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#isEndingByte(byte[], int)
	 */
	public boolean isEndingByte(byte[] byteArr, int offset)
	{
		// Returns true for any offset, because every byte completes a character.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#isLeadingByte(byte[], int)
	 */
	public boolean isLeadingByte(byte[] byteArr, int offset)
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#stringToBytes(java.lang.String)
	 */
	public byte[] stringToBytes(String src) throws SQLException
	{
		// With one byte per char the converter fills temp exactly, so byteLen equals src.length();
		// an empty string gives an empty array.
		byte[] temp = new byte[src.length() * getMaxBytesPerChar()];
		int byteLen = converter.convString(src, 0, src.length(), temp, 0, temp.length);
		byte[] dest = new byte[byteLen];
		System.arraycopy(temp, 0, dest, 0, byteLen);
		return dest;
	}

	/* (non-Javadoc)
	 * @see com.m.expimp.importer.converter.CharsetEncoder#stringToBytes(byte[], int, java.lang.String)
	 */
	public int stringToBytes(byte[] buffer, int offset, String val)
			throws SQLException
	{
		// Writes from offset to the end of buffer; a string longer than the space left throws a
		// conversion SQLException after filling what fits.
		return converter.convString(val, 0, val.length(), buffer, offset, buffer.length);
	}

}
