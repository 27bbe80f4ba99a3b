/* Stand-in for the server's JDBC driver internals: the part of the driver's result set that hands
 * every java.sql.ResultSet call to the engine result set it wraps (errors through MInternalCall),
 * plus the prefetch switch the exporter turns on. MInternalResultSet adds the raw column reads. */
package com.m.internal.jdbc.driver;

import static com.m.internal.jdbc.driver.MInternalCall.get;
import static com.m.internal.jdbc.driver.MInternalCall.run;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

@SuppressWarnings("deprecation")
public abstract class MInternalResultSetBase implements ResultSet {

	protected final MInternalStatement statement;
	protected final ResultSet engine;

	protected MInternalResultSetBase(MInternalStatement statement, ResultSet engine) {
		this.statement = statement;
		this.engine = engine;
	}

	/** Fetches cnt rows per round trip; -1 takes the count set with setPreparedFetchSize. */
	public void setPreparedFetchCnt(int cnt) throws SQLException {
		setFetchSize(cnt < 0 ? statement.getPreparedFetchSize() : cnt);
	}

	public Statement getStatement() {
		return statement;
	}

	public boolean absolute(int a) throws SQLException { return get(() -> engine.absolute(a)); }
	public void afterLast() throws SQLException { run(() -> engine.afterLast()); }
	public void beforeFirst() throws SQLException { run(() -> engine.beforeFirst()); }
	public void cancelRowUpdates() throws SQLException { run(() -> engine.cancelRowUpdates()); }
	public void clearWarnings() throws SQLException { run(() -> engine.clearWarnings()); }
	public void close() throws SQLException { run(() -> engine.close()); }
	public void deleteRow() throws SQLException { run(() -> engine.deleteRow()); }
	public int findColumn(String a) throws SQLException { return get(() -> engine.findColumn(a)); }
	public boolean first() throws SQLException { return get(() -> engine.first()); }
	public Array getArray(String a) throws SQLException { return get(() -> engine.getArray(a)); }
	public Array getArray(int a) throws SQLException { return get(() -> engine.getArray(a)); }
	public InputStream getAsciiStream(String a) throws SQLException { return get(() -> engine.getAsciiStream(a)); }
	public InputStream getAsciiStream(int a) throws SQLException { return get(() -> engine.getAsciiStream(a)); }
	public BigDecimal getBigDecimal(String a, int b) throws SQLException { return get(() -> engine.getBigDecimal(a, b)); }
	public BigDecimal getBigDecimal(String a) throws SQLException { return get(() -> engine.getBigDecimal(a)); }
	public BigDecimal getBigDecimal(int a, int b) throws SQLException { return get(() -> engine.getBigDecimal(a, b)); }
	public BigDecimal getBigDecimal(int a) throws SQLException { return get(() -> engine.getBigDecimal(a)); }
	public InputStream getBinaryStream(String a) throws SQLException { return get(() -> engine.getBinaryStream(a)); }
	public InputStream getBinaryStream(int a) throws SQLException { return get(() -> engine.getBinaryStream(a)); }
	public boolean getBoolean(String a) throws SQLException { return get(() -> engine.getBoolean(a)); }
	public boolean getBoolean(int a) throws SQLException { return get(() -> engine.getBoolean(a)); }
	public byte getByte(String a) throws SQLException { return get(() -> engine.getByte(a)); }
	public byte getByte(int a) throws SQLException { return get(() -> engine.getByte(a)); }
	public byte[] getBytes(String a) throws SQLException { return get(() -> engine.getBytes(a)); }
	public byte[] getBytes(int a) throws SQLException { return get(() -> engine.getBytes(a)); }
	public Reader getCharacterStream(String a) throws SQLException { return get(() -> engine.getCharacterStream(a)); }
	public Reader getCharacterStream(int a) throws SQLException { return get(() -> engine.getCharacterStream(a)); }
	public int getConcurrency() throws SQLException { return get(() -> engine.getConcurrency()); }
	public String getCursorName() throws SQLException { return get(() -> engine.getCursorName()); }
	public Date getDate(String a, Calendar b) throws SQLException { return get(() -> engine.getDate(a, b)); }
	public Date getDate(String a) throws SQLException { return get(() -> engine.getDate(a)); }
	public Date getDate(int a, Calendar b) throws SQLException { return get(() -> engine.getDate(a, b)); }
	public Date getDate(int a) throws SQLException { return get(() -> engine.getDate(a)); }
	public double getDouble(String a) throws SQLException { return get(() -> engine.getDouble(a)); }
	public double getDouble(int a) throws SQLException { return get(() -> engine.getDouble(a)); }
	public int getFetchDirection() throws SQLException { return get(() -> engine.getFetchDirection()); }
	public int getFetchSize() throws SQLException { return get(() -> engine.getFetchSize()); }
	public float getFloat(String a) throws SQLException { return get(() -> engine.getFloat(a)); }
	public float getFloat(int a) throws SQLException { return get(() -> engine.getFloat(a)); }
	public int getHoldability() throws SQLException { return get(() -> engine.getHoldability()); }
	public int getInt(String a) throws SQLException { return get(() -> engine.getInt(a)); }
	public int getInt(int a) throws SQLException { return get(() -> engine.getInt(a)); }
	public long getLong(String a) throws SQLException { return get(() -> engine.getLong(a)); }
	public long getLong(int a) throws SQLException { return get(() -> engine.getLong(a)); }
	public ResultSetMetaData getMetaData() throws SQLException { return get(() -> engine.getMetaData()); }
	public Reader getNCharacterStream(String a) throws SQLException { return get(() -> engine.getNCharacterStream(a)); }
	public Reader getNCharacterStream(int a) throws SQLException { return get(() -> engine.getNCharacterStream(a)); }
	public String getNString(String a) throws SQLException { return get(() -> engine.getNString(a)); }
	public String getNString(int a) throws SQLException { return get(() -> engine.getNString(a)); }
	public <T> T getObject(String a, Class<T> b) throws SQLException { return get(() -> engine.getObject(a, b)); }
	public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { return get(() -> engine.getObject(a, b)); }
	public Object getObject(String a) throws SQLException { return get(() -> engine.getObject(a)); }
	public <T> T getObject(int a, Class<T> b) throws SQLException { return get(() -> engine.getObject(a, b)); }
	public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { return get(() -> engine.getObject(a, b)); }
	public Object getObject(int a) throws SQLException { return get(() -> engine.getObject(a)); }
	public Ref getRef(String a) throws SQLException { return get(() -> engine.getRef(a)); }
	public Ref getRef(int a) throws SQLException { return get(() -> engine.getRef(a)); }
	public int getRow() throws SQLException { return get(() -> engine.getRow()); }
	public RowId getRowId(String a) throws SQLException { return get(() -> engine.getRowId(a)); }
	public RowId getRowId(int a) throws SQLException { return get(() -> engine.getRowId(a)); }
	public SQLXML getSQLXML(String a) throws SQLException { return get(() -> engine.getSQLXML(a)); }
	public SQLXML getSQLXML(int a) throws SQLException { return get(() -> engine.getSQLXML(a)); }
	public short getShort(String a) throws SQLException { return get(() -> engine.getShort(a)); }
	public short getShort(int a) throws SQLException { return get(() -> engine.getShort(a)); }
	public String getString(String a) throws SQLException { return get(() -> engine.getString(a)); }
	public String getString(int a) throws SQLException { return get(() -> engine.getString(a)); }
	public Time getTime(String a, Calendar b) throws SQLException { return get(() -> engine.getTime(a, b)); }
	public Time getTime(String a) throws SQLException { return get(() -> engine.getTime(a)); }
	public Time getTime(int a, Calendar b) throws SQLException { return get(() -> engine.getTime(a, b)); }
	public Time getTime(int a) throws SQLException { return get(() -> engine.getTime(a)); }
	public Timestamp getTimestamp(String a, Calendar b) throws SQLException { return get(() -> engine.getTimestamp(a, b)); }
	public Timestamp getTimestamp(String a) throws SQLException { return get(() -> engine.getTimestamp(a)); }
	public Timestamp getTimestamp(int a, Calendar b) throws SQLException { return get(() -> engine.getTimestamp(a, b)); }
	public Timestamp getTimestamp(int a) throws SQLException { return get(() -> engine.getTimestamp(a)); }
	public int getType() throws SQLException { return get(() -> engine.getType()); }
	public URL getURL(String a) throws SQLException { return get(() -> engine.getURL(a)); }
	public URL getURL(int a) throws SQLException { return get(() -> engine.getURL(a)); }
	public InputStream getUnicodeStream(String a) throws SQLException { return get(() -> engine.getUnicodeStream(a)); }
	public InputStream getUnicodeStream(int a) throws SQLException { return get(() -> engine.getUnicodeStream(a)); }
	public SQLWarning getWarnings() throws SQLException { return get(() -> engine.getWarnings()); }
	public void insertRow() throws SQLException { run(() -> engine.insertRow()); }
	public boolean isAfterLast() throws SQLException { return get(() -> engine.isAfterLast()); }
	public boolean isBeforeFirst() throws SQLException { return get(() -> engine.isBeforeFirst()); }
	public boolean isClosed() throws SQLException { return get(() -> engine.isClosed()); }
	public boolean isFirst() throws SQLException { return get(() -> engine.isFirst()); }
	public boolean isLast() throws SQLException { return get(() -> engine.isLast()); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { return get(() -> engine.isWrapperFor(a)); }
	public boolean last() throws SQLException { return get(() -> engine.last()); }
	public void moveToCurrentRow() throws SQLException { run(() -> engine.moveToCurrentRow()); }
	public void moveToInsertRow() throws SQLException { run(() -> engine.moveToInsertRow()); }
	public boolean next() throws SQLException { return get(() -> engine.next()); }
	public boolean previous() throws SQLException { return get(() -> engine.previous()); }
	public void refreshRow() throws SQLException { run(() -> engine.refreshRow()); }
	public boolean relative(int a) throws SQLException { return get(() -> engine.relative(a)); }
	public boolean rowDeleted() throws SQLException { return get(() -> engine.rowDeleted()); }
	public boolean rowInserted() throws SQLException { return get(() -> engine.rowInserted()); }
	public boolean rowUpdated() throws SQLException { return get(() -> engine.rowUpdated()); }
	public void setFetchDirection(int a) throws SQLException { run(() -> engine.setFetchDirection(a)); }
	public void setFetchSize(int a) throws SQLException { run(() -> engine.setFetchSize(a)); }
	public <T> T unwrap(Class<T> a) throws SQLException { return get(() -> engine.unwrap(a)); }
	public void updateArray(String a, Array b) throws SQLException { run(() -> engine.updateArray(a, b)); }
	public void updateArray(int a, Array b) throws SQLException { run(() -> engine.updateArray(a, b)); }
	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { run(() -> engine.updateAsciiStream(a, b, c)); }
	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { run(() -> engine.updateAsciiStream(a, b, c)); }
	public void updateAsciiStream(String a, InputStream b) throws SQLException { run(() -> engine.updateAsciiStream(a, b)); }
	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { run(() -> engine.updateAsciiStream(a, b, c)); }
	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { run(() -> engine.updateAsciiStream(a, b, c)); }
	public void updateAsciiStream(int a, InputStream b) throws SQLException { run(() -> engine.updateAsciiStream(a, b)); }
	public void updateBigDecimal(String a, BigDecimal b) throws SQLException { run(() -> engine.updateBigDecimal(a, b)); }
	public void updateBigDecimal(int a, BigDecimal b) throws SQLException { run(() -> engine.updateBigDecimal(a, b)); }
	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { run(() -> engine.updateBinaryStream(a, b, c)); }
	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { run(() -> engine.updateBinaryStream(a, b, c)); }
	public void updateBinaryStream(String a, InputStream b) throws SQLException { run(() -> engine.updateBinaryStream(a, b)); }
	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { run(() -> engine.updateBinaryStream(a, b, c)); }
	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { run(() -> engine.updateBinaryStream(a, b, c)); }
	public void updateBinaryStream(int a, InputStream b) throws SQLException { run(() -> engine.updateBinaryStream(a, b)); }
	public void updateBlob(String a, InputStream b, long c) throws SQLException { run(() -> engine.updateBlob(a, b, c)); }
	public void updateBlob(String a, InputStream b) throws SQLException { run(() -> engine.updateBlob(a, b)); }
	public void updateBlob(String a, Blob b) throws SQLException { run(() -> engine.updateBlob(a, b)); }
	public void updateBlob(int a, InputStream b, long c) throws SQLException { run(() -> engine.updateBlob(a, b, c)); }
	public void updateBlob(int a, InputStream b) throws SQLException { run(() -> engine.updateBlob(a, b)); }
	public void updateBlob(int a, Blob b) throws SQLException { run(() -> engine.updateBlob(a, b)); }
	public void updateBoolean(String a, boolean b) throws SQLException { run(() -> engine.updateBoolean(a, b)); }
	public void updateBoolean(int a, boolean b) throws SQLException { run(() -> engine.updateBoolean(a, b)); }
	public void updateByte(String a, byte b) throws SQLException { run(() -> engine.updateByte(a, b)); }
	public void updateByte(int a, byte b) throws SQLException { run(() -> engine.updateByte(a, b)); }
	public void updateBytes(String a, byte[] b) throws SQLException { run(() -> engine.updateBytes(a, b)); }
	public void updateBytes(int a, byte[] b) throws SQLException { run(() -> engine.updateBytes(a, b)); }
	public void updateCharacterStream(String a, Reader b, int c) throws SQLException { run(() -> engine.updateCharacterStream(a, b, c)); }
	public void updateCharacterStream(String a, Reader b, long c) throws SQLException { run(() -> engine.updateCharacterStream(a, b, c)); }
	public void updateCharacterStream(String a, Reader b) throws SQLException { run(() -> engine.updateCharacterStream(a, b)); }
	public void updateCharacterStream(int a, Reader b, int c) throws SQLException { run(() -> engine.updateCharacterStream(a, b, c)); }
	public void updateCharacterStream(int a, Reader b, long c) throws SQLException { run(() -> engine.updateCharacterStream(a, b, c)); }
	public void updateCharacterStream(int a, Reader b) throws SQLException { run(() -> engine.updateCharacterStream(a, b)); }
	public void updateClob(String a, Reader b, long c) throws SQLException { run(() -> engine.updateClob(a, b, c)); }
	public void updateClob(String a, Reader b) throws SQLException { run(() -> engine.updateClob(a, b)); }
	public void updateClob(String a, Clob b) throws SQLException { run(() -> engine.updateClob(a, b)); }
	public void updateClob(int a, Reader b, long c) throws SQLException { run(() -> engine.updateClob(a, b, c)); }
	public void updateClob(int a, Reader b) throws SQLException { run(() -> engine.updateClob(a, b)); }
	public void updateClob(int a, Clob b) throws SQLException { run(() -> engine.updateClob(a, b)); }
	public void updateDate(String a, Date b) throws SQLException { run(() -> engine.updateDate(a, b)); }
	public void updateDate(int a, Date b) throws SQLException { run(() -> engine.updateDate(a, b)); }
	public void updateDouble(String a, double b) throws SQLException { run(() -> engine.updateDouble(a, b)); }
	public void updateDouble(int a, double b) throws SQLException { run(() -> engine.updateDouble(a, b)); }
	public void updateFloat(String a, float b) throws SQLException { run(() -> engine.updateFloat(a, b)); }
	public void updateFloat(int a, float b) throws SQLException { run(() -> engine.updateFloat(a, b)); }
	public void updateInt(String a, int b) throws SQLException { run(() -> engine.updateInt(a, b)); }
	public void updateInt(int a, int b) throws SQLException { run(() -> engine.updateInt(a, b)); }
	public void updateLong(String a, long b) throws SQLException { run(() -> engine.updateLong(a, b)); }
	public void updateLong(int a, long b) throws SQLException { run(() -> engine.updateLong(a, b)); }
	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { run(() -> engine.updateNCharacterStream(a, b, c)); }
	public void updateNCharacterStream(String a, Reader b) throws SQLException { run(() -> engine.updateNCharacterStream(a, b)); }
	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { run(() -> engine.updateNCharacterStream(a, b, c)); }
	public void updateNCharacterStream(int a, Reader b) throws SQLException { run(() -> engine.updateNCharacterStream(a, b)); }
	public void updateNClob(String a, Reader b, long c) throws SQLException { run(() -> engine.updateNClob(a, b, c)); }
	public void updateNClob(String a, Reader b) throws SQLException { run(() -> engine.updateNClob(a, b)); }
	public void updateNClob(String a, NClob b) throws SQLException { run(() -> engine.updateNClob(a, b)); }
	public void updateNClob(int a, Reader b, long c) throws SQLException { run(() -> engine.updateNClob(a, b, c)); }
	public void updateNClob(int a, Reader b) throws SQLException { run(() -> engine.updateNClob(a, b)); }
	public void updateNClob(int a, NClob b) throws SQLException { run(() -> engine.updateNClob(a, b)); }
	public void updateNString(String a, String b) throws SQLException { run(() -> engine.updateNString(a, b)); }
	public void updateNString(int a, String b) throws SQLException { run(() -> engine.updateNString(a, b)); }
	public void updateNull(String a) throws SQLException { run(() -> engine.updateNull(a)); }
	public void updateNull(int a) throws SQLException { run(() -> engine.updateNull(a)); }
	public void updateObject(String a, Object b, int c) throws SQLException { run(() -> engine.updateObject(a, b, c)); }
	public void updateObject(String a, Object b) throws SQLException { run(() -> engine.updateObject(a, b)); }
	public void updateObject(int a, Object b, int c) throws SQLException { run(() -> engine.updateObject(a, b, c)); }
	public void updateObject(int a, Object b) throws SQLException { run(() -> engine.updateObject(a, b)); }
	public void updateRef(String a, Ref b) throws SQLException { run(() -> engine.updateRef(a, b)); }
	public void updateRef(int a, Ref b) throws SQLException { run(() -> engine.updateRef(a, b)); }
	public void updateRow() throws SQLException { run(() -> engine.updateRow()); }
	public void updateRowId(String a, RowId b) throws SQLException { run(() -> engine.updateRowId(a, b)); }
	public void updateRowId(int a, RowId b) throws SQLException { run(() -> engine.updateRowId(a, b)); }
	public void updateSQLXML(String a, SQLXML b) throws SQLException { run(() -> engine.updateSQLXML(a, b)); }
	public void updateSQLXML(int a, SQLXML b) throws SQLException { run(() -> engine.updateSQLXML(a, b)); }
	public void updateShort(String a, short b) throws SQLException { run(() -> engine.updateShort(a, b)); }
	public void updateShort(int a, short b) throws SQLException { run(() -> engine.updateShort(a, b)); }
	public void updateString(String a, String b) throws SQLException { run(() -> engine.updateString(a, b)); }
	public void updateString(int a, String b) throws SQLException { run(() -> engine.updateString(a, b)); }
	public void updateTime(String a, Time b) throws SQLException { run(() -> engine.updateTime(a, b)); }
	public void updateTime(int a, Time b) throws SQLException { run(() -> engine.updateTime(a, b)); }
	public void updateTimestamp(String a, Timestamp b) throws SQLException { run(() -> engine.updateTimestamp(a, b)); }
	public void updateTimestamp(int a, Timestamp b) throws SQLException { run(() -> engine.updateTimestamp(a, b)); }
	public boolean wasNull() throws SQLException { return get(() -> engine.wasNull()); }
}
