/* Stand-in for the database server's SQL layer: what the stand-in driver calls for every text it
 * is given. rewrite() turns query and DML forms the engine lacks into ones it runs (QueryRewriter,
 * Partitions); executeSpecial() runs what needs more than a rewrite - vendor DDL, users, sessions,
 * grants, objects kept in the dictionary's side tables, DBMS_STATS blocks (DdlNormalizer, Stats);
 * mapError() gives engine errors the vendor codes the programs test. */
package com.m.standin;

import java.sql.Connection;
import java.sql.SQLException;

public final class SqlTranslator {

	/** Object already exists (table, view, index, sequence, synonym, user, ...): IGNORE skips it. */
	static final int ALREADY_EXISTS = -7097;
	/** A key or constraint of that kind already exists on the table. */
	static final int CONSTRAINT_EXISTS = -7098;
	/** The connection to the server failed: the row import/export stops. */
	static final int CONNECTION_FAILED = -90405;
	/** The connection is closed. */
	static final int CONNECTION_CLOSED = -90406;

	private SqlTranslator() {
	}

	/**
	 * The text in a form the engine runs: (+) outer joins as ANSI joins, CONNECT BY PRIOR / LEVEL
	 * as WITH RECURSIVE, '#' names quoted, AS OF TIMESTAMP/SCN dropped, sys.tool_utility calls
	 * mapped. The order of the ? markers is kept; the text is returned unchanged when nothing
	 * applies.
	 */
	public static String rewrite(String sql) {
		return QueryRewriter.rewrite(sql);
	}

	/**
	 * As rewrite(sql), after "t PARTITION (p)" and "t SUBPARTITION (s)" are turned into the rows of
	 * that partition as the engine's dictionary records it (Partitions).
	 */
	public static String rewrite(Connection engine, String sql) throws SQLException {
		return QueryRewriter.rewrite(Partitions.rewrite(engine, sql));
	}

	/**
	 * Runs a text that needs more than a rewrite and returns true; returns false when the text is
	 * ordinary and the driver should run rewrite(sql) itself. A text with ? markers is handled only
	 * through the three-argument form.
	 */
	public static boolean executeSpecial(Connection engine, String sql) throws SQLException {
		return executeSpecial(engine, sql, null);
	}

	/**
	 * As executeSpecial(engine, sql), for a prepared or callable statement: binds holds the values
	 * bound to its ? markers, in order (null for SQL NULL). The DBMS_STATS blocks the programs run
	 * this way (BEGIN DBMS_STATS.CREATE_STAT_TABLE(?, ?); END;) need it, since the engine cannot run
	 * DDL inside a routine.
	 */
	public static boolean executeSpecial(Connection engine, String sql, Object[] binds) throws SQLException {
		return DdlNormalizer.execute(engine, sql, binds);
	}

	/** The same error with the vendor error code the programs test, when there is one. */
	public static SQLException mapError(SQLException engineError) {
		int code = engineError.getErrorCode();
		String state = engineError.getSQLState();
		int vendor;
		if (code == -5504 || code == -4003)
			vendor = ALREADY_EXISTS;
		else if (code == -5522 || code == -5528 || code == -5532)
			vendor = CONSTRAINT_EXISTS;
		else if (code == -1303 || "08003".equals(state))
			vendor = CONNECTION_CLOSED;
		else if (state != null && state.startsWith("08"))
			vendor = CONNECTION_FAILED;
		else
			return engineError;
		SQLException mapped = new SQLException(engineError.getMessage(), state, vendor, engineError);
		if (engineError.getNextException() != null)
			mapped.setNextException(engineError.getNextException());
		return mapped;
	}
}
