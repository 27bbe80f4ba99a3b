/* Stand-in for the server's JDBC driver internals: the one table of column type codes. Each
 * vendor type name has a code (what the dump records per column) and a codec, the raw byte form
 * of a value that MInternalResultSet.getBytes writes and MInternalPreparedStatement.setBytes
 * reads back:
 *   TEXT     character types, in the connection character set (CHARACTER_SET, default UTF8)
 *   NTEXT    national character types, UTF-16BE
 *   NUMBER   the decimal number as ASCII text (BigDecimal.toString)
 *   DOUBLE   the IEEE 754 double, 8 bytes big-endian
 *   BYTES    the bytes themselves
 *   LITERAL  the engine's text form of the value, UTF-8 (dates, timestamps, intervals, rowids)
 * The importer binds export codes 23, 24, 87 and 88 as 21, 22, 23 and 24 (ImportRows3.loopWhileColumn),
 * so setBytes reads those bind codes with the codec of the export code they stand for. */
package com.m.internal.jdbc;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public final class MInternalTypes {

	private static final int TEXT = 0;
	private static final int NTEXT = 1;
	private static final int NUMBER = 2;
	private static final int DOUBLE = 3;
	private static final int BYTES = 4;
	private static final int LITERAL = 5;

	/** Code of a type name the table does not know: read and bound as text. */
	private static final int DEFAULT_CODE = 3;

	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();
	private static final Map<Integer, Integer> CODECS = new HashMap<Integer, Integer>();

	/** Vendor character set names and the Java character sets they stand for. */
	private static final String[][] CHARSETS = { { "UTF8", "UTF-8" }, { "UTF16", "UTF-16BE" }, { "ASCII", "US-ASCII" },
			{ "EUCKR", "EUC-KR" }, { "MSWIN949", "x-windows-949" }, { "MS949", "x-windows-949" },
			{ "SJIS", "Shift_JIS" }, { "CP866", "IBM866" }, { "TIS620", "TIS-620" } };

	static {
		// vendor names first; engine names (as the engine's metadata spells them) after them
		type(1, NUMBER, "NUMBER", "NUMERIC", "DECIMAL", "INTEGER", "INT", "SMALLINT", "BIGINT", "TINYINT");
		type(2, TEXT, "CHAR", "CHARACTER");
		type(3, TEXT, "VARCHAR2", "VARCHAR", "CHARACTER VARYING");
		type(4, NUMBER, "FLOAT");
		type(5, LITERAL, "DATE");
		type(6, BYTES, "RAW", "VARBINARY", "BINARY");
		type(7, LITERAL, "TIMESTAMP");
		type(8, LITERAL, "INTERVAL YEAR TO MONTH");
		type(9, LITERAL, "INTERVAL DAY TO SECOND");
		type(10, TEXT, "LONG");
		type(11, BYTES, "LONG RAW");
		type(12, BYTES, "BLOB");
		type(13, TEXT, "CLOB");
		type(14, LITERAL, "ROWID");
		type(18, NTEXT, "NCHAR");
		type(19, NTEXT, "NVARCHAR2");
		type(20, NTEXT, "NCLOB");
		type(23, DOUBLE, "BINARY_FLOAT", "REAL");
		type(24, DOUBLE, "BINARY_DOUBLE", "DOUBLE", "DOUBLE PRECISION");
		type(87, LITERAL, "TIMESTAMP WITH TIME ZONE");
		type(88, LITERAL, "TIMESTAMP WITH LOCAL TIME ZONE");
	}

	private MInternalTypes() {
	}

	private static void type(int code, int codec, String... names) {
		for (String n : names)
			CODES.put(n, code);
		CODECS.put(code, codec);
	}

	/** The code of a type name, e.g. "VARCHAR2", "TIMESTAMP(6) WITH TIME ZONE", "INTERVAL DAY(2) TO SECOND(6)". */
	public static int getTypeCode(String dataType) {
		String name = dataType.replaceAll("\\([^)]*\\)", " ").replaceAll("\\s+", " ").trim().toUpperCase();
		Integer code = CODES.get(name);
		if (code == null && name.startsWith("INTERVAL"))
			code = CODES.get(name.startsWith("INTERVAL YEAR") || name.equals("INTERVAL MONTH")
					? "INTERVAL YEAR TO MONTH" : "INTERVAL DAY TO SECOND");
		return code == null ? DEFAULT_CODE : code.intValue();
	}

	/** The Java character set of a vendor character set name (UTF8 when none is given). */
	static Charset getCharset(String name) throws SQLException {
		if (name == null || name.length() == 0)
			return StandardCharsets.UTF_8;
		for (String[] c : CHARSETS) {
			if (c[0].equalsIgnoreCase(name))
				return Charset.forName(c[1]);
		}
		try {
			return Charset.forName(name);
		} catch (IllegalArgumentException e) {
			throw new SQLException("unsupported character set: " + name);
		}
	}

	/** The raw bytes of column i of the current row for type code code; null for SQL NULL. */
	static byte[] getBytes(ResultSet rs, int i, int code, Charset charset) throws SQLException {
		int codec = CODECS.get(code).intValue();
		if (codec == NUMBER) {
			BigDecimal n = rs.getBigDecimal(i);
			return n == null ? null : n.toString().getBytes(StandardCharsets.US_ASCII);
		}
		if (codec == DOUBLE) {
			double d = rs.getDouble(i);
			return rs.wasNull() ? null : ByteBuffer.allocate(8).putDouble(d).array();
		}
		if (codec == BYTES)
			return rs.getBytes(i);
		String s = rs.getString(i);
		return s == null ? null : s.getBytes(charset(codec, charset));
	}

	/** Binds raw bytes made by getBytes; bindCode is the code the importer binds with. */
	static void setBytes(PreparedStatement ps, int i, int bindCode, byte[] bytes, Charset charset) throws SQLException {
		if (bytes == null) {
			ps.setNull(i, Types.NULL);
			return;
		}
		int code = bindCode >= 21 && bindCode <= 24 ? new int[] { 23, 24, 87, 88 }[bindCode - 21] : bindCode;
		Integer codec = CODECS.get(code);
		if (codec == null)
			codec = CODECS.get(DEFAULT_CODE);
		if (codec == NUMBER)
			ps.setBigDecimal(i, new BigDecimal(new String(bytes, StandardCharsets.US_ASCII)));
		else if (codec == DOUBLE)
			ps.setDouble(i, ByteBuffer.wrap(bytes).getDouble());
		else if (codec == BYTES)
			ps.setBytes(i, bytes);
		else
			ps.setString(i, new String(bytes, charset(codec, charset)));
	}

	private static Charset charset(int codec, Charset connection) {
		return codec == TEXT ? connection : codec == NTEXT ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8;
	}
}
