/* Stand-in for the server's JDBC driver internals: runs one call on the engine (the HSQLDB
 * connection, statement or result set a driver object wraps) and gives any error the vendor
 * error code, so that every SQLException the driver throws passes through SqlTranslator.mapError. */
package com.m.internal.jdbc.driver;

import com.m.standin.SqlTranslator;

import java.sql.SQLException;

public final class MInternalCall {

	public interface Get<T> {
		T get() throws SQLException;
	}

	public interface Run {
		void run() throws SQLException;
	}

	private MInternalCall() {
	}

	public static <T> T get(Get<T> call) throws SQLException {
		try {
			return call.get();
		} catch (SQLException e) {
			throw SqlTranslator.mapError(e);
		}
	}

	public static void run(Run call) throws SQLException {
		try {
			call.run();
		} catch (SQLException e) {
			throw SqlTranslator.mapError(e);
		}
	}
}
