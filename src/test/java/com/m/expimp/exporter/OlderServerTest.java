package com.m.expimp.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * USER mode on the older servers: the exporter takes the classes of the server's version, and the
 * dump imports back to the same objects and rows. A "4" server is refused as an import target
 * (the tb4sp1 metadata takes 4SP1 only), so that dump goes into a version 6 server.
 */
public class OlderServerTest {
	/**
	 * Each test gets a fresh directory, so the tbExport.log read below is written by this test's
	 * export only.
	 */
	@TempDir
	File dir;

	private static final String[] CHECKS = {
			"select * from u1.dept order by id",
			"select id, dept_id, hired, ts, amt, rate, raw1, pic, notes, nnotes from u2.emp order by id",
			"select id, text from u2.hist order by id",
			"select owner, table_name, constraint_type, search_condition from all_constraints where owner in ('U1','U2') and constraint_type <> 'C' order by 1, 2, 3",
			"select owner, index_name, uniqueness from all_indexes where owner in ('U1','U2') and index_name not like 'SYS%' order by 1, 2",
			"select sequence_owner, sequence_name, increment_by from all_sequences where sequence_owner = 'U1'",
			"select owner, view_name from all_views where owner = 'U1'",
			"select owner, synonym_name, table_owner, table_name from all_synonyms where owner = 'U2'",
			"select owner, table_name, column_name, comments from all_col_comments where owner = 'U1' and comments is not null",
			"select owner, table_name, comments from all_tab_comments where owner = 'U1' and comments is not null",
			"select grantee, owner, table_name, privilege from dba_tbl_privs where owner = 'U1'" };

	/** The exporter's classes are those of pkg and none of next, the package of the next version. */
	@ParameterizedTest
	@CsvSource({ "4, 6, v4, v4sp1", "4SP1, 4SP1, v4sp1, v5", "5, 5, v5, v5sp1", "5SP1, 5SP1, v5sp1, v6" })
	public void userExportImportsBack(String version, String target, String pkg, String next) throws Exception {
		// In the first CSV row the target is 6, not 4, because a version 4 server is refused as an
		// import target.
		try (Standin src = new Standin(dir, "SRC", version); Standin dst = new Standin(dir, "DST", target)) {
			src.makeData();
			src.sql("COMMENT ON TABLE u1.v_dept IS 'dept view'");
			// LOGLVL=DEBUG puts the exporter's class names into tbExport.log, which the next check
			// depends on.
			Cli exp = src.exp(dir, "USER=u1,u2", "FILE=u.dat", "LOGLVL=DEBUG");
			assertEquals(0, exp.exitCode, exp.out);
			String log = new String(Files.readAllBytes(new File(dir, "tbExport.log").toPath()), "UTF-8");
			// The check runs both ways: the classes of the server's package must appear, and those
			// of the next version's package must not.
			assertTrue(log.contains(".exporter." + pkg + ".") && !log.contains(".exporter." + next + "."), version);
			dst.makeUsers();
			Cli imp = dst.imp(dir, "USER=u1,u2", "FILE=u.dat");
			assertEquals(0, imp.exitCode, imp.out);
			src.assertSameRows(dst, CHECKS);
			// This export makes no rows and prints the DDL. The index keeps its name EMP_DEPT but
			// is created on the remapped table EMP2.
			Cli tab = Cli.ok(src.exp(dir, "TABLE=u2.emp", "FILE=t.dat", "REMAP_TABLE=emp:emp2", "ROWS=N", "SCRIPT=Y"));
			assertTrue(tab.out.contains("CREATE INDEX \"EMP_DEPT\" ON \"EMP2\" (\"DEPT_ID\" ASC)"), tab.out);
		}
	}

