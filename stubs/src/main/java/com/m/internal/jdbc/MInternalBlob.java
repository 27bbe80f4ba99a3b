/* Stand-in for the server's JDBC driver internals: the driver's BLOB. It holds an engine Blob: a
 * column value read through MInternalResultSet, or a temporary one the importer fills and binds
 * (MInternalConnection.createMInternalBlob, createEmptyBlob). */
package com.m.internal.jdbc;

import static com.m.internal.jdbc.driver.MInternalCall.get;
import static com.m.internal.jdbc.driver.MInternalCall.run;

import org.hsqldb.jdbc.JDBCBlob;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class MInternalBlob extends MInternalLob implements Blob {

	private final Blob lob;

	public MInternalBlob(Blob lob, boolean temporary) {
		super(temporary);
		this.lob = lob;
	}

	/** A temporary BLOB of length 0. */
	public static MInternalBlob createEmptyBlob() throws SQLException {
		return new MInternalBlob(new JDBCBlob(new byte[0]), true);
	}

	public void free() throws SQLException { run(() -> lob.free()); }
	public InputStream getBinaryStream() throws SQLException { return get(() -> lob.getBinaryStream()); }
	public InputStream getBinaryStream(long a, long b) throws SQLException { return get(() -> lob.getBinaryStream(a, b)); }
	public byte[] getBytes(long a, int b) throws SQLException { return get(() -> lob.getBytes(a, b)); }
	public long length() throws SQLException { return get(() -> lob.length()); }
	public long position(byte[] a, long b) throws SQLException { return get(() -> lob.position(a, b)); }
	public long position(Blob a, long b) throws SQLException { return get(() -> lob.position(a, b)); }
	public OutputStream setBinaryStream(long a) throws SQLException { return get(() -> lob.setBinaryStream(a)); }
	public int setBytes(long a, byte[] b, int c, int d) throws SQLException { return get(() -> lob.setBytes(a, b, c, d)); }
	public int setBytes(long a, byte[] b) throws SQLException { return get(() -> lob.setBytes(a, b)); }
	public void truncate(long a) throws SQLException { run(() -> lob.truncate(a)); }
}
