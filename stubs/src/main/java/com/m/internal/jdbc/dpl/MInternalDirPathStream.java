/* Stand-in for the server's JDBC driver internals: a direct-path load stream, done as batched
 * INSERTs on its connection. Values are bound by column position for one row at a time;
 * loadStreamBatch adds the row to the batch and sends the batch once the bound data reaches the
 * buffer size, or at once when called with flags 0 (the end of the data). Return codes: 0 rows
 * were sent (getRowCnt says how many), -1 the row was only buffered, 2 sending failed (getRowCnt
 * then counts the rows loaded before the failing one). dataSave commits what was loaded; finish
 * and abort drop whatever was not saved. */
package com.m.internal.jdbc.dpl;

import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.MInternalPreparedStatement;

import java.io.InputStream;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class MInternalDirPathStream {

	private static final int SENT = 0;
	private static final int BUFFERED = -1;
	private static final int FAILED = 2;

	private final MInternalConnection conn;
	private final MInternalPreparedStatement ps;
	private final int[] columnTypes;
	private final int bufferSize;
	private boolean rowBound;
	private int batchRows;
	private long batchBytes;
	private int returnCode = SENT;
	private int rowCnt;

	public MInternalDirPathStream(MInternalConnection conn, MInternalDirPathMetaData metaData) throws SQLException {
		this.conn = conn;
		this.bufferSize = metaData.getBufferSize();
		String[] columns = metaData.getColumns();
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(quote(metaData.getSchema())).append('.')
				.append(quote(metaData.getTable())).append(" (");
		for (int i = 0; i < columns.length; i++)
			sql.append(i == 0 ? "" : ", ").append(quote(columns[i]));
		sql.append(") VALUES (");
		for (int i = 0; i < columns.length; i++)
			sql.append(i == 0 ? "?" : ", ?");
		ps = (MInternalPreparedStatement) conn.prepareStatement(sql.append(')').toString());
		ParameterMetaData pmd = ps.getParameterMetaData();
		columnTypes = new int[columns.length];
		for (int i = 0; i < columns.length; i++)
			columnTypes[i] = pmd.getParameterType(i + 1);
	}

	/** A name as given when quoted, else upper-cased and quoted. */
	private static String quote(String name) {
		return name.startsWith("\"") ? name : "\"" + name.toUpperCase() + "\"";
	}

	private void bound(long size) {
		rowBound = true;
		batchBytes += size;
	}

	public void setNull(int i) throws SQLException {
		ps.setNull(i, Types.NULL);
		bound(0);
	}

	/** An empty, not NULL, BLOB or CLOB value. */
	public void setEmptyLob(int i) throws SQLException {
		int t = columnTypes[i - 1];
		if (t == Types.BLOB || t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY)
			ps.setBytes(i, new byte[0]);
		else
			ps.setString(i, "");
		bound(0);
	}

	public void setBytes(int i, byte[] bytes) throws SQLException {
		ps.setBytes(i, bytes);
		bound(bytes == null ? 0 : bytes.length);
	}

	/** Raw column bytes of the given type code, as MInternalPreparedStatement.setBytes takes them. */
	public void setBytes(int i, int type, byte[] bytes) throws SQLException {
		ps.setBytes(i, type, bytes);
		bound(bytes == null ? 0 : bytes.length);
	}

	public void setString(int i, String s) throws SQLException {
		ps.setString(i, s);
		bound(s == null ? 0 : 2L * s.length());
	}

	/** Binds the next length bytes of the stream. */
	public void setBinaryStream(int i, InputStream in, int length) throws SQLException {
		ps.setBinaryStream(i, in, length);
		bound(length);
	}

	/** Binds the next length characters of the reader. */
	public void setCharacterStream(int i, Reader reader, int length) throws SQLException {
		ps.setCharacterStream(i, reader, length);
		bound(2L * length);
	}

	/** Adds the bound row to the batch; sends the batch when it is full or flags is 0. */
	public int loadStreamBatch(int flags) throws SQLException {
		if (rowBound) {
			ps.addBatch();
			rowBound = false;
			batchRows++;
		}
		rowCnt = 0;
		if (batchRows == 0 || (flags != 0 && batchBytes < bufferSize))
			return returnCode = batchRows == 0 ? SENT : BUFFERED;
		int rows = batchRows;
		batchRows = 0;
		batchBytes = 0;
		try {
			ps.executeBatch();
			rowCnt = rows;
			return returnCode = SENT;
		} catch (BatchUpdateException e) {
			rowCnt = e.getUpdateCounts().length;
			returnCode = FAILED;
			ps.clearBatch();
			throw e;
		} catch (SQLException e) {
			returnCode = FAILED;
			ps.clearBatch();
			throw e;
		}
	}

	/** Loads the bound row on its own. */
	public void loadStream() throws SQLException {
		rowBound = false;
		rowCnt = 0;
		returnCode = FAILED;
		ps.executeUpdate();
		rowCnt = 1;
		returnCode = SENT;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public int getRowCnt() {
		return rowCnt;
	}

	public boolean hasBindData() {
		return rowBound || batchRows > 0;
	}

	public void clearBindData() throws SQLException {
		ps.clearBatch();
		ps.clearParameters();
		rowBound = false;
		batchRows = 0;
		batchBytes = 0;
	}

	/** Saves (commits) the rows loaded so far; mode 1 is the only mode the importer uses. */
	public void dataSave(int mode) throws SQLException {
		conn.commit();
	}

	/** Ends the load: rows loaded but not saved are dropped. */
	public void finish() throws SQLException {
		clearBindData();
		conn.rollback();
	}

	public void abort() throws SQLException {
		clearBindData();
		conn.rollback();
	}

	public void close() {
		try {
			ps.close();
		} catch (SQLException e) {
			// the statement is gone with its connection
		}
	}
}
