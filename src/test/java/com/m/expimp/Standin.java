package com.m.expimp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.m.expimp.common.ConnManager;
import com.m.standin.StandinServer;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A stand-in database server started in-process on a free port, with plain SQL run through the
 * programs' own connection manager, and the two programs run against it as a user runs them.
 */
public class Standin implements AutoCloseable {
	public final String sid;
	public final int port;
	private final StandinServer server;

	public Standin(File dir, String sid, String version) throws Exception {
		// Port 0 picks a free port. The socket closes before the server binds the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		this.sid = sid;
		// Each sid gets its own db-<sid> directory, so several servers can share dir.
		server = StandinServer.start(port, sid, new File(dir, "db-" + sid).getPath(), version);
	}

	public Standin(File dir, String sid) throws Exception {
		// Version 6 by default.
		this(dir, sid, "6");
	}

	/** Runs each statement as SYS. */
	public void sql(String... statements) throws Exception {
		// A fresh SYS connection per call, closed in finally even when a statement fails.
		ConnManager cm = connect();
		try (Statement st = cm.getMainConn().createStatement()) {
			for (String s : statements) {
				// Statements run in order; the first failure stops the rest.
				st.execute(s);
			}
		} finally {
			cm.close();
		}
	}

	/** The rows of a query as SYS, each row its columns joined with '|', NULL as "null". */
	public List<String> rows(String query) throws Exception {
		ConnManager cm = connect();
		List<String> rows = new ArrayList<>();
		try (Statement st = cm.getMainConn().createStatement(); ResultSet rs = st.executeQuery(query)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Columns are 1-based; none gets a leading separator.
					sb.append(i > 1 ? "|" : "").append(value(rs.getObject(i)));
				}
				rows.add(sb.toString());
			}
		} finally {
			cm.close();
		}
		return rows;
	}

	/** A new database with users U1 and U2. */
	public static Standin withUsers(File dir, String sid) throws Exception {
		Standin db = new Standin(dir, sid);
		db.makeUsers();
		return db;
	}

	/** Users U1 and U2, the owners of the jobs' data. */
	public void makeUsers() throws Exception {
		sql("CREATE USER u1 IDENTIFIED BY p1", "CREATE USER u2 IDENTIFIED BY p2");
	}

	/** Each query gives the same rows on other as here. */
	public void assertSameRows(Standin other, String... queries) throws Exception {
		for (String q : queries) {
			// The message names both sids and the query, to show which comparison differed.
			assertEquals(rows(q), other.rows(q), sid + "/" + other.sid + ": " + q);
		}
	}

	/** LOBs as their length and a hash of their content. */
	private static String value(Object o) throws Exception {
		if (o instanceof Blob) {
			Blob b = (Blob) o;
			// LOB positions are 1-based. A hash keeps row strings short for 200 KB values; equal
			// content gives equal strings.
			return "blob" + b.length() + ":" + Arrays.hashCode(b.getBytes(1, (int) b.length()));
		}
		if (o instanceof Clob) {
			Clob c = (Clob) o;
			return "clob" + c.length() + ":" + c.getSubString(1, (int) c.length()).hashCode();
		}
		// Arrays.toString compares byte[] by content rather than identity. String.valueOf turns
		// NULL into "null".
		return o instanceof byte[] ? Arrays.toString((byte[]) o) : String.valueOf(o);
	}

	public ConnManager connect() throws Exception {
		// SYS with one thread and an empty character set.
		ConnManager cm = new ConnManager("SYS", "sys", "127.0.0.1", Integer.toString(port), sid, 1, "", "tbexport");
		cm.dbConnect();
		return cm;
	}

	/** Runs the exporter in dir as SYS with the given parameters. */
	public Cli exp(File dir, String... args) throws Exception {
		return run(dir, null, "com.m.expimp.exporter.ExportMain", args);
	}

	/** Runs the importer in dir as SYS with the given parameters. */
	public Cli imp(File dir, String... args) throws Exception {
		return run(dir, null, "com.m.expimp.importer.ImportMain", args);
	}

	public Cli run(File dir, Map<String, String> env, String mainClass, String... args) throws Exception {
		// Login and address first, then the caller's arguments.
		List<String> all = new ArrayList<>(Arrays.asList("USERNAME=sys", "PASSWORD=sys", "IP=127.0.0.1",
				"PORT=" + port, "SID=" + sid));
		all.addAll(Arrays.asList(args));
		return Cli.run(dir, env, mainClass, all.toArray(new String[0]));
	}

	/**
	 * Two users with the data the export and import jobs are checked on: every column type the
	 * stand-in takes, NULLs and empty values, LOBs and LONG data above the stream threshold, keys,
	 * a check, a foreign key across the users, an index, a sequence, a view, a synonym, comments
	 * and grants.
	 */
	public void makeData() throws Exception {
		makeUsers();
		// Row 3 holds blanks and empty strings; row 2 holds NULLs.
		sql("CREATE TABLE u1.dept (id NUMBER(4) PRIMARY KEY, name VARCHAR2(30) NOT NULL UNIQUE, "
						+ "nname NVARCHAR2(20), code CHAR(3), ncode NCHAR(2), CONSTRAINT ck_dept CHECK (id > 0))",
				"CREATE TABLE u2.emp (id NUMBER(6) PRIMARY KEY, dept_id NUMBER(4) REFERENCES u1.dept(id), "
						+ "hired DATE, ts TIMESTAMP, amt NUMBER(10,2), rate FLOAT, raw1 RAW(16), "
						+ "pic BLOB, notes CLOB, nnotes NCLOB)",
				"CREATE TABLE u2.hist (id NUMBER(6), text LONG)",
				"CREATE INDEX u2.emp_dept ON u2.emp(dept_id)",
				"CREATE SEQUENCE u1.seq1 START WITH 5 INCREMENT BY 2",
				"CREATE VIEW u1.v_dept AS SELECT id, name FROM u1.dept",
				"CREATE SYNONYM u2.emp_syn FOR u2.emp",
				"COMMENT ON TABLE u1.dept IS 'departments'",
				"COMMENT ON COLUMN u1.dept.name IS 'dept name'",
				"GRANT SELECT ON u1.dept TO u2",
				"INSERT INTO u1.dept VALUES (1, 'Sales', N'\uD310\uB9E4', 'S01', N'\uAC00')",
				"INSERT INTO u1.dept VALUES (2, 'R&D', NULL, NULL, NULL)",
				"INSERT INTO u1.dept VALUES (3, ' ', N' ', '', N'')");
		// The large LOB values are bound through a PreparedStatement, not written as literals.
		ConnManager cm = connect();
		try (java.sql.PreparedStatement ps = cm.getMainConn().prepareStatement(
				"INSERT INTO u2.emp VALUES (?, ?, DATE '2020-01-02', TIMESTAMP '2021-03-04 05:06:07.123', 12.5, 0.25, "
						+ "HEXTORAW('0A0B'), ?, ?, ?)")) {
			ps.setInt(1, 10);
			ps.setInt(2, 1);
			// Row 10 carries data above the stream threshold; row 11 carries small values.
			ps.setBytes(3, bigBytes());
			ps.setString(4, bigText('c'));
			ps.setString(5, bigText('\uAC00'));
			ps.executeUpdate();
			ps.setInt(1, 11);
			ps.setInt(2, 2);
			ps.setBytes(3, new byte[] { 1, 2, 3 });
			ps.setString(4, "short");
			ps.setString(5, "\uB178\uD2B8");
			ps.executeUpdate();
		} finally {
			cm.close();
		}
		// Row 12 sets only id, so every other column is NULL.
		sql("INSERT INTO u2.emp (id) VALUES (12)",
				"INSERT INTO u2.hist VALUES (1, 'short long')", "INSERT INTO u2.hist VALUES (2, NULL)");
		cm = connect();
		try (java.sql.PreparedStatement ps = cm.getMainConn().prepareStatement("INSERT INTO u2.hist VALUES (3, ?)")) {
			// A LONG value above the threshold, next to a short one and a NULL.
			ps.setString(1, bigText('l'));
			ps.executeUpdate();
		} finally {
			cm.close();
		}
	}

	/** 200 KB, above the stream threshold. */
	public static byte[] bigBytes() {
		// 200 * 1024 = 204800 bytes. The i / 7 term keeps the pattern from repeating every 256
		// bytes.
		byte[] b = new byte[200 * 1024];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i * 31 + i / 7);
		}
		return b;
	}

	/** 100 K characters, above the stream threshold. */
	public static String bigText(char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 100 * 1024; i++) {
			// 102400 chars. Every 97th, from index 0, is a newline; the rest cycle through c..c+4,
			// e.g. 'c' gives c, d, e, f, g.
			sb.append(i % 97 == 0 ? '\n' : (char) (c + i % 5));
		}
		return sb.toString();
	}

	@Override
	public void close() {
		// Stops the in-process server; try-with-resources calls this.
		server.stop();
	}
}
