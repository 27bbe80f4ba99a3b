/*
 * Declares the char-to-byte side of a character set: encoding chars or strings into byte arrays,
 * plain or fixed-width, and locating character boundaries inside multi-byte data.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * Chars to the bytes of one character set, with the byte-position helpers of multi-byte sets.
 */
public interface CharsetEncoder
{
	public int charsToBytes(char[] srcChars, int srcStart, int srcLen, byte[] destBytes, int destStart, int destLen)
		throws SQLException;

	public int charsToFixedBytes(char[] srcChars, int srcStart, int srcLen, byte[] destBytes, int destStart, int destLen)
		throws SQLException;

	public int getEndingBytePos(byte[] byteArr, int offset);

	public int getLeadingBytePos(byte[] byteArr, int offset);

	public boolean isEndingByte(byte[] byteArr, int offset);

	public boolean isLeadingByte(byte[] byteArr, int offset);

	/**
	 * A destination of chars times this many bytes can hold any encoding.
	 */
	public int getMaxBytesPerChar();

	public byte[] stringToBytes(String src) throws SQLException;

	public int stringToBytes(byte[] buffer, int offset, String val) throws SQLException;
}
