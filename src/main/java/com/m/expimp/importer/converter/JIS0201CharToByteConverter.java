package com.m.expimp.importer.converter;

/**
 * Chars to single JIS X 0201 bytes.
 */
public class JIS0201CharToByteConverter
{
	private static final java.nio.charset.Charset JIS0201 = java.nio.charset.Charset.forName("JIS_X0201");

	/**
	 * @return the byte of ch, or 0 if JIS X 0201 has no such character
	 */
	public byte getNative(char ch)
	{
		// A fresh encoder per call, since a CharsetEncoder cannot be shared between threads.
		if (!JIS0201.newEncoder().canEncode(ch))
			return 0;
		return String.valueOf(ch).getBytes(JIS0201)[0];
	}
}
