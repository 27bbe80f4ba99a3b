package com.m.expimp.importer;

import static com.m.expimp.Cli.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import options on a USER export of the shared data, imported into new databases. */
public class ImportOptionsTest {
	/**
	 * Static and shared by every test: u.dat is written once in export(), and each test imports it
	 * into a database with its own name (DN, DI, DPL, DFY and so on) so their files do not collide
	 * here.
	 */
	@TempDir
	static File dir;

	private static Standin src;

	private static final String TABLES = "select owner, table_name from all_tables where owner in ('U1','U2') order by 1, 2";
	private static final String CONSTRAINTS = "select owner, table_name, constraint_type from all_constraints"
			+ " where owner in ('U1','U2') and constraint_type <> 'C' order by 1, 2, 3";
	private static final String INDEXES = "select owner, index_name from all_indexes where owner in ('U1','U2')"
			+ " and index_name not like 'SYS%'";
	private static final String GRANTS = "select grantee, table_name, privilege from dba_tbl_privs where owner = 'U1'";
	/**
	 * DATA[0] must stay the dept query, because the IGNORE tests compare that table alone.
	 */
	private static final String[] DATA = { "select * from u1.dept order by id",
			"select id, dept_id, hired, ts, amt, rate, raw1, pic, notes, nnotes from u2.emp order by id",
			"select id, text from u2.hist order by id", CONSTRAINTS, INDEXES };

	@BeforeAll
	static void export() throws Exception {
		src = new Standin(dir, "SRC");
		src.makeData();
		// The link's password p2 goes into the dump, and the IGNORE test checks that the import
		// log shows it only as ****.
		src.sql("CREATE DATABASE LINK ulink CONNECT TO u2 IDENTIFIED BY 'p2' USING 'remote2' DBLINK_OWNER IS u1");
		ok(src.exp(dir, "USER=u1,u2", "FILE=u.dat"));
	}

	@AfterAll
	static void stop() {
		src.close();
	}

	private static void sameData(Standin dst) throws Exception {
		src.assertSameRows(dst, DATA);
	}

	@Test
	public void objectOptionsSkipRowsIndexesConstraintsAndGrants() throws Exception {
		try (Standin dst = Standin.withUsers(dir, "DN")) {
			Cli imp = ok(dst.imp(dir, "USER=u1,u2", "FILE=u.dat", "ROWS=N", "INDEX=N", "CONSTRAINT=N", "GRANT=N"));
			assertEquals(src.rows(TABLES), dst.rows(TABLES));
			assertEquals(Arrays.asList("0|0|0"), dst.rows("select (select count(*) from u1.dept),"
					+ " (select count(*) from u2.emp), (select count(*) from u2.hist) from dual"));
			assertEquals(Collections.emptyList(), dst.rows(CONSTRAINTS));
			assertEquals(Collections.emptyList(), dst.rows(INDEXES));
			assertEquals(Collections.emptyList(), dst.rows(GRANTS));
			// With INDEX=N, the index thread must not report being resumed.
			assertFalse(imp.out.contains("IndexThread run() resumed"), imp.out);
		}
	}

	@Test
	public void ignoreLoadsRowsIntoExistingTablesOtherwiseReportsThem() throws Exception {
		try (Standin dst = Standin.withUsers(dir, "DI")) {
			// The existing dept and link make the first import's CREATE statements fail with
			// -7097. Without IGNORE, the table that could not be made gets no rows.
			dst.sql("CREATE TABLE u1.dept (id NUMBER(4) PRIMARY KEY, name VARCHAR2(30), nname NVARCHAR2(20), code CHAR(3), ncode NCHAR(2))",
					"CREATE DATABASE LINK ulink CONNECT TO u2 IDENTIFIED BY 'x' USING 'remote2' DBLINK_OWNER IS u1");
			Cli imp = ok(dst.imp(dir, "USER=u1", "FILE=u.dat"));
			assertTrue(imp.out.contains("error -7097: ") && imp.out.contains(":\nCREATE TABLE \"DEPT\""), imp.out);
			// the link is reported without its password
			assertTrue(imp.out.contains("IDENTIFIED BY '****' USING 'remote2'") && !imp.out.contains("'p2'"), imp.out);
			assertEquals(Arrays.asList("0"), dst.rows("select count(*) from u1.dept"));
			// the first run made the other objects: with IGNORE nothing is reported
			imp = ok(dst.imp(dir, "USER=u1", "FILE=u.dat", "IGNORE=Y"));
			// The second run, with IGNORE=Y, loads dept into the table made beforehand and reports
			// no failure.
			assertFalse(imp.out.contains("[FAILED]"), imp.out);
			assertEquals(src.rows(DATA[0]), dst.rows(DATA[0]));
			// the rows are there now: each is refused by the key, and every loader reports it
			imp = ok(dst.imp(dir, "USER=u1", "FILE=u.dat", "IGNORE=Y"));
			// Duplicate keys end the import with errors, not with a Java exception, and leave the
			// rows as they were.
			assertTrue(imp.out.contains("unique constraint") && imp.out.contains("Import completed with errors"), imp.out);
			assertFalse(imp.out.contains("Exception"), imp.out);
			assertEquals(src.rows(DATA[0]), dst.rows(DATA[0]));
			// with only the first row there, both loaders still load the rows after it
			for (String dpl : new String[] { "DPL=N", "DPL=Y" }) {
				// Row 1 stays, so the first row each loader sends is refused. Rows 2 on must still
				// load.
				dst.sql("DELETE FROM u1.dept WHERE id > 1");
				ok(dst.imp(dir, "USER=u1", "FILE=u.dat", "IGNORE=Y", dpl));
				assertEquals(src.rows(DATA[0]), dst.rows(DATA[0]), dpl);
			}
		}
	}

