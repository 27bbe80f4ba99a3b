/* Stand-in for the server's JDBC driver internals: the part of the driver's connection that
 * hands every java.sql.Connection call to the engine connection it wraps (errors through
 * MInternalCall). MInternalConnection adds the driver's own behaviour on top. */
package com.m.internal.jdbc.driver;

import static com.m.internal.jdbc.driver.MInternalCall.get;
import static com.m.internal.jdbc.driver.MInternalCall.run;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class MInternalConnectionBase implements Connection {

	protected final Connection engine;

	protected MInternalConnectionBase(Connection engine) {
		this.engine = engine;
	}

	public Connection getEngine() {
		return engine;
	}

	public void abort(Executor a) throws SQLException { run(() -> engine.abort(a)); }
	public void clearWarnings() throws SQLException { run(() -> engine.clearWarnings()); }
	public void close() throws SQLException { run(() -> engine.close()); }
	public void commit() throws SQLException { run(() -> engine.commit()); }
	public Array createArrayOf(String a, Object[] b) throws SQLException { return get(() -> engine.createArrayOf(a, b)); }
	public Blob createBlob() throws SQLException { return get(() -> engine.createBlob()); }
	public Clob createClob() throws SQLException { return get(() -> engine.createClob()); }
	public NClob createNClob() throws SQLException { return get(() -> engine.createNClob()); }
	public SQLXML createSQLXML() throws SQLException { return get(() -> engine.createSQLXML()); }
	public Struct createStruct(String a, Object[] b) throws SQLException { return get(() -> engine.createStruct(a, b)); }
	public boolean getAutoCommit() throws SQLException { return get(() -> engine.getAutoCommit()); }
	public String getCatalog() throws SQLException { return get(() -> engine.getCatalog()); }
	public Properties getClientInfo() throws SQLException { return get(() -> engine.getClientInfo()); }
	public String getClientInfo(String a) throws SQLException { return get(() -> engine.getClientInfo(a)); }
	public int getHoldability() throws SQLException { return get(() -> engine.getHoldability()); }
	public int getNetworkTimeout() throws SQLException { return get(() -> engine.getNetworkTimeout()); }
	public String getSchema() throws SQLException { return get(() -> engine.getSchema()); }
	public int getTransactionIsolation() throws SQLException { return get(() -> engine.getTransactionIsolation()); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { return get(() -> engine.getTypeMap()); }
	public SQLWarning getWarnings() throws SQLException { return get(() -> engine.getWarnings()); }
	public boolean isClosed() throws SQLException { return get(() -> engine.isClosed()); }
	public boolean isReadOnly() throws SQLException { return get(() -> engine.isReadOnly()); }
	public boolean isValid(int a) throws SQLException { return get(() -> engine.isValid(a)); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { return get(() -> engine.isWrapperFor(a)); }
	public void releaseSavepoint(Savepoint a) throws SQLException { run(() -> engine.releaseSavepoint(a)); }
	public void rollback() throws SQLException { run(() -> engine.rollback()); }
	public void rollback(Savepoint a) throws SQLException { run(() -> engine.rollback(a)); }
	public void setAutoCommit(boolean a) throws SQLException { run(() -> engine.setAutoCommit(a)); }
	public void setCatalog(String a) throws SQLException { run(() -> engine.setCatalog(a)); }
	public void setClientInfo(String a, String b) throws SQLClientInfoException { engine.setClientInfo(a, b); }
	public void setClientInfo(Properties a) throws SQLClientInfoException { engine.setClientInfo(a); }
	public void setHoldability(int a) throws SQLException { run(() -> engine.setHoldability(a)); }
	public void setNetworkTimeout(Executor a, int b) throws SQLException { run(() -> engine.setNetworkTimeout(a, b)); }
	public void setReadOnly(boolean a) throws SQLException { run(() -> engine.setReadOnly(a)); }
	public Savepoint setSavepoint() throws SQLException { return get(() -> engine.setSavepoint()); }
	public Savepoint setSavepoint(String a) throws SQLException { return get(() -> engine.setSavepoint(a)); }
	public void setSchema(String a) throws SQLException { run(() -> engine.setSchema(a)); }
	public void setTransactionIsolation(int a) throws SQLException { run(() -> engine.setTransactionIsolation(a)); }
	public void setTypeMap(Map<String, Class<?>> a) throws SQLException { run(() -> engine.setTypeMap(a)); }
	public <T> T unwrap(Class<T> a) throws SQLException { return get(() -> engine.unwrap(a)); }
}
