/* Stand-in for the server's JDBC driver internals: the driver's connection. It wraps the engine
 * connection, gives out the driver's own statements (every text goes through SqlTranslator),
 * metadata, temporary LOBs and direct-path streams, and knows the connection's character set:
 * the CHARACTER_SET property, "UTF8" when none is given. Character values travel in it as raw
 * bytes; national character values travel as UTF-16BE (national character set code 5, UTF16). */
package com.m.internal.jdbc;

import static com.m.internal.jdbc.driver.MInternalCall.get;

import com.m.internal.jdbc.dpl.MInternalDirPathMetaData;
import com.m.internal.jdbc.dpl.MInternalDirPathStream;
import com.m.internal.jdbc.driver.MInternalCallableStatement;
import com.m.internal.jdbc.driver.MInternalConnectionBase;
import com.m.internal.jdbc.driver.MInternalStatement;
import com.m.standin.SqlTranslator;

import java.nio.charset.Charset;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class MInternalConnection extends MInternalConnectionBase {

	private static final String DEFAULT_CHARSET = "UTF8";
	private static final int NCHARSET_UTF16 = 5;

	private final String charSetName;
	private final Charset charSet;

	public MInternalConnection(Connection engine, String characterSet) throws SQLException {
		super(engine);
		charSetName = characterSet == null || characterSet.length() == 0 ? DEFAULT_CHARSET : characterSet;
		charSet = MInternalTypes.getCharset(charSetName);
	}

	/** Name of the character set raw character bytes are in, e.g. "UTF8" or "MSWIN949". */
	public String getServerCharSet() {
		return charSetName;
	}

	Charset getCharset() {
		return charSet;
	}

	/** Code of the national character set (5 = UTF16). */
	public int getServerNCharSet() throws SQLException {
		return NCHARSET_UTF16;
	}

	public MInternalBlob createMInternalBlob() throws SQLException {
		return new MInternalBlob(createBlob(), true);
	}

	public MInternalClob createMInternalClob() throws SQLException {
		return new MInternalClob(createClob(), true);
	}

	public MInternalNClob createMInternalNClob() throws SQLException {
		return new MInternalNClob(createNClob(), true);
	}

	public MInternalDirPathStream createDirPathStream(MInternalDirPathMetaData metaData) throws SQLException {
		return new MInternalDirPathStream(this, metaData);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return new MInternalDatabaseMetaData(this, get(() -> engine.getMetaData()));
	}

	public String nativeSQL(String sql) {
		return SqlTranslator.rewrite(sql);
	}

	public Statement createStatement() throws SQLException {
		return new MInternalStatement(this, get(() -> engine.createStatement()));
	}

	public Statement createStatement(int type, int concurrency) throws SQLException {
		return new MInternalStatement(this, get(() -> engine.createStatement(type, concurrency)));
	}

	public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
		return new MInternalStatement(this, get(() -> engine.createStatement(type, concurrency, holdability)));
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return new MInternalPreparedStatement(this, sql, get(() -> engine.prepareStatement(SqlTranslator.rewrite(engine, sql))));
	}

	/** The exporter passes a result set concurrency here; like the server's driver, any value but
	 * RETURN_GENERATED_KEYS is taken as no generated keys. */
	public PreparedStatement prepareStatement(String sql, int keys) throws SQLException {
		if (keys != Statement.RETURN_GENERATED_KEYS)
			return prepareStatement(sql);
		return new MInternalPreparedStatement(this, sql, get(() -> engine.prepareStatement(SqlTranslator.rewrite(engine, sql), keys)));
	}

	public PreparedStatement prepareStatement(String sql, int[] keys) throws SQLException {
		return new MInternalPreparedStatement(this, sql, get(() -> engine.prepareStatement(SqlTranslator.rewrite(engine, sql), keys)));
	}

	public PreparedStatement prepareStatement(String sql, String[] keys) throws SQLException {
		return new MInternalPreparedStatement(this, sql, get(() -> engine.prepareStatement(SqlTranslator.rewrite(engine, sql), keys)));
	}

	public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
		return new MInternalPreparedStatement(this, sql,
				get(() -> engine.prepareStatement(SqlTranslator.rewrite(engine, sql), type, concurrency)));
	}

	public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
		return new MInternalPreparedStatement(this, sql,
				get(() -> engine.prepareStatement(SqlTranslator.rewrite(engine, sql), type, concurrency, holdability)));
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return MInternalCallableStatement.create(this, sql, () -> engine.prepareCall(SqlTranslator.rewrite(engine, sql)));
	}

	public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
		return MInternalCallableStatement.create(this, sql,
				() -> engine.prepareCall(SqlTranslator.rewrite(engine, sql), type, concurrency));
	}

	public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException {
		return MInternalCallableStatement.create(this, sql,
				() -> engine.prepareCall(SqlTranslator.rewrite(engine, sql), type, concurrency, holdability));
	}
}
