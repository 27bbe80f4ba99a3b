/* Stand-in for the database server's data dictionary: installs, once per stand-in database, the
 * views the programs read (ALL_*, DBA_*, USER_*, SYS._DD_*, SYS._VT_*, V$VERSION, VT_VERSION ...)
 * as real views over the engine's INFORMATION_SCHEMA and over side tables that SqlTranslator
 * fills for what the engine has no notion of (tablespaces, program source, public synonyms,
 * DB links, directories, system privileges, declared vendor types and physical attributes).
 *
 * How names resolve. Everything lives in schema SYS and SELECT on it is granted to PUBLIC. The
 * engine resolves an unqualified name only in the session's current schema, so every user schema
 * (and PUBLIC) gets one private synonym per dictionary view, of the same name, for the SYS view:
 * a user U connected with initial schema U reads ALL_TABLES as U.ALL_TABLES -> SYS.ALL_TABLES,
 * and still does after SET SCHEMA to another user's schema. install() adds the synonyms to every
 * schema there is; CREATE USER run through SqlTranslator.executeSpecial adds them to the new
 * schema; a schema made any other way gets them from addSchema(). SYS itself holds the views,
 * and install() makes SYS the initial schema of the user SYS. DUAL is the engine's own. Names
 * the programs qualify (sys._dd_user, sys.v$encrypted_tablespaces ...) are read in SYS directly.
 * The side tables grant SELECT/INSERT/UPDATE/DELETE to PUBLIC, because executeSpecial records
 * DDL with the connection of whoever runs it. */