	/**
	 * Both direct-path loaders (the log names the loader), with indexes and constraints made by the
	 * index thread. With GRANT=N and SYNONYM=N the foreign key is the last DDL it is handed.
	 */
	@Test
	public void directPathAndParallelDirectPathWithCommit() throws Exception {
		for (String dpl : new String[] { "DPL=Y", "P_DPL=Y" }) {
			// The option name without '=' and '_' names both the log folder and the database:
			// P_DPL=Y gives PDPL.
			String name = dpl.substring(0, dpl.indexOf('=')).replace("_", "");
			File logDir = new File(dir, name);
			logDir.mkdir();
			try (Standin dst = Standin.withUsers(dir, name)) {
				Cli imp = ok(dst.imp(dir, "USER=u1,u2", "FILE=u.dat", dpl, "COMMIT=Y", "GRANT=N", "SYNONYM=N",
						"LOGDIR=" + logDir.getPath()));
				sameData(dst);
				String log = new String(Files.readAllBytes(new File(logDir, "tbImport.log").toPath()), StandardCharsets.UTF_8);
				assertTrue(log.contains("ImportRows3DPL"), log);
				assertTrue(imp.out.contains("Begin of IndexThread::0"), imp.out);
				assertTrue(imp.out.contains("m_strIndexDdl = CREATE INDEX \"EMP_DEPT\""), imp.out);
				assertTrue(imp.out.contains("m_strIndexDdl = ALTER TABLE \"EMP\" ADD FOREIGN KEY"), imp.out);
				assertTrue(imp.out.contains("Import completed successfully"), imp.out);
			}
		}
	}

	/** In both loaders a value the existing table refuses fails its row only: the next row loads as exported. */
	@Test
	public void bothLoadersRefuseOnlyTheRowWhoseValueDoesNotFit() throws Exception {
		for (String dpl : new String[] { "DPL=Y", "DPL=N" }) {
			// charAt(4) is the Y or N after "DPL=", so the databases are DFY and DFN.
			try (Standin dst = Standin.withUsers(dir, "DF" + dpl.charAt(4))) {
				// Here code is NUMBER(3), so a dept code that does not cast to a number fails its
				// row. Among ids 1 and 2, only the source's row 2 may arrive.
				dst.sql("CREATE TABLE u1.dept (id NUMBER(4), name VARCHAR2(30), nname NVARCHAR2(20), code NUMBER(3), ncode NCHAR(2))");
				Cli imp = ok(dst.imp(dir, "USER=u1", "FILE=u.dat", dpl, "IGNORE=Y"));
				assertTrue(imp.out.contains("invalid character value for cast"), imp.out);
				assertEquals(src.rows("select id, name, nname from u1.dept where id = 2"),
						dst.rows("select id, name, nname from u1.dept where id < 3"), dpl);
			}
		}
	}

