/*
 * Encodes chars to GBK through a GBKCharToByteConverter and finds character boundaries in GBK byte
 * arrays. The converter's maximum bytes per char, cached at construction, sizes the temporary
 * buffer in stringToBytes. The boundary checks treat bytes below 0x80 as single characters and
 * pair the high-bit bytes of each run from its start.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class GBKEncoder implements CharsetEncoder
{
	private GBKCharToByteConverter conv = null;
	private int maxBytesPerChar = 0;
	
	public GBKEncoder()
	{
		conv = new GBKCharToByteConverter();
		maxBytesPerChar = conv.getMaxBytesPerChar();
	}

	public int charsToBytes(char[] srcChars, int srcStart, int srcLen,
			byte[] destBytes, int destStart, int destLen) throws SQLException
	{
		// Lengths become exclusive end indexes; the converter returns the bytes written.
		return conv.convCharArr(srcChars, srcStart, srcStart + srcLen, destBytes, destStart, destStart + destLen);
	}

	public int charsToFixedBytes(char[] srcChars, int srcStart, int srcLen,
			byte[] destBytes, int destStart, int destLen) throws SQLException
	{
		return 0;
	}

	public int getEndingBytePos(byte[] byteArr, int offset)
	{
		// A byte that is not ending is a lead byte, so its character ends at the following byte.
		if (isEndingByte(byteArr, offset))
			return offset;
		
		return offset + 1;
	}
	
	public int getLeadingBytePos(byte[] byteArr, int offset)
	{
		// A high-bit byte that is not leading is taken as the second byte of the pair starting one
		// position earlier.
		if (isLeadingByte(byteArr, offset))
			return offset;
		else
			return offset - 1;
	}

	public int getMaxBytesPerChar()
	{
		return maxBytesPerChar;
	}

	public boolean isEndingByte(byte[] byteArr, int offset)
	{
		if (byteArr[offset] >= 0)
			return true;
		
		return !isLeadingByte(byteArr, offset);
		
	}

	public boolean isLeadingByte(byte[] byteArr, int offset)
	{
		int i;
		
		// walk back over the run of high-bit bytes ending at offset
		for (i = offset; i >= 0 && byteArr[i] < 0; i--)
			;		
		
		// With offset at a high-bit byte, an odd distance back to the last byte below 0x80 (or to
		// -1 at the array start) marks offset as a lead byte. For bytes 0xB0, 0xA1 and offset 1, i
		// reaches -1 and the distance 2 gives false.
		return (i == offset || (offset - i) % 2 == 1);
	}

	public byte[] stringToBytes(String src) throws SQLException
	{
		// Worst-case buffer, then copied down to the byteLen the converter reports.
		byte[] temp = new byte[src.length() * getMaxBytesPerChar()];
		int byteLen = conv.convString(src, 0, src.length(), temp, 0, temp.length);
		byte[] dest = new byte[byteLen];
		System.arraycopy(temp, 0, dest, 0, byteLen);
		return dest;
	}

	public int stringToBytes(byte[] buf, int offset, String src)
		throws SQLException
	{
		return conv.convString(src, 0, src.length(), buf, offset, buf.length);
	}

}
