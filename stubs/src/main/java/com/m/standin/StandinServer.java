/* Stand-in for the database server: runs the engine (HSQLDB) as a server on this machine only
 * (127.0.0.1), with sql.syntax_ora=true and sql.char_literal=false, and MVCC so that readers and
 * the loading threads do not block each other. On a new database it makes the administrator
 * account SYS (in place of the engine's own SA); on every start it installs the dictionary
 * (Dictionary.install) and sets the product version the server reports (Dictionary.setVersion).
 * Clients connect with jdbc:internal:thin:@127.0.0.1:PORT:SID (com.m.internal.jdbc.MInternalDriver).
 *
 *   java -cp ... com.m.standin.StandinServer [PORT=8629] [SID=STANDIN] [DATA=standin-data/<SID>]
 *        [VERSION=6] [ADMIN_PASSWORD=sys]
 *
 * DATA is the path prefix of the database files; VERSION is "4", "4SP1", "5", "5SP1" or "6". */
package com.m.standin;

import org.hsqldb.Database;
import org.hsqldb.jdbc.JDBCDriver;
import org.hsqldb.server.Server;
import org.hsqldb.server.ServerConstants;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class StandinServer {

	private static final String HOST = "127.0.0.1";
	private static final String ADMIN = "SYS";
	private static final String ENGINE_SETTINGS = ";sql.syntax_ora=true;sql.char_literal=false;hsqldb.tx=mvcc";
	private static final String[] SETTINGS = { "PORT", "SID", "DATA", "VERSION", "ADMIN_PASSWORD" };

	private final Server server;

	private StandinServer(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("PORT", "8629");
		settings.put("SID", "STANDIN");
		settings.put("VERSION", "6");
		settings.put("ADMIN_PASSWORD", "sys");
		for (String arg : args) {
			int eq = arg.indexOf('=');
			String key = eq < 0 ? arg : arg.substring(0, eq).toUpperCase();
			if (eq < 0 || !Arrays.asList(SETTINGS).contains(key))
				throw new IllegalArgumentException("unknown setting " + arg + ", expected KEY=VALUE with KEY one of "
						+ String.join(", ", SETTINGS));
			settings.put(key, arg.substring(eq + 1));
		}
		String sid = settings.get("SID");
		String data = settings.containsKey("DATA") ? settings.get("DATA") : "standin-data/" + sid;
		StandinServer s = start(Integer.parseInt(settings.get("PORT")), sid, data, settings.get("VERSION"),
				settings.get("ADMIN_PASSWORD"));
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("Stand-in server on " + HOST + ":" + settings.get("PORT") + ", SID " + sid + ", version "
				+ settings.get("VERSION") + ", data " + data);
	}

	/** Starts the server with the administrator password "sys". */
	public static StandinServer start(int port, String sid, String dbPath, String version) throws SQLException {
		return start(port, sid, dbPath, version, "sys");
	}

	public static StandinServer start(int port, String sid, String dbPath, String version, String adminPassword)
			throws SQLException {
		Server server = new Server();
		server.setLogWriter(null);
		server.setErrWriter(null);
		server.setSilent(true);
		server.setAddress(HOST);
		server.setPort(port);
		server.setDatabaseName(0, sid);
		server.setDatabasePath(0, "file:" + dbPath + ENGINE_SETTINGS);
		server.setNoSystemExit(true);
		server.start();
		if (server.getState() != ServerConstants.SERVER_STATE_ONLINE)
			throw new SQLException("the stand-in server did not start on port " + port + ": " + server.getServerError());
		StandinServer standin = new StandinServer(server);
		String url = "jdbc:hsqldb:hsql://" + HOST + ":" + port + "/" + sid;
		try (Connection admin = admin(url, adminPassword)) {
			Dictionary.install(admin);
			Dictionary.setVersion(admin, version);
		} catch (SQLException e) {
			standin.stop();
			throw e;
		}
		return standin;
	}

	public void stop() {
		if (server.getState() != ServerConstants.SERVER_STATE_SHUTDOWN)
			server.shutdownWithCatalogs(Database.CLOSEMODE_NORMAL);
	}

	/** The administrator's connection; on a new database the administrator is made first. */
	private static Connection admin(String url, String password) throws SQLException {
		try {
			return JDBCDriver.getConnection(url, login(ADMIN, password));
		} catch (SQLException notYet) {
			Connection sa;
			try {
				sa = JDBCDriver.getConnection(url, login("SA", ""));
			} catch (SQLException e) {
				throw notYet;
			}
			try (Statement st = sa.createStatement()) {
				st.execute("CREATE USER " + ADMIN + " PASSWORD '" + password.replace("'", "''") + "' ADMIN");
			} finally {
				sa.close();
			}
			Connection admin = JDBCDriver.getConnection(url, login(ADMIN, password));
			try (Statement st = admin.createStatement()) {
				st.execute("DROP USER SA");
			}
			return admin;
		}
	}

	private static Properties login(String user, String password) {
		Properties p = new Properties();
		p.setProperty("user", user);
		p.setProperty("password", password);
		return p;
	}
}
