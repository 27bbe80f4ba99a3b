/* Stand-in for the server's JDBC driver: accepts jdbc:internal:thin:@host:port:sid and connects
 * to the stand-in server (StandinServer) at jdbc:hsqldb:hsql://host:port/sid as the given user.
 * A user name is upper-cased unless it is quoted; the password is taken as given. The property
 * CHARACTER_SET names the connection's character set (MInternalConnection). */
package com.m.internal.jdbc;

import static com.m.internal.jdbc.driver.MInternalCall.get;

import org.hsqldb.jdbc.JDBCDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class MInternalDriver implements Driver {

	private static final String PREFIX = "jdbc:internal:thin:@";
	private static final String ENGINE_PREFIX = "jdbc:hsqldb:hsql://";
	private static final String CHARACTER_SET = "CHARACTER_SET";

	static {
		try {
			DriverManager.registerDriver(new MInternalDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String[] hostPortSid = url.substring(PREFIX.length()).split(":");
		if (hostPortSid.length != 3)
			throw new SQLException("invalid URL " + url + ", expected " + PREFIX + "host:port:sid");
		String user = info.getProperty("user", "");
		Properties props = new Properties();
		props.setProperty("user", user.startsWith("\"") ? user.replace("\"", "") : user.toUpperCase());
		props.setProperty("password", info.getProperty("password", ""));
		String engineUrl = ENGINE_PREFIX + hostPortSid[0] + ":" + hostPortSid[1] + "/" + hostPortSid[2];
		Connection engine = get(() -> JDBCDriver.getConnection(engineUrl, props));
		return new MInternalConnection(engine, info.getProperty(CHARACTER_SET));
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