	/**
	 * Without COMMIT the direct-path load is saved also when its last row filled the bind buffer;
	 * each partition's CLOBs are read from that partition's files, and the rows replayed after a
	 * refused one from the save point, each once, also when the last batch is refused.
	 */
	@Test
	public void directPathLoadsWholeClobTables() throws Exception {
		try (Standin db = Standin.withUsers(dir, "DB")) {
			// big and big3 hold 320000-char CLOBs, pt has one row in each partition, and big3 and
			// k get rows that the tables remade below will refuse.
			db.sql("CREATE TABLE u1.big (id NUMBER(4), c CLOB)", "INSERT INTO u1.big VALUES (1, REPEAT('a', 320000))",
					"INSERT INTO u1.big VALUES (2, REPEAT('b', 320000))", "CREATE TABLE u1.pt (id NUMBER(4), c CLOB)"
							+ " PARTITION BY RANGE (id) (PARTITION p1 VALUES LESS THAN (10), PARTITION p2 VALUES LESS THAN (MAXVALUE))",
					"INSERT INTO u1.pt VALUES (1, 'one')", "INSERT INTO u1.pt VALUES (11, 'eleven')",
					"CREATE TABLE u1.big3 AS SELECT * FROM u1.big", "INSERT INTO u1.big3 VALUES (3, REPEAT('c', 320000))",
					"CREATE TABLE u1.k (id NUMBER(4))", "INSERT INTO u1.k VALUES (1)", "INSERT INTO u1.k VALUES (2)",
					"INSERT INTO u1.k VALUES (3)");
			ok(db.exp(dir, "USER=u1", "FILE=big.dat"));
			// u1 is remade after the export. big3 keeps row 2 as 'old' under a primary key, and k
			// refuses id 3. So the import refuses big3's row 2 and k's row 3, and must load the
			// rest.
			db.sql("DROP USER u1 CASCADE", "CREATE USER u1 IDENTIFIED BY p1",
					"CREATE TABLE u1.big3 (id NUMBER(4) PRIMARY KEY, c CLOB)", "INSERT INTO u1.big3 VALUES (2, 'old')",
					"CREATE TABLE u1.k (id NUMBER(4) CHECK (id < 3))");
			ok(db.imp(dir, "USER=u1", "FILE=big.dat", "DPL=Y", "IGNORE=Y"));
			assertEquals(Arrays.asList("1|320000", "2|320000"), db.rows("select id, length(c) from u1.big order by id"));
			assertEquals(Arrays.asList("1|3", "11|6"), db.rows("select id, length(c) from u1.pt order by id"));
			// First and last char of c: "aa" for 320000 a's, "od" for the kept 'old'.
			assertEquals(Arrays.asList("1|aa", "2|od", "3|cc"),
					db.rows("select id, cast(substr(c, 1, 1) || substr(c, length(c), 1) as varchar(2)) from u1.big3 order by id"));
			assertEquals(Arrays.asList("1", "2"), db.rows("select id from u1.k order by id"));
		}
	}

	@Test
	public void scriptWritesTheDdlAndStillRunsItOnOneThread() throws Exception {
		try (Standin dst = Standin.withUsers(dir, "DS")) {
			// The script is expected in s.sql, named after LOG=s.log.
			Cli imp = ok(dst.imp(dir, "USER=u1,u2", "FILE=u.dat", "SCRIPT=Y", "THREAD_CNT=1", "LOG=s.log"));
			String script = new String(Files.readAllBytes(new File(dir, "s.sql").toPath()), StandardCharsets.UTF_8);
			assertTrue(script.contains("CREATE TABLE \"DEPT\""), script);
			assertTrue(script.contains("CREATE INDEX \"EMP_DEPT\""), script);
			assertTrue(script.contains("GRANT SELECT ON \"U1\".\"DEPT\" TO \"U2\"\n/"), script);
			sameData(dst);
			assertEquals(src.rows(GRANTS), dst.rows(GRANTS));
			// every table is loaded by the one row thread
			assertTrue(imp.out.contains("[0] U2.HIST"), imp.out);
			// No row thread numbered 1 to 9 may load a U1 or U2 table.
			assertFalse(Pattern.compile("\\[[1-9]\\] U[12]\\.").matcher(imp.out).find(), imp.out);
		}
	}

	/** A ZIP that the user made of the dump's folder, with the folder's own entry, imports too. */
	@Test
	public void zipWithADirectoryEntry() throws Exception {
		ok(src.exp(dir, "USER=u1,u2", "NO_PACK_DIR=zd"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "zd.zip")))) {
			// The folder's own entry goes in first, ahead of its files.
			zip.putNextEntry(new ZipEntry("zd/"));
			for (File f : new File(dir, "zd").listFiles()) {
				zip.putNextEntry(new ZipEntry("zd/" + f.getName()));
				Files.copy(f.toPath(), zip);
			}
		}
		try (Standin dst = Standin.withUsers(dir, "DZ")) {
			ok(dst.imp(dir, "USER=u1,u2", "FILE=zd.zip", "PACK_TYPE=ZIP"));
			sameData(dst);
		}
	}

	@Test
	public void nationalCharsetDecodesTheNcharData() throws Exception {
		try (Standin dst = Standin.withUsers(dir, "DC")) {
			Cli imp = ok(dst.imp(dir, "USER=u1", "FILE=u.dat", "NATIONAL_CHARSET=UTF-16LE"));
			assertTrue(imp.out.contains("Export national character set: UTF-16LE"), imp.out);
			// the UTF-16BE bytes of U+D310 U+B9E4 read little-endian
			assertEquals(Arrays.asList("1|Sales|\u10D3\uE4B9"), dst.rows("select id, name, nname from u1.dept where id = 1"));
		}
	}
}
