/*
 * Tests the importer's charset converters by encoding known strings with the JDK charset of the
 * same family and checking that each converter gives the string back, or that each encoder gives
 * the JDK's bytes. CharsetMapper is built the way the importer builds it and decodes a slice
 * inside a larger array. The national-charset path is checked through fixed two-byte decoding, and
 * single tests cover byte-position and Big5 user-defined conversion. Unknown charsets, an unknown
 * code and a bad TCVN3 byte must raise SQLException.
 */
package com.m.expimp.importer.converter;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class CharsetMapperTest
{
	private static final String KOREAN = "한글 ABC";
	private static final String MS949_ONLY = "똠방각하"; // U+B620 is in MS949, not in EUC-KR
	/**
	 * The half-width katakana take one byte each in Shift_JIS, beside the two-byte kanji.
	 */
	private static final String JAPANESE = "日本語ｶﾀｶﾅ";
	private static final String UTF8 = "Grüße 世界";

	/** The mapper as AbstractImportRows.run builds it from the dump's export charset. */
	private static CharsetMapper mapper(String expCharSet) throws SQLException
	{
		// The export name MS949 is looked up as MSWIN949; every other name is passed through
		// unchanged.
		if ("MS949".equals(expCharSet))
			expCharSet = "MSWIN949";
		// The name goes to a charset and back to a name, so an unknown name fails here;
		// refusesUnknownCharset relies on this.
		return new CharsetMapper(Charset.getName(Charset.getCharset(expCharSet)));
	}

	/** Decodes text's bytes, framed by one stray byte on each side, through bytesToString(.., false). */
	private static String map(String expCharSet, String text, String javaName) throws Exception
	{
		byte[] bytes = text.getBytes(javaName);
		byte[] framed = new byte[bytes.length + 2];
		// The 0xA4 bytes on each side catch a decoder that ignores the offset or the length. For
		// "한글 ABC" in EUC-KR, the 8 bytes sit at indexes 1 to 8 of a 10-byte array.
		framed[0] = framed[framed.length - 1] = (byte) 0xA4;
		System.arraycopy(bytes, 0, framed, 1, bytes.length);
		return mapper(expCharSet).bytesToString(framed, 1, bytes.length, false);
	}

	private static String decode(CharsetDecoder decoder, String text, String javaName) throws Exception
	{
		byte[] bytes = text.getBytes(javaName);
		// One char per byte is enough room for these inputs, and the String is cut to the count
		// that bytesToChars returns.
		char[] chars = new char[bytes.length];
		return new String(chars, 0, decoder.bytesToChars(bytes, 0, bytes.length, chars, 0, chars.length));
	}

	@Test
	void mapsExportBytesToChars() throws Exception
	{
		assertAll(
			() -> assertEquals(KOREAN, map("EUCKR", KOREAN, "EUC-KR")),
			() -> assertEquals(MS949_ONLY, map("MS949", MS949_ONLY, "MS949")),
			() -> assertEquals(JAPANESE, map("SJIS", JAPANESE, "Shift_JIS")),
			() -> assertEquals(UTF8, map("UTF8", UTF8, "UTF-8")),
			// ImportMain decodes NCHAR bytes with the name of the national charset code
			() -> assertEquals(UTF8, new String(UTF8.getBytes("UTF-16BE"), Charset.getName(5))));
	}

	@Test
	void decodersAndEncodersConvert() throws Exception
	{
		// MS932Decoder turns windows-31j's full-width tilde into U+301C, while the TILDE decoders
		// give U+FF5E, both from windows-31j bytes and from EUC-JP's wave dash bytes.
		assertAll(
			() -> assertEquals(KOREAN, decode(new EUCKRDecoder(), KOREAN, "EUC-KR")),
			() -> assertEquals(JAPANESE, decode(new SJISDecoder(), JAPANESE, "Shift_JIS")),
			() -> assertEquals(JAPANESE + "①\u301c", decode(new MS932Decoder(), JAPANESE + "①～", "windows-31j")),
			() -> assertEquals("\uff5e", decode(new MS932TILDEDecoder(), "～", "windows-31j")),
			() -> assertEquals("\uff5e", decode(new EUCJPTILDEDecoder(), "\u301c", "EUC-JP")),
			() -> assertEquals("Привет", decode(new KOI8RDecoder(), "Привет", "KOI8-R")),
			() -> assertEquals(UTF8, convertUtf16(UTF8)),
			() -> assertArrayEquals((JAPANESE + "①").getBytes("windows-31j"), new MS932Encoder().stringToBytes(JAPANESE + "①")),
			() -> assertArrayEquals(JAPANESE.getBytes("Shift_JIS"), new SJISEncoder().stringToBytes(JAPANESE)),
			() -> assertArrayEquals(KOREAN.getBytes("EUC-KR"), new EUCKREncoder().stringToBytes(KOREAN)));
	}

	private static String convertUtf16(String text) throws SQLException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_16BE);
		// One char per UTF-16 unit of the text is an exact fit for these BMP-only strings.
		char[] chars = new char[text.length()];
		return new String(chars, 0, new UTF16ByteToCharConverter().convert(bytes, 0, bytes.length, chars, 0, chars.length));
	}

	/** Decodes text's fixed-width two-byte form, as the national charset path holds it (UTF-16BE). */
	private static String fixed(CharsetDecoder decoder, String text) throws Exception
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_16BE);
		char[] chars = new char[bytes.length];
		return new String(chars, 0, decoder.fixedBytesToChars(bytes, 0, bytes.length, chars, 0, chars.length));
	}

	/**
	 * Each listed decoder must give back the whole mixed-script text from UTF-16BE pairs,
	 * including characters its own single-byte charset may lack, so fixedBytesToChars is expected
	 * to read the pairs directly.
	 */
	@Test
	void convertsTwoByteCharsAndPositions() throws Exception
	{
		String text = "Ğ Привет ä€";
		// These are 3 bytes: one for the katakana at index 0, then the kanji's lead byte at 1 and
		// its trail byte at 2.
		byte[] kanaKanji = "ｶ日".getBytes("windows-31j");
		byte[] userDefined = new byte[2];
		// The code 0xEEB8 is written into both bytes from offset 0 and compared with the JDK's
		// x-windows-950 bytes for U+EEB8.
		new Big5ExtCharToByteConverter().convert(0xEEB8, userDefined, 0);
		assertAll(Stream.concat(
			Stream.of(new ISO8859P1Decoder(), new ISO8859P5Decoder(), new ISO8859P9Decoder(), new ISO88591Decoder(),
				new ISO8859P15Decoder(), new ASCIIDecoder(), new KOI8RDecoder(), new TIS620Decoder(), new TCVN3Decoder())
				.map(d -> (Executable) () -> assertEquals(text, fixed(d, text), d.getClass().getSimpleName())),
			Stream.<Executable>of(
				// the one-byte katakana at 0 ends its character; the kanji's lead byte at 1 does not
				() -> assertEquals(0, new MS932Encoder().getEndingBytePos(kanaKanji, 0)),
				() -> assertEquals(2, new MS932Encoder().getEndingBytePos(kanaKanji, 1)),
				// the 25th user-defined row starts at lead byte 0x81
				() -> assertArrayEquals("\uEEB8".getBytes("x-windows-950"), userDefined))));
	}

	@Test
	void refusesUnknownCharset()
	{
		// An unknown export name, an unknown charset code 99 and a one-byte TCVN3 input each raise
		// SQLException; only the first is checked for CONVERSION_ERROR.
		SQLException e = assertThrows(SQLException.class, () -> mapper("KLINGON"));
		assertAll(
			() -> assertEquals(MError.CONVERSION_ERROR, e.getErrorCode()),
			() -> assertThrows(SQLException.class, () -> Charset.getName(99)),
			() -> assertThrows(SQLException.class, () -> new TCVN3Decoder().bytesToString(new byte[] { 'a' })));
	}
}
