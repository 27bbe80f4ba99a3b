package com.m.expimp.importer.converter;

/**
 * Single JIS X 0201 bytes (ASCII-like range and halfwidth katakana) to chars.
 */
public class JIS0201ByteToCharConverter
{
	/** The char of each byte value 0..255 as the JDK decodes it; U+FFFD where there is none. */
	private static final String CHARS = decodeAll();

	private static String decodeAll()
	{
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		// In this single-byte set each byte decodes on its own, so CHARS holds one char per byte
		// value, 256 in all.
		return new String(bytes, java.nio.charset.Charset.forName("JIS_X0201"));
	}

	/**
	 * @return the char of byte b, or U+FFFD if b is no JIS X 0201 character
	 */
	public char getUnicode(int b)
	{
		// The mask maps a negative Java byte to its unsigned index, so -1 reads index 255.
		return CHARS.charAt(b & 0xff);
	}
}
