/*
 * Decodes bytes to chars and strings through a converter that writes one char per source byte.
 * Fixed-width input is decoded here instead, as big-endian two-byte units with one char per unit.
 */
package com.m.expimp.importer.converter;

import java.sql.SQLException;

public class ISO8859P1Decoder implements com.m.expimp.importer.converter.CharsetDecoder {
	private com.m.expimp.importer.converter.ISO8859P1ByteToCharConverter conv = null;

	public ISO8859P1Decoder() {
		conv = new com.m.expimp.importer.converter.ISO8859P1ByteToCharConverter();
	}

	public int bytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen) throws SQLException {
		return (conv.convert(srcBytes, srcStart, srcStart + srcLen, destChars, destStart, destStart + destLen));
	}

	public String bytesToString(byte[] srcBytes, int srcStart, int srcLen) throws SQLException {
		// One char per byte is enough, since the converter writes exactly one char for each source
		// byte.
		int destLen = srcLen;

		char[] destChars = new char[destLen];
		int length = bytesToChars(srcBytes, srcStart, srcLen, destChars, 0, destLen);
		return (new String(destChars, 0, length));
	}

	public String bytesToString(byte[] srcBytes) throws SQLException {
		return (bytesToString(srcBytes, 0, srcBytes.length));
	}

	public int fixedBytesToChars(byte[] srcBytes, int srcStart, int srcLen, char[] destChars, int destStart, int destLen) throws SQLException {

		// as long as the current char set is ascii, then no need for
		// special conversion
		int chIndex = destStart;
		// Steps two bytes at a time, so srcLen is expected to be even; an odd length makes the
		// last step read one byte past the range.
		for (int btIndex = srcStart; btIndex < srcStart + srcLen; btIndex += 2) {
			if (srcBytes[btIndex] == 0) {
				if (srcBytes[btIndex + 1] < 0) {
					// 0xE9 arrives as -23, and adding 256 restores 233.
					destChars[chIndex++] = (char) (srcBytes[btIndex + 1] + 256);
				}

				else {
					destChars[chIndex++] = (char) srcBytes[btIndex + 1];
				}
			} else {
				// Non-zero high byte: combined big-endian, so 0x04 0x10 gives 0x0410; the char
				// cast keeps the low 16 bits even when the shifted high byte is negative.
				destChars[chIndex++] = (char) ((srcBytes[btIndex] << 8) + (srcBytes[btIndex + 1] & 0xff));
			}
		}
		return chIndex - destStart;
	}

	public String fixedBytesToString(byte[] srcBytes, int srcStart, int srcLen) throws SQLException {
		return (null);
	}

	public String fixedBytesToString(byte[] srcBytes) throws SQLException {
		return (null);
	}

}
