/* Stand-in for the server's JDBC driver internals: the driver's result set. Besides the engine's
 * result set it reads a column's raw bytes, in the codec MInternalTypes gives the column's type
 * code. The code comes from the type the dictionary reports for a table column (ALL_TAB_COLUMNS,
 * so NVARCHAR2 and VARCHAR2 differ although the engine keeps both as VARCHAR), else from the
 * engine's type name. LOB values come back as the driver's LOBs. */
package com.m.internal.jdbc;

import static com.m.internal.jdbc.driver.MInternalCall.get;

import com.m.internal.jdbc.driver.MInternalResultSetBase;
import com.m.internal.jdbc.driver.MInternalStatement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MInternalResultSet extends MInternalResultSetBase {

	private int[] typeCodes;

	public MInternalResultSet(MInternalStatement statement, ResultSet engine) {
		super(statement, engine);
	}

	/** Copies the raw bytes of column i into buf and returns their number; 0 for SQL NULL. */
	public int getBytes(int i, byte[] buf) throws SQLException {
		byte[] bytes = rawBytes(i);
		if (bytes == null)
			return 0;
		if (bytes.length > buf.length)
			throw new SQLException("column " + i + " holds " + bytes.length + " bytes, more than the buffer of " + buf.length);
		System.arraycopy(bytes, 0, buf, 0, bytes.length);
		return bytes.length;
	}

	/** The raw bytes of a LONG or LONG RAW column i; null for SQL NULL. */
	public InputStream getLongByteStream(int i) throws SQLException {
		byte[] bytes = rawBytes(i);
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	public Blob getBlob(int i) throws SQLException {
		Blob lob = get(() -> engine.getBlob(i));
		return lob == null ? null : new MInternalBlob(lob, false);
	}

	public Blob getBlob(String column) throws SQLException {
		return getBlob(findColumn(column));
	}

	public Clob getClob(int i) throws SQLException {
		Clob lob = get(() -> engine.getClob(i));
		return lob == null ? null : new MInternalClob(lob, false);
	}

	public Clob getClob(String column) throws SQLException {
		return getClob(findColumn(column));
	}

	public NClob getNClob(int i) throws SQLException {
		Clob lob = get(() -> engine.getClob(i));
		return lob == null ? null : new MInternalNClob(lob, false);
	}

	public NClob getNClob(String column) throws SQLException {
		return getNClob(findColumn(column));
	}

	private byte[] rawBytes(int i) throws SQLException {
		if (typeCodes == null)
			typeCodes = get(() -> readTypeCodes());
		MInternalConnection conn = (MInternalConnection) statement.getConnection();
		return get(() -> MInternalTypes.getBytes(engine, i, typeCodes[i - 1], conn.getCharset()));
	}

	private int[] readTypeCodes() throws SQLException {
		ResultSetMetaData md = engine.getMetaData();
		MInternalConnection conn = (MInternalConnection) statement.getConnection();
		Map<String, String> declared = new HashMap<String, String>();
		int[] codes = new int[md.getColumnCount()];
		for (int i = 1; i <= codes.length; i++) {
			String table = md.getSchemaName(i) + "\"" + md.getTableName(i);
			if (md.getTableName(i) != null && md.getTableName(i).length() > 0 && !declared.containsKey(table)) {
				declared.put(table, null);
				PreparedStatement ps = conn.getEngine().prepareStatement(
						"SELECT COLUMN_NAME, DATA_TYPE FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?");
				ps.setString(1, md.getSchemaName(i));
				ps.setString(2, md.getTableName(i));
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					declared.put(table + "\"" + rs.getString(1), rs.getString(2));
				ps.close();
			}
			String type = declared.get(table + "\"" + md.getColumnName(i));
			codes[i - 1] = MInternalTypes.getTypeCode(type != null ? type : md.getColumnTypeName(i));
		}
		return codes;
	}
}
