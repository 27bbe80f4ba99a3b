package com.m.expimp.importer.converter;

import java.sql.SQLException;

/**
 * Bytes of one character set to chars. The fixed forms read two-byte units: a zero first byte
 * carries a single-byte character in the second byte, any other pair is one character.
 */
public interface CharsetDecoder
{
	public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen)
		throws SQLException;

	public String bytesToString(byte[] srcBytes, int srcStart, int srcLen) throws SQLException;

	public String bytesToString(byte[] srcBytes) throws SQLException;

	/**
	 * The fixed forms read two-byte units as described above, not the plain bytes of the character
	 * set.
	 */
	public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen)
		throws SQLException;

	public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen) throws SQLException;

	public String fixedBytesToString(byte[] srcBytes) throws SQLException;
}
