/* Stand-in for the server's JDBC driver internals: the driver's CLOB. It holds an engine Clob: a
 * column value read through MInternalResultSet, or a temporary one the importer fills and binds
 * (MInternalConnection.createMInternalClob, createEmptyClob). */
package com.m.internal.jdbc;

import static com.m.internal.jdbc.driver.MInternalCall.get;
import static com.m.internal.jdbc.driver.MInternalCall.run;

import org.hsqldb.jdbc.JDBCClob;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class MInternalClob extends MInternalLob implements Clob {

	private final Clob lob;

	public MInternalClob(Clob lob, boolean temporary) {
		super(temporary);
		this.lob = lob;
	}

	/** A temporary CLOB of length 0. */
	public static MInternalClob createEmptyClob() throws SQLException {
		return new MInternalClob(new JDBCClob(""), true);
	}

	public void free() throws SQLException { run(() -> lob.free()); }
	public InputStream getAsciiStream() throws SQLException { return get(() -> lob.getAsciiStream()); }
	public Reader getCharacterStream() throws SQLException { return get(() -> lob.getCharacterStream()); }
	public Reader getCharacterStream(long a, long b) throws SQLException { return get(() -> lob.getCharacterStream(a, b)); }
	public String getSubString(long a, int b) throws SQLException { return get(() -> lob.getSubString(a, b)); }
	public long length() throws SQLException { return get(() -> lob.length()); }
	public long position(String a, long b) throws SQLException { return get(() -> lob.position(a, b)); }
	public long position(Clob a, long b) throws SQLException { return get(() -> lob.position(a, b)); }
	public OutputStream setAsciiStream(long a) throws SQLException { return get(() -> lob.setAsciiStream(a)); }
	public Writer setCharacterStream(long a) throws SQLException { return get(() -> lob.setCharacterStream(a)); }
	public int setString(long a, String b, int c, int d) throws SQLException { return get(() -> lob.setString(a, b, c, d)); }
	public int setString(long a, String b) throws SQLException { return get(() -> lob.setString(a, b)); }
	public void truncate(long a) throws SQLException { run(() -> lob.truncate(a)); }
}
