package com.m.expimp.importer.converter;

/**
 * Base of the MS932 byte-to-char converters. The convert loop of JIS0208ByteToCharConverter asks
 * convSingleByte; where that gives U+FFFD the byte leads a pair, which getUnicode decodes from the
 * tables.
 * <p>
 * The tables are the JDK's windows-31j decoding of every pair: the char of lead byte b1 and
 * trail byte b2 (start..end) is index2[index1[b1] >> 4].charAt((index1[b1] & 0x0f) * (end - start + 1) + b2 - start).
 */
public abstract class MS932DBByteToCharConverter extends JIS0208ByteToCharConverter
{
	private static final int START = 0x40;
	private static final int END = 0xfc;
	private static final short[] INDEX1 = new short[256];
	private static final String[] INDEX2 = new String[16];

	static
	{
		java.nio.charset.Charset ms932 = java.nio.charset.Charset.forName("windows-31j");
		// Identity map. Lead byte b lands in block b >> 4 at row b & 0x0f, which is what the class
		// comment's formula expects.
		for (int i = 0; i < INDEX1.length; i++)
			INDEX1[i] = (short) i;
		for (int block = 0; block < INDEX2.length; block++)
		{
			// Each block is 16 lead bytes times 189 trail bytes (0x40..0xfc), 3024 chars. E.g.
			// lead 0x82 with trail 0x41 is block 8, offset 2 * 189 + 1 = 379.
			StringBuffer chars = new StringBuffer(16 * (END - START + 1));
			for (int byte1 = block << 4; byte1 < (block + 1) << 4; byte1++)
			{
				for (int byte2 = START; byte2 <= END; byte2++)
				{
					String s = new String(new byte[] { (byte) byte1, (byte) byte2 }, ms932);
					// Lead bytes below 0x80, and pairs that do not decode to exactly one char,
					// store U+FFFD, which callers read as "no char".
					chars.append(byte1 >= 0x80 && s.length() == 1 ? s.charAt(0) : '\ufffd');
				}
			}
			INDEX2[block] = chars.toString();
		}
	}

	/**
	 * These point at the shared static tables, so every instance reads the same data.
	 */
	protected short[] index1 = INDEX1;
	protected String[] index2 = INDEX2;
	protected int start = START;
	protected int end = END;

	/**
	 * @return the char of single byte b, or U+FFFD if b leads a pair
	 */
	protected abstract char convSingleByte(int b);

	/**
	 * @return the char of the pair, or U+FFFD if there is none
	 */
	protected abstract char getUnicode(int byte1, int byte2);
}
