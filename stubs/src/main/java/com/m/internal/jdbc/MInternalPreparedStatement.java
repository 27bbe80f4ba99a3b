/* Stand-in for the server's JDBC driver internals: the driver's prepared statement. Executing it
 * first offers its text to SqlTranslator.executeSpecial; setBytes(int, int, byte[]) binds raw
 * column bytes in the codec of their type code (MInternalTypes). LOBs and streams are read when
 * bound, since the importer reuses its readers for the next row before the batch is sent.
 * The engine's server breaks the connection on batched interval values, so a statement with
 * interval binds runs each row as it is added (up to the first failure) and reports the rows at
 * executeBatch, as a batch would. An empty batch runs nothing and gives no counts, as in JDBC. */
package com.m.internal.jdbc;

import static com.m.internal.jdbc.driver.MInternalCall.get;
import static com.m.internal.jdbc.driver.MInternalCall.run;

import com.m.internal.jdbc.driver.MInternalPreparedStatementBase;
import com.m.standin.SqlTranslator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class MInternalPreparedStatement extends MInternalPreparedStatementBase {

	private final String sql;
	/** Update counts of the rows run as they were added; null while the engine batches. */
	private List<Integer> rowCounts;
	private SQLException rowError;
	private boolean batchChecked;
	/** Rows in the engine's batch. */
	private int batched;

	public MInternalPreparedStatement(MInternalConnection conn, String sql, PreparedStatement engine) {
		super(conn, engine);
		this.sql = sql;
	}

	/** Binds raw column bytes (as MInternalResultSet.getBytes gives them) of the given type code; null binds NULL. */
	public void setBytes(int i, int type, byte[] bytes) throws SQLException {
		run(() -> MInternalTypes.setBytes(ps, i, type, bytes, conn.getCharset()));
	}

	public boolean execute() throws SQLException {
		return special(sql) ? false : get(() -> ps.execute());
	}

	public ResultSet executeQuery() throws SQLException {
		if (special(sql))
			throw new SQLException("statement does not return a result set: " + sql);
		return wrap(get(() -> ps.executeQuery()));
	}

	public int executeUpdate() throws SQLException {
		return special(sql) ? 0 : get(() -> ps.executeUpdate());
	}

	public void addBatch() throws SQLException {
		if (!batchChecked) {
			batchChecked = true;
			ParameterMetaData pmd = get(() -> ps.getParameterMetaData());
			for (int i = 1; i <= pmd.getParameterCount(); i++) {
				if (pmd.getParameterTypeName(i).startsWith("INTERVAL"))
					rowCounts = new ArrayList<Integer>();
			}
		}
		if (rowCounts == null) {
			run(() -> ps.addBatch());
			batched++;
		} else if (rowError == null) {
			try {
				rowCounts.add(ps.executeUpdate());
			} catch (SQLException e) {
				rowError = SqlTranslator.mapError(e);
			}
		}
	}

	public int[] executeBatch() throws SQLException {
		if (rowCounts == null) {
			if (batched == 0)
				return new int[0];
			batched = 0;
			return super.executeBatch();
		}
		int[] counts = new int[rowCounts.size()];
		for (int i = 0; i < counts.length; i++)
			counts[i] = rowCounts.get(i).intValue();
		SQLException e = rowError;
		clearBatch();
		if (e != null)
			throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), counts, e);
		return counts;
	}

	public void clearBatch() throws SQLException {
		if (rowCounts != null) {
			rowCounts.clear();
			rowError = null;
		}
		batched = 0;
		super.clearBatch();
	}

	public void setBlob(int i, Blob x) throws SQLException {
		if (x == null)
			setNull(i, Types.BLOB);
		else
			setBytes(i, x.getBytes(1, (int) x.length()));
	}

	public void setClob(int i, Clob x) throws SQLException {
		if (x == null)
			setNull(i, Types.CLOB);
		else
			setString(i, x.getSubString(1, (int) x.length()));
	}

	public void setNClob(int i, NClob x) throws SQLException {
		setClob(i, x);
	}

	/** Binds the next length characters of the reader. */
	public void setCharacterStream(int i, Reader reader, int length) throws SQLException {
		char[] chars = new char[length];
		try {
			for (int n = 0, k; n < length; n += k) {
				if ((k = reader.read(chars, n, length - n)) < 0)
					throw new SQLException("stream ended after " + n + " of " + length + " characters");
			}
		} catch (IOException e) {
			throw new SQLException(e);
		}
		setString(i, new String(chars));
	}

	/** Binds the next length bytes of the stream. */
	public void setBinaryStream(int i, InputStream in, int length) throws SQLException {
		try {
			byte[] bytes = in.readNBytes(length);
			if (bytes.length < length)
				throw new SQLException("stream ended after " + bytes.length + " of " + length + " bytes");
			setBytes(i, bytes);
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}
}
