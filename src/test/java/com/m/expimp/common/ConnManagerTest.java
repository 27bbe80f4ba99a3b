/*
 * Starts one Standin server for the whole class on a free port and creates user U1 as SYS. Both
 * tests share the server through static fields. One test checks the connections ConnManager opens
 * and how Utils.getRealServerVer follows the version set in the dictionary. The other reads each
 * column of SRC as raw bytes over a table connection, binds them into DST, and uses EXCEPT to
 * check that no row differs.
 */
package com.m.expimp.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.MInternalPreparedStatement;
import com.m.internal.jdbc.MInternalResultSet;
import com.m.internal.jdbc.MInternalTypes;
import com.m.standin.Dictionary;
import com.m.standin.StandinServer;

import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConnManager against the stand-in server started in-process: the server version the programs
 * derive from the connection (Utils.getRealServerVer), and column values read as raw bytes, as
 * the exporter writes them, then bound back with the type codes the importer binds them with.
 */
public class ConnManagerTest {

	@TempDir
	static Path dir;

	private static StandinServer server;
	private static int port;

	/**
	 * Each call opens new connections with dbConnect, and the caller must close the manager.
	 * threadCnt sets how many table connections are opened, and charSet sets the client character
	 * set; an empty value leaves the default.
	 */
	private static ConnManager connect(String user, String password, int threadCnt, String charSet) throws Exception {
		ConnManager cm = new ConnManager(user, password, "127.0.0.1", Integer.toString(port), "TEST", threadCnt, charSet,
				"tbexport");
		cm.dbConnect();
		return cm;
	}

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed so that the server can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = StandinServer.start(port, "TEST", dir.resolve("db").toString(), "6");
		ConnManager sys = connect("sys", "sys", 1, "");
		sys.getMainConn().createStatement().executeUpdate("CREATE USER u1 IDENTIFIED BY p1");
		sys.close();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	public void serverVersionPicksTheClasses() throws Exception {
		ConnManager cm = connect("u1", "p1", 2, "");
		ConnManager sys = connect("sys", "sys", 1, "");
		// The engine connection of the SYS session lets Dictionary.setVersion change the version
		// the server reports.
		Connection admin = ((MInternalConnection) sys.getMainConn()).getEngine();
		try {
			assertEquals(2, cm.getThreadCnt());
			assertEquals(2, cm.getTableConn().length);
			assertFalse(cm.getTableConn()[1].getAutoCommit());
			// At version 6 the expected result is 8, the value passed in. The versions 4, 4SP1, 5
			// and 5SP1 must give 4 through 7 in that order, so i = 2 ("5") expects 6.
			assertEquals(8, Utils.getRealServerVer(cm.getMainConn(), 8));
			String[] versions = { "4", "4SP1", "5", "5SP1" };
			for (int i = 0; i < versions.length; i++) {
				Dictionary.setVersion(admin, versions[i]);
				assertEquals(4 + i, Utils.getRealServerVer(cm.getMainConn(), 8), versions[i]);
			}
		} finally {
			// The version is reset in finally because the server is shared, and the other test
			// needs version 6.
			Dictionary.setVersion(admin, "6");
			sys.close();
			cm.close();
		}
	}

	@Test
	public void rawBytesGoBackAsTheImporterBindsThem() throws Exception {
		// With MSWIN949 as the client set, VARCHAR2 bytes come back as x-windows-949 and NVARCHAR2
		// bytes as UTF-16BE, as checked for columns 2 and 3.
		ConnManager cm = connect("u1", "p1", 1, "MSWIN949");
		try {
			Statement st = cm.getMainConn().createStatement();
			String columns = " (N NUMBER(10,2), V VARCHAR2(20), NV NVARCHAR2(20), D DATE, TS TIMESTAMP, R RAW(8),"
					+ " F BINARY_FLOAT, TZ TIMESTAMP WITH TIME ZONE)";
			st.executeUpdate("CREATE TABLE SRC" + columns);
			st.executeUpdate("CREATE TABLE DST" + columns);
			st.executeUpdate("INSERT INTO SRC VALUES (12.5, '한글 text', 'ñ 日本', TO_DATE('2024-02-29 13:14:15', 'YYYY-MM-DD HH24:MI:SS'),"
					+ " TIMESTAMP '2023-12-31 23:59:58.123456', HEXTORAW('00FF10'), 1.5, TIMESTAMP '2024-01-02 03:04:05.5+09:00')");
			// The second row fills only N, so its other seven columns read back with length 0 and
			// are bound as NULL.
			st.executeUpdate("INSERT INTO SRC (N) VALUES (-1)");

			ResultSet types = st.executeQuery("SELECT DATA_TYPE FROM USER_TAB_COLUMNS WHERE TABLE_NAME = 'SRC' ORDER BY COLUMN_ID");
			// One type code per column in COLUMN_ID order, so that index j - 1 matches bind
			// position j.
			int[] codes = new int[8];
			for (int i = 0; types.next(); i++)
				codes[i] = MInternalTypes.getTypeCode(types.getString(1));

			Connection tc = cm.getTableConn()[0];
			ResultSet rs = tc.createStatement().executeQuery("SELECT * FROM SRC ORDER BY N");
			MInternalPreparedStatement ps = (MInternalPreparedStatement) tc.prepareStatement(
					"INSERT INTO DST VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			byte[] buf = new byte[65532];
			while (rs.next()) {
				for (int j = 1; j <= 8; j++) {
					int len = ((MInternalResultSet) rs).getBytes(j, buf);
					// A length of 0 is taken as NULL. Because buf is reused for every column, each
					// value is copied into its own array of len bytes.
					byte[] raw = len == 0 ? null : Arrays.copyOf(buf, len);
					if (raw != null && j == 2)
						assertArrayEquals("한글 text".getBytes(Charset.forName("x-windows-949")), raw);
					if (raw != null && j == 3)
						assertArrayEquals("ñ 日本".getBytes(StandardCharsets.UTF_16BE), raw);
					// export codes 23, 24, 87 and 88 are bound as 21..24 (ImportRows3.loopWhileColumn)
					int c = codes[j - 1];
					// For example, a column with code 87 is bound as 23; codes other than 23, 24,
					// 87 and 88 are bound unchanged.
					int bind = c == 23 ? 21 : c == 24 ? 22 : c == 87 ? 23 : c == 88 ? 24 : c;
					ps.setBytes(j, bind, raw);
				}
				ps.addBatch();
			}
			assertEquals(2, ps.executeBatch().length);
			tc.commit();

			// EXCEPT keeps only SRC rows that have no equal row in DST, so a count of 0 means both
			// rows were copied unchanged.
			ResultSet diff = st.executeQuery("SELECT COUNT(*) FROM (SELECT * FROM SRC EXCEPT SELECT * FROM DST) X");
			diff.next();
			assertEquals(0, diff.getInt(1));
		} finally {
			cm.close();
		}
	}
}
