/* Stand-in for the server's JDBC driver internals: the part of the driver's prepared statement
 * that hands every java.sql.PreparedStatement call to the engine statement it wraps (errors
 * through MInternalCall). MInternalPreparedStatement adds execution and the driver's binds. */
package com.m.internal.jdbc.driver;

import static com.m.internal.jdbc.driver.MInternalCall.get;
import static com.m.internal.jdbc.driver.MInternalCall.run;

import com.m.internal.jdbc.MInternalConnection;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public abstract class MInternalPreparedStatementBase extends MInternalStatement implements PreparedStatement {

	protected final PreparedStatement ps;

	protected MInternalPreparedStatementBase(MInternalConnection conn, PreparedStatement engine) {
		super(conn, engine);
		this.ps = engine;
	}

	public void addBatch() throws SQLException { run(() -> ps.addBatch()); }
	public void clearParameters() throws SQLException { run(() -> ps.clearParameters()); }
	public ResultSetMetaData getMetaData() throws SQLException { return get(() -> ps.getMetaData()); }
	public ParameterMetaData getParameterMetaData() throws SQLException { return get(() -> ps.getParameterMetaData()); }
	public void setArray(int a, Array b) throws SQLException { run(() -> ps.setArray(a, b)); }
	public void setAsciiStream(int a, InputStream b, int c) throws SQLException { run(() -> ps.setAsciiStream(a, b, c)); }
	public void setAsciiStream(int a, InputStream b, long c) throws SQLException { run(() -> ps.setAsciiStream(a, b, c)); }
	public void setAsciiStream(int a, InputStream b) throws SQLException { run(() -> ps.setAsciiStream(a, b)); }
	public void setBigDecimal(int a, BigDecimal b) throws SQLException { run(() -> ps.setBigDecimal(a, b)); }
	public void setBinaryStream(int a, InputStream b, long c) throws SQLException { run(() -> ps.setBinaryStream(a, b, c)); }
	public void setBinaryStream(int a, InputStream b) throws SQLException { run(() -> ps.setBinaryStream(a, b)); }
	public void setBlob(int a, InputStream b, long c) throws SQLException { run(() -> ps.setBlob(a, b, c)); }
	public void setBlob(int a, InputStream b) throws SQLException { run(() -> ps.setBlob(a, b)); }
	public void setBoolean(int a, boolean b) throws SQLException { run(() -> ps.setBoolean(a, b)); }
	public void setByte(int a, byte b) throws SQLException { run(() -> ps.setByte(a, b)); }
	public void setBytes(int a, byte[] b) throws SQLException { run(() -> ps.setBytes(a, b)); }
	public void setCharacterStream(int a, Reader b, long c) throws SQLException { run(() -> ps.setCharacterStream(a, b, c)); }
	public void setCharacterStream(int a, Reader b) throws SQLException { run(() -> ps.setCharacterStream(a, b)); }
	public void setClob(int a, Reader b, long c) throws SQLException { run(() -> ps.setClob(a, b, c)); }
	public void setClob(int a, Reader b) throws SQLException { run(() -> ps.setClob(a, b)); }
	public void setDate(int a, Date b, Calendar c) throws SQLException { run(() -> ps.setDate(a, b, c)); }
	public void setDate(int a, Date b) throws SQLException { run(() -> ps.setDate(a, b)); }
	public void setDouble(int a, double b) throws SQLException { run(() -> ps.setDouble(a, b)); }
	public void setFloat(int a, float b) throws SQLException { run(() -> ps.setFloat(a, b)); }
	public void setInt(int a, int b) throws SQLException { run(() -> ps.setInt(a, b)); }
	public void setLong(int a, long b) throws SQLException { run(() -> ps.setLong(a, b)); }
	public void setNCharacterStream(int a, Reader b, long c) throws SQLException { run(() -> ps.setNCharacterStream(a, b, c)); }
	public void setNCharacterStream(int a, Reader b) throws SQLException { run(() -> ps.setNCharacterStream(a, b)); }
	public void setNClob(int a, Reader b, long c) throws SQLException { run(() -> ps.setNClob(a, b, c)); }
	public void setNClob(int a, Reader b) throws SQLException { run(() -> ps.setNClob(a, b)); }
	public void setNString(int a, String b) throws SQLException { run(() -> ps.setNString(a, b)); }
	public void setNull(int a, int b, String c) throws SQLException { run(() -> ps.setNull(a, b, c)); }
	public void setNull(int a, int b) throws SQLException { run(() -> ps.setNull(a, b)); }
	public void setObject(int a, Object b, int c, int d) throws SQLException { run(() -> ps.setObject(a, b, c, d)); }
	public void setObject(int a, Object b, int c) throws SQLException { run(() -> ps.setObject(a, b, c)); }
	public void setObject(int a, Object b) throws SQLException { run(() -> ps.setObject(a, b)); }
	public void setRef(int a, Ref b) throws SQLException { run(() -> ps.setRef(a, b)); }
	public void setRowId(int a, RowId b) throws SQLException { run(() -> ps.setRowId(a, b)); }
	public void setSQLXML(int a, SQLXML b) throws SQLException { run(() -> ps.setSQLXML(a, b)); }
	public void setShort(int a, short b) throws SQLException { run(() -> ps.setShort(a, b)); }
	public void setString(int a, String b) throws SQLException { run(() -> ps.setString(a, b)); }
	public void setTime(int a, Time b, Calendar c) throws SQLException { run(() -> ps.setTime(a, b, c)); }
	public void setTime(int a, Time b) throws SQLException { run(() -> ps.setTime(a, b)); }
	public void setTimestamp(int a, Timestamp b, Calendar c) throws SQLException { run(() -> ps.setTimestamp(a, b, c)); }
	public void setTimestamp(int a, Timestamp b) throws SQLException { run(() -> ps.setTimestamp(a, b)); }
	public void setURL(int a, URL b) throws SQLException { run(() -> ps.setURL(a, b)); }
	public void setUnicodeStream(int a, InputStream b, int c) throws SQLException { run(() -> ps.setUnicodeStream(a, b, c)); }
}
