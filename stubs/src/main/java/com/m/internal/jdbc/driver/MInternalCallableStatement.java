/* Stand-in for the server's JDBC driver internals: the driver's callable statement. The engine
 * runs no blocks like BEGIN DBMS_STATS.CREATE_STAT_TABLE(?, ?); END;, so the statement keeps the
 * values bound to its ? markers and, when executed, first offers text and values to
 * SqlTranslator.executeSpecial; any other text runs as the engine's callable statement of
 * SqlTranslator.rewrite(text), to which every other call is handed. */
package com.m.internal.jdbc.driver;

import com.m.internal.jdbc.MInternalConnection;
import com.m.standin.SqlTranslator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.RowSetProvider;

public final class MInternalCallableStatement implements InvocationHandler {

	private final MInternalConnection conn;
	private final String sql;
	private final CallableStatement engine;
	private final SQLException prepareError;
	private final List<Object> binds = new ArrayList<Object>();

	private MInternalCallableStatement(MInternalConnection conn, String sql, CallableStatement engine,
			SQLException prepareError) {
		this.conn = conn;
		this.sql = sql;
		this.engine = engine;
		this.prepareError = prepareError;
	}

	/** The statement for sql; prepare makes the engine's statement, which need not succeed. */
	public static CallableStatement create(MInternalConnection conn, String sql, MInternalCall.Get<CallableStatement> prepare) {
		CallableStatement engine = null;
		SQLException error = null;
		try {
			engine = prepare.get();
		} catch (SQLException e) {
			error = SqlTranslator.mapError(e);
		}
		return (CallableStatement) Proxy.newProxyInstance(CallableStatement.class.getClassLoader(),
				new Class<?>[] { CallableStatement.class }, new MInternalCallableStatement(conn, sql, engine, error));
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		String name = m.getName();
		if (m.getDeclaringClass() == Object.class)
			return m.invoke(this, args);
		if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
			int i = ((Integer) args[0]).intValue();
			while (binds.size() < i)
				binds.add(null);
			binds.set(i - 1, name.equals("setNull") ? null : args[1]);
		} else if (name.equals("clearParameters")) {
			binds.clear();
		} else if (args == null && (name.equals("execute") || name.equals("executeQuery") || name.equals("executeUpdate"))) {
			if (MInternalCall.get(() -> SqlTranslator.executeSpecial(conn.getEngine(), sql, binds.toArray())))
				return name.equals("execute") ? Boolean.FALSE
						: name.equals("executeUpdate") ? Integer.valueOf(0) : RowSetProvider.newFactory().createCachedRowSet();
		}
		if (engine == null) {
			if (name.equals("close") || name.startsWith("set") || name.equals("clearParameters"))
				return null;
			throw prepareError;
		}
		try {
			return m.invoke(engine, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof SQLException ? SqlTranslator.mapError((SQLException) t) : t;
		}
	}
}
