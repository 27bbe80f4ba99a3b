/*
 * Widens each source byte in the range into exactly one char, reading the byte as unsigned.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class ISO8859P1ByteToCharConverter {
	protected boolean subMode = true;
	protected char subChars[] = { 0x3f };

	private int decodeFromUcs(byte high, byte low) {
		// Masking the low byte stops sign extension: byte 0xE9 (-23) becomes 233, so with a zero
		// high byte the result is 0 to 255.
		return (high << 8) + (low & 0xff);
	}

	public int convert(byte[] src, int srcStartOffset, int srcEndOffset, char[] dest, int destStartOffset, int destEndOffset) throws SQLException {

		int i, j, wc;

		j = destStartOffset;
		for (i = srcStartOffset; i < srcEndOffset; i++) {
			wc = decodeFromUcs((byte) 0x00, src[i]);
			dest[j++] = (char) wc;
		}

		/* return the number of characters converted */
		return j - destStartOffset;
	}

}
