/* Stand-in for the server's JDBC driver internals: the driver's statement. It hands each text to
 * SqlTranslator (executeSpecial first, otherwise the engine runs rewrite(text)), wraps result sets
 * in MInternalResultSet, keeps batch errors BatchUpdateExceptions, and forwards the rest of
 * java.sql.Statement to the engine statement (errors through MInternalCall). */
package com.m.internal.jdbc.driver;

import static com.m.internal.jdbc.driver.MInternalCall.get;
import static com.m.internal.jdbc.driver.MInternalCall.run;

import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.MInternalResultSet;
import com.m.standin.SqlTranslator;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class MInternalStatement implements Statement {

	protected final MInternalConnection conn;
	protected final Statement engine;
	private int preparedFetchSize;

	public MInternalStatement(MInternalConnection conn, Statement engine) {
		this.conn = conn;
		this.engine = engine;
	}

	/** Fetches numRows rows per round trip for the result sets of this statement. */
	public void setPreparedFetchSize(int numRows) throws SQLException {
		setFetchSize(numRows);
		preparedFetchSize = numRows;
	}

	int getPreparedFetchSize() {
		return preparedFetchSize;
	}

	/** Runs sql when it needs more than a rewrite; false when the engine is to run rewrite(sql). */
	protected boolean special(String sql) throws SQLException {
		return get(() -> SqlTranslator.executeSpecial(conn.getEngine(), sql));
	}

	protected ResultSet wrap(ResultSet rs) {
		return rs == null ? null : new MInternalResultSet(this, rs);
	}

	public boolean execute(String sql) throws SQLException {
		return special(sql) ? false : get(() -> engine.execute(SqlTranslator.rewrite(conn.getEngine(), sql)));
	}

	public boolean execute(String sql, int keys) throws SQLException {
		return special(sql) ? false : get(() -> engine.execute(SqlTranslator.rewrite(conn.getEngine(), sql), keys));
	}

	public boolean execute(String sql, int[] keys) throws SQLException {
		return special(sql) ? false : get(() -> engine.execute(SqlTranslator.rewrite(conn.getEngine(), sql), keys));
	}

	public boolean execute(String sql, String[] keys) throws SQLException {
		return special(sql) ? false : get(() -> engine.execute(SqlTranslator.rewrite(conn.getEngine(), sql), keys));
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		if (special(sql))
			throw new SQLException("statement does not return a result set: " + sql);
		return wrap(get(() -> engine.executeQuery(SqlTranslator.rewrite(conn.getEngine(), sql))));
	}

	public int executeUpdate(String sql) throws SQLException {
		return special(sql) ? 0 : get(() -> engine.executeUpdate(SqlTranslator.rewrite(conn.getEngine(), sql)));
	}

	public int executeUpdate(String sql, int keys) throws SQLException {
		return special(sql) ? 0 : get(() -> engine.executeUpdate(SqlTranslator.rewrite(conn.getEngine(), sql), keys));
	}

	public int executeUpdate(String sql, int[] keys) throws SQLException {
		return special(sql) ? 0 : get(() -> engine.executeUpdate(SqlTranslator.rewrite(conn.getEngine(), sql), keys));
	}

	public int executeUpdate(String sql, String[] keys) throws SQLException {
		return special(sql) ? 0 : get(() -> engine.executeUpdate(SqlTranslator.rewrite(conn.getEngine(), sql), keys));
	}

	public void addBatch(String sql) throws SQLException {
		if (!special(sql))
			run(() -> engine.addBatch(SqlTranslator.rewrite(conn.getEngine(), sql)));
	}

	public int[] executeBatch() throws SQLException {
		try {
			return engine.executeBatch();
		} catch (BatchUpdateException e) {
			SQLException m = SqlTranslator.mapError(e);
			throw m instanceof BatchUpdateException ? m
					: new BatchUpdateException(m.getMessage(), m.getSQLState(), m.getErrorCode(), e.getUpdateCounts(), e);
		} catch (SQLException e) {
			throw SqlTranslator.mapError(e);
		}
	}

	public ResultSet getResultSet() throws SQLException {
		return wrap(get(() -> engine.getResultSet()));
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return wrap(get(() -> engine.getGeneratedKeys()));
	}

	public Connection getConnection() {
		return conn;
	}

	public void cancel() throws SQLException { run(() -> engine.cancel()); }
	public void clearBatch() throws SQLException { run(() -> engine.clearBatch()); }
	public void clearWarnings() throws SQLException { run(() -> engine.clearWarnings()); }
	/** The server lets DDL of other sessions pass a transaction that only read, the engine makes
	 * it wait, so closing a statement ends such a transaction (the exporter's table connections
	 * read without committing). */
	public void close() throws SQLException {
		run(() -> engine.close());
		run(() -> {
			Connection c = conn.getEngine();
			if (!c.isClosed() && !c.getAutoCommit()) {
				try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("VALUES TRANSACTION_SIZE()")) {
					if (rs.next() && rs.getLong(1) == 0)
						c.commit();
				}
			}
		});
	}
	public void closeOnCompletion() throws SQLException { run(() -> engine.closeOnCompletion()); }
	public int getFetchDirection() throws SQLException { return get(() -> engine.getFetchDirection()); }
	public int getFetchSize() throws SQLException { return get(() -> engine.getFetchSize()); }
	public int getMaxFieldSize() throws SQLException { return get(() -> engine.getMaxFieldSize()); }
	public int getMaxRows() throws SQLException { return get(() -> engine.getMaxRows()); }
	public boolean getMoreResults() throws SQLException { return get(() -> engine.getMoreResults()); }
	public boolean getMoreResults(int a) throws SQLException { return get(() -> engine.getMoreResults(a)); }
	public int getQueryTimeout() throws SQLException { return get(() -> engine.getQueryTimeout()); }
	public int getResultSetConcurrency() throws SQLException { return get(() -> engine.getResultSetConcurrency()); }
	public int getResultSetHoldability() throws SQLException { return get(() -> engine.getResultSetHoldability()); }
	public int getResultSetType() throws SQLException { return get(() -> engine.getResultSetType()); }
	public int getUpdateCount() throws SQLException { return get(() -> engine.getUpdateCount()); }
	public SQLWarning getWarnings() throws SQLException { return get(() -> engine.getWarnings()); }
	public boolean isCloseOnCompletion() throws SQLException { return get(() -> engine.isCloseOnCompletion()); }
	public boolean isClosed() throws SQLException { return get(() -> engine.isClosed()); }
	public boolean isPoolable() throws SQLException { return get(() -> engine.isPoolable()); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { return get(() -> engine.isWrapperFor(a)); }
	public void setCursorName(String a) throws SQLException { run(() -> engine.setCursorName(a)); }
	public void setEscapeProcessing(boolean a) throws SQLException { run(() -> engine.setEscapeProcessing(a)); }
	public void setFetchDirection(int a) throws SQLException { run(() -> engine.setFetchDirection(a)); }
	public void setFetchSize(int a) throws SQLException { run(() -> engine.setFetchSize(a)); }
	public void setMaxFieldSize(int a) throws SQLException { run(() -> engine.setMaxFieldSize(a)); }
	public void setMaxRows(int a) throws SQLException { run(() -> engine.setMaxRows(a)); }
	public void setPoolable(boolean a) throws SQLException { run(() -> engine.setPoolable(a)); }
	public void setQueryTimeout(int a) throws SQLException { run(() -> engine.setQueryTimeout(a)); }
	public <T> T unwrap(Class<T> a) throws SQLException { return get(() -> engine.unwrap(a)); }
}