	/**
	 * A legacy server (SERVER_VER=3): in the exported DDL each of two partitioned tables keeps its
	 * own partitions, a long program's lines keep their order, and column grants on one table to
	 * two users and a role keep each its own column.
	 */
	@Test
	public void legacyServerKeepsPartitionsAndProgramLines() throws Exception {
		try (Standin src = Standin.withUsers(dir, "SRC")) {
			src.sql("CREATE TABLE u1.a_pt (id NUMBER(5)) PARTITION BY RANGE (id) "
							+ "(PARTITION p1 VALUES LESS THAN (100), PARTITION p2 VALUES LESS THAN (MAXVALUE))",
					"CREATE TABLE u1.c_pt (id NUMBER(5)) PARTITION BY RANGE (id) "
							+ "(PARTITION q1 VALUES LESS THAN (50), PARTITION q2 VALUES LESS THAN (MAXVALUE))",
					longProgram(), "CREATE USER u3 IDENTIFIED BY p3", "CREATE TABLE u3.g (a NUMBER(1), b NUMBER(1))",
					"GRANT UPDATE (a) ON u3.g TO u1", "GRANT UPDATE (b) ON u3.g TO u2",
					"CREATE ROLE r1", "GRANT UPDATE (a) ON u3.g TO r1");
			// SERVER_VER=3 takes the legacy path on a server made without a version.
			Cli exp = Cli.ok(src.exp(dir, "USER=u1,u2", "FILE=u.dat", "SERVER_VER=3", "SCRIPT=Y"));
			assertLinesInOrder(exp.out);
			// Only the last partition of each table is looked for, P2 of A_PT and Q2 of C_PT, so
			// neither table's partitions may be lost.
			assertTrue(exp.out.contains("PARTITION \"P2\"") && exp.out.contains("PARTITION \"Q2\""), exp.out);
			assertTrue(exp.out.contains("GRANT UPDATE (\"A\") ON \"U3\".\"G\" TO \"U1\"")
					&& exp.out.contains("GRANT UPDATE (\"B\") ON \"U3\".\"G\" TO \"U2\"")
					&& exp.out.contains("GRANT UPDATE (\"A\") ON \"U3\".\"G\" TO \"R1\""), exp.out);
		}
	}

	/** A 4SP1 server: a materialized view imports back, and a long program's lines keep their order. */
	@Test
	public void materializedViewAndProgramLinesOn4SP1() throws Exception {
		try (Standin src = new Standin(dir, "SRC", "4SP1"); Standin dst = Standin.withUsers(dir, "DST")) {
			src.makeUsers();
			src.sql("CREATE TABLE u1.t (id NUMBER(5))", "CREATE MATERIALIZED VIEW u1.mv AS SELECT id FROM u1.t", longProgram());
			Cli exp = Cli.ok(src.exp(dir, "USER=u1", "FILE=u.dat", "SCRIPT=Y"));
			assertLinesInOrder(exp.out);
			Cli.ok(dst.imp(dir, "USER=u1", "FILE=u.dat"));
			src.assertSameRows(dst, "select owner, mview_name from all_mviews", "select distinct owner, name from all_source");
		}
	}

	/** A procedure of 40 lines, more than the engine sorts as they come. */
	private static String longProgram() {
		// The procedure has 40 body lines, r1 to r40, each quoted so it can be found alone.
		StringBuilder sb = new StringBuilder("CREATE PROCEDURE u1.lines IS\nBEGIN\n");
		for (int i = 1; i <= 40; i++) {
			sb.append("  DBMS_OUTPUT.PUT_LINE('r").append(i).append("');\n");
		}
		return sb.append("END;").toString();
	}

	private static void assertLinesInOrder(String out) {
		int at = -1;
		for (int i = 1; i <= 40; i++) {
			// The closing quote keeps 'r1' from matching 'r10' to 'r19'. Each search starts past
			// the previous hit, so a line printed too early gives -1 and fails.
			int next = out.indexOf("'r" + i + "'", at + 1);
			assertTrue(next > at, "line " + i + " out of order:\n" + out);
			at = next;
		}
	}
}
