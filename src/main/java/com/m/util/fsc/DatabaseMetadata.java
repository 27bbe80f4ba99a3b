/*
 * Default feature answers for a database: initialize does nothing and every supports method
 * returns false, so subclasses override them with results read from a server.
 */
package com.m.util.fsc;

import java.sql.Connection;
import java.sql.SQLException;

public class DatabaseMetadata {

	public DatabaseMetadata() {
		try {
			Class.forName("com.m.internal.jdbc.MInternalDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void initialize(Connection conn) throws SQLException {		
	}
	
	public boolean supportsIndexOraganizedTable() throws SQLException {
		return false;
	}
	
	public boolean supportsParallelDPL() throws SQLException {
		return false;
	}

	public boolean supportsGlobalPartitionedIndex() throws SQLException {
		return false;
	}
	
	/**
	 * Returns defaultValue for null or non-numeric s, since Integer.parseInt throws
	 * NumberFormatException in both cases.
	 */
	public int parseInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