package com.m.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class Dictionary {

	/** Changes whenever views.sql changes, so that install() re-creates the views. */
	private static final String VIEWS_LEVEL = "3";

	private static final String[] OWNER_COLUMNS = { "OWNER", "SEQUENCE_OWNER", "INDEX_OWNER", "LOG_OWNER" };

	private Dictionary() {
	}

	/** Creates the SYS schema objects, side tables and dictionary views; does nothing already done. */
	public static void install(Connection engineAdmin) throws SQLException {
		if (!exists(engineAdmin, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SYS'"))
			run(engineAdmin, "CREATE SCHEMA SYS AUTHORIZATION DBA");
		if (!exists(engineAdmin, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'SYS' AND TABLE_NAME = 'STANDIN_SETTINGS'")) {
			for (String sql : script("tables.sql"))
				run(engineAdmin, sql);
			for (String t : list(engineAdmin, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'SYS' AND TABLE_TYPE = 'BASE TABLE'"))
				run(engineAdmin, "GRANT SELECT, INSERT, UPDATE, DELETE ON SYS." + quote(t) + " TO PUBLIC");
			run(engineAdmin, "GRANT USAGE ON SEQUENCE SYS.STANDIN_ID_SEQ TO PUBLIC");
			run(engineAdmin, "GRANT EXECUTE ON ROUTINE SYS.TOOL_UTILITY_GET_UNWRAPPED_SRC TO PUBLIC");
		}
		if (!VIEWS_LEVEL.equals(setting(engineAdmin, "DICTIONARY_VIEWS")))
			installViews(engineAdmin);

		// users the engine had before: SYS is user 0
		List<String> users = list(engineAdmin, "SELECT U.USER_NAME FROM INFORMATION_SCHEMA.SYSTEM_USERS U"
				+ " JOIN INFORMATION_SCHEMA.SCHEMATA S ON S.SCHEMA_NAME = U.USER_NAME"
				+ " WHERE U.USER_NAME NOT IN (SELECT USERNAME FROM SYS.STANDIN_USERS)");
		for (String u : users)
			addUser(engineAdmin, u, null, null);
		if (exists(engineAdmin, "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS WHERE USER_NAME = 'SYS'"))
			run(engineAdmin, "ALTER USER SYS SET INITIAL SCHEMA SYS");
		for (String s : list(engineAdmin, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"
				+ " WHERE SCHEMA_NAME NOT IN ('SYS', 'INFORMATION_SCHEMA', 'SYSTEM_LOBS')"))
			addSchema(engineAdmin, s);
		if (setting(engineAdmin, "VERSION") == null)
			setVersion(engineAdmin, "6");
		commit(engineAdmin);
	}

	/** Makes the dictionary names resolve in the given schema (by synonyms to the SYS views). */
	public static void addSchema(Connection engineAdmin, String schema) throws SQLException {
		PreparedStatement ps = engineAdmin.prepareStatement("SELECT V.TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS V"
				+ " WHERE V.TABLE_SCHEMA = 'SYS' AND V.TABLE_NAME NOT LIKE 'STANDIN\\_%' ESCAPE '\\'"
				+ " AND V.TABLE_NAME NOT LIKE '\\_%' ESCAPE '\\' AND NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_SYNONYMS S"
				+ " WHERE S.SYNONYM_SCHEMA = ? AND S.SYNONYM_NAME = V.TABLE_NAME)");
		ps.setString(1, schema);
		List<String> names = new ArrayList<String>();
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			names.add(rs.getString(1));
		ps.close();
		for (String n : names)
			run(engineAdmin, "CREATE SYNONYM " + quote(schema) + "." + quote(n) + " FOR SYS." + quote(n));
	}

	/** Sets the product version the stand-in reports: "4", "4SP1", "5", "5SP1" or "6". */
	public static void setVersion(Connection engineAdmin, String version) throws SQLException {
		String v = version.trim().toUpperCase();
		boolean sp1 = v.endsWith("SP1");
		String major = sp1 ? v.substring(0, v.length() - 3) : v;
		String minor = sp1 ? "SP1" : "0";
		int majorNo = Integer.parseInt(major);
		String[][] rows;
		if (majorNo <= 4) {
			rows = new String[][] { { "TB_MAJOR", major }, { "TB_MINOR", minor }, { "TB_PROTOCOL_MAJOR", "2" },
					{ "TB_PROTOCOL_MINOR", sp1 ? "2" : "1" }, { "BUILD_NUMBER", sp1 ? "6418" : "5000" } };
		} else {
			String protoMinor = majorNo == 5 && !sp1 ? "4" : "5";
			String build = majorNo == 5 ? (sp1 ? "70154" : "65931") : "100000";
			rows = new String[][] { { "PRODUCT_MAJOR", major }, { "PRODUCT_MINOR", minor },
					{ "PROTOCOL_MAJOR", "2" }, { "PROTOCOL_MINOR", protoMinor }, { "BUILD_NUMBER", build } };
		}
		run(engineAdmin, "DELETE FROM SYS.STANDIN_VERSION");
		PreparedStatement ps = engineAdmin.prepareStatement("INSERT INTO SYS.STANDIN_VERSION (NAME, VALUE) VALUES (?, ?)");
		for (String[] r : rows) {
			ps.setString(1, r[0]);
			ps.setString(2, r[1]);
			ps.executeUpdate();
		}
		ps.close();
		putSetting(engineAdmin, "VERSION", v);
		commit(engineAdmin);
	}

	/** The product version last given to setVersion. */
	public static String getVersion(Connection engine) throws SQLException {
		return setting(engine, "VERSION");
	}

	// ------------------------------------------------------------------------------------------

	private static void installViews(Connection c) throws SQLException {
		for (String v : list(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = 'SYS'")) {
			try {
				run(c, "DROP VIEW SYS." + quote(v) + " CASCADE");
			} catch (SQLException e) {
				// dropped already with a view it depended on
			}
		}
		for (String sql : script("views.sql"))
			run(c, sql);
		List<String> views = list(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = 'SYS'");
		List<String> ownerCols = list(c, "SELECT TABLE_NAME || '.' || COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = 'SYS' AND TABLE_NAME LIKE 'ALL\\_%' ESCAPE '\\'");
		List<String> ddl = new ArrayList<String>();
		for (String v : views) {
			if (!v.startsWith("ALL_"))
				continue;
			String base = v.substring(4);
			if (!views.contains("DBA_" + base))
				ddl.add("CREATE VIEW SYS." + quote("DBA_" + base) + " AS SELECT * FROM SYS." + quote(v));
			String owner = null;
			for (String col : OWNER_COLUMNS) {
				if (ownerCols.contains(v + "." + col)) {
					owner = col;
					break;
				}
			}
			if (owner != null && !views.contains("USER_" + base))
				ddl.add("CREATE VIEW SYS." + quote("USER_" + base) + " AS SELECT * FROM SYS." + quote(v) + " WHERE "
						+ owner + " = CURRENT_USER");
		}
		if (!views.contains("USER_USERS"))
			ddl.add("CREATE VIEW SYS.USER_USERS AS SELECT * FROM SYS.DBA_USERS WHERE USERNAME = CURRENT_USER");
		for (String sql : ddl)
			run(c, sql);
		for (String v : list(c, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = 'SYS'"))
			run(c, "GRANT SELECT ON SYS." + quote(v) + " TO PUBLIC");
		putSetting(c, "DICTIONARY_VIEWS", VIEWS_LEVEL);
	}

	/** Records a user of the engine in the dictionary; SYS gets id 0. */
	static void addUser(Connection c, String user, String defaultTs, String tempTs) throws SQLException {
		PreparedStatement ps = c.prepareStatement("INSERT INTO SYS.STANDIN_USERS (USER_ID, USERNAME, DEFAULT_TABLESPACE,"
				+ " TEMPORARY_TABLESPACE, CREATED) VALUES (" + ("SYS".equals(user) ? "0" : "NEXT VALUE FOR SYS.STANDIN_ID_SEQ")
				+ ", ?, ?, ?, LOCALTIMESTAMP(0))");
		ps.setString(1, user);
		ps.setString(2, defaultTs);
		ps.setString(3, tempTs);
		ps.executeUpdate();
		ps.close();
	}

	static String setting(Connection c, String name) throws SQLException {
		PreparedStatement ps = c.prepareStatement("SELECT VALUE FROM SYS.STANDIN_SETTINGS WHERE NAME = ?");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		String v = rs.next() ? rs.getString(1) : null;
		ps.close();
		return v;
	}

	private static void putSetting(Connection c, String name, String value) throws SQLException {
		PreparedStatement ps = c.prepareStatement("MERGE INTO SYS.STANDIN_SETTINGS S USING (VALUES (?, ?)) AS N (NAME, VALUE)"
				+ " ON S.NAME = N.NAME WHEN MATCHED THEN UPDATE SET S.VALUE = N.VALUE"
				+ " WHEN NOT MATCHED THEN INSERT (NAME, VALUE) VALUES (N.NAME, N.VALUE)");
		ps.setString(1, name);
		ps.setString(2, value);
		ps.executeUpdate();
		ps.close();
	}

	private static boolean exists(Connection c, String sql) throws SQLException {
		Statement st = c.createStatement();
		try {
			return st.executeQuery(sql).next();
		} finally {
			st.close();
		}
	}

	static List<String> list(Connection c, String sql) throws SQLException {
		List<String> out = new ArrayList<String>();
		Statement st = c.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			while (rs.next())
				out.add(rs.getString(1));
		} finally {
			st.close();
		}
		return out;
	}

	private static void run(Connection c, String sql) throws SQLException {
		Statement st = c.createStatement();
		try {
			st.execute(sql);
		} finally {
			st.close();
		}
	}

	private static void commit(Connection c) throws SQLException {
		if (!c.getAutoCommit())
			c.commit();
	}

	static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** The statements of a script resource, split at lines holding only "/". */
	private static List<String> script(String resource) throws SQLException {
		InputStream in = Dictionary.class.getResourceAsStream(resource);
		if (in == null)
			throw new SQLException("dictionary script missing: " + resource);
		String text;
		try {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
		} catch (IOException e) {
			throw new SQLException(e);
		}
		List<String> out = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\r?\n")) {
			if (line.trim().equals("/")) {
				if (sb.toString().trim().length() > 0)
					out.add(sb.toString());
				sb.setLength(0);
			} else if (!line.trim().startsWith("--")) {
				sb.append(line).append('\n');
			}
		}
		if (sb.toString().trim().length() > 0)
			out.add(sb.toString());
		return out;
	}
}
