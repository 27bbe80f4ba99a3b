/*
 * At class start, builds one source database with makeData, adds tables TMP and KOR, and grants a
 * column privilege. Each test exports from it with some options, then either imports the dump into
 * a new Standin database that has users U1 and U2 or reads the SQL script. It then compares
 * tables, rows, constraints, indexes and grants. All dumps, logs and scripts share one temporary
 * directory, so each test uses its own file names.
 */
package com.m.expimp.exporter;

import static com.m.expimp.Cli.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export options, each checked by importing the dump it gives into a new database. */
public class ExportOptionsTest {
	@TempDir
	static File dir;

	private static Standin src;

	@BeforeAll
	static void data() throws Exception {
		// Static, so the source database lives through all the tests and is stopped once, after
		// them.
		src = new Standin(dir, "SRC");
		src.makeData();
		src.sql("CREATE TABLE u1.tmp (id NUMBER(4))", "INSERT INTO u1.tmp VALUES (1)",
				"CREATE TABLE u1.kor (id NUMBER(4), txt VARCHAR2(20), ntxt NVARCHAR2(20))",
				"INSERT INTO u1.kor VALUES (1, '\uD55C\uAE00\uB620', N'\uD55C\uAE00\uB620')",
				"GRANT UPDATE (name) ON u1.dept TO u2");
	}

	@AfterAll
	static void stop() {
		src.close();
	}

	@Test
	public void objectOptionsLeaveOutRowsIndexesConstraintsAndGrants() throws Exception {
		// With ROWS, INDEX, CONSTRAINT and GRANT set to N, only the table definitions remain. The
		// import must give the same tables with no rows, constraints, indexes or grants.
		ok(src.exp(dir, "USER=u1,u2", "FILE=o.dat", "ROWS=N", "INDEX=N", "CONSTRAINT=N", "GRANT=N"));
		try (Standin dst = Standin.withUsers(dir, "DO")) {
			ok(dst.imp(dir, "USER=u1,u2", "FILE=o.dat"));
			String tables = "select owner, table_name from all_tables where owner in ('U1','U2') order by 1, 2";
			assertEquals(src.rows(tables), dst.rows(tables));
			assertEquals(Arrays.asList("0|0|0"),
					dst.rows("select (select count(*) from u1.dept), (select count(*) from u2.emp), (select count(*) from u2.hist) from dual"));
			assertEquals(Collections.emptyList(), dst.rows("select constraint_name from all_constraints where owner in ('U1','U2')"));
			assertEquals(Collections.emptyList(), dst.rows("select index_name from all_indexes where owner in ('U1','U2')"));
			assertEquals(Collections.emptyList(), dst.rows("select privilege from dba_tbl_privs where owner in ('U1','U2')"));
		}
	}

	@Test
	public void scriptHoldsTheDdl() throws Exception {
		// SCRIPT=Y also writes the DDL to s.sql in the working directory, read here as UTF-8 and
		// searched for each statement below.
		ok(src.exp(dir, "TABLE=u1.dept,u2.emp", "FILE=s.dat", "SCRIPT=Y", "LOG=s.log"));
		String script = Files.readString(new File(dir, "s.sql").toPath(), StandardCharsets.UTF_8);
		for (String ddl : new String[] { "CREATE TABLE \"DEPT\"", "CREATE TABLE \"EMP\"", "CREATE INDEX \"EMP_DEPT\"",
				"ADD CONSTRAINT \"CK_DEPT\" CHECK", "ADD FOREIGN KEY (\"DEPT_ID\") REFERENCES \"U1\".\"DEPT\"",
				"GRANT SELECT ON \"U1\".\"DEPT\" TO \"U2\"" }) {
			assertTrue(script.contains(ddl), ddl + " in\n" + script);
		}
	}

	@Test
	public void queryAndExcludeFilterRowsAndTables() throws Exception {
		// QUERY drops the rows with id 3 or 11 from each exported table. The first EXCLUDE removes
		// TMP and KOR in every schema, and the second removes only HIST of U2.
		ok(src.exp(dir, "USER=u1,u2", "FILE=q.dat", "QUERY=\"where id not in (3, 11)\"", "EXCLUDE=TABLE:IN('TMP','KOR')",
				"EXCLUDE=SCHEMA:='U2'/TABLE:='HIST'"));
		try (Standin dst = Standin.withUsers(dir, "DQ")) {
			ok(dst.imp(dir, "USER=u1,u2", "FILE=q.dat"));
			assertEquals(Arrays.asList("U1|DEPT", "U2|EMP"),
					dst.rows("select owner, table_name from all_tables where owner in ('U1','U2') order by 1, 2"));
			// The expected rows come from the source with the same filter applied, so one
			// comparison checks both the filter and the copy.
			assertEquals(src.rows("select * from u1.dept where id <> 3 order by id"), dst.rows("select * from u1.dept order by id"));
			assertEquals(src.rows("select id, pic, notes from u2.emp where id <> 11 order by id"),
					dst.rows("select id, pic, notes from u2.emp order by id"));
		}
	}

	@Test
	public void remapTableAndTablespace() throws Exception {
		// The dump holds the table as DEPT2 in tablespace TS2, so the import names u1.dept2. Its
		// key constraints and its table and column grants must follow the new name.
		ok(src.exp(dir, "TABLE=u1.dept", "FILE=r.dat", "REMAP_TABLE=dept:dept2", "REMAP_TABLESPACE=usr:ts2"));
		try (Standin dst = Standin.withUsers(dir, "DR")) {
			ok(dst.imp(dir, "TABLE=u1.dept2", "FILE=r.dat"));
			assertEquals(Arrays.asList("U1|DEPT2|TS2"),
					dst.rows("select owner, table_name, tablespace_name from dba_tables where owner in ('U1','U2')"));
			assertEquals(src.rows("select * from u1.dept order by id"), dst.rows("select * from u1.dept2 order by id"));
			assertEquals(Arrays.asList("DEPT2|P", "DEPT2|U"), dst.rows(
					"select table_name, constraint_type from all_constraints where owner = 'U1' and constraint_type in ('P','U') order by 2"));
			assertEquals(Arrays.asList("U2|DEPT2|SELECT"),
					dst.rows("select grantee, table_name, privilege from dba_tbl_privs where owner = 'U1'"));
			assertEquals(Arrays.asList("U2|DEPT2|NAME|UPDATE"),
					dst.rows("select grantee, table_name, column_name, privilege from dba_col_privs where owner = 'U1'"));
		}
	}

	/** A remapped table keeps its index columns on a legacy server and its column grants in USER mode. */
	@Test
	public void remapKeepsIndexColumnsAndColumnGrants() throws Exception {
		// SERVER_VER=3 writes the DDL for an older server, and the index on the remapped EMP2 must
		// still list DEPT_ID.
		ok(src.exp(dir, "TABLE=u2.emp", "FILE=ri.dat", "REMAP_TABLE=emp:emp2", "SERVER_VER=3", "SCRIPT=Y", "LOG=ri.log"));
		String script = Files.readString(new File(dir, "ri.sql").toPath(), StandardCharsets.UTF_8);
		assertTrue(script.contains("CREATE INDEX \"EMP_DEPT\" ON \"EMP2\" (\"DEPT_ID\" ASC)"), script);
		// In USER mode with ROWS=N, the column grant made in data() must be written against DEPT2.
		ok(src.exp(dir, "USER=u1,u2", "FILE=ru.dat", "REMAP_TABLE=dept:dept2", "ROWS=N", "SCRIPT=Y", "LOG=ru.log"));
		script = Files.readString(new File(dir, "ru.sql").toPath(), StandardCharsets.UTF_8);
		assertTrue(script.contains("GRANT UPDATE (\"NAME\") ON \"U1\".\"DEPT2\" TO \"U2\""), script);
	}

	@Test
	public void characterSetOfTheDump() throws Exception {
		// EUC-KR has the first two syllables but not the third; the NCHAR column keeps all three
		ok(src.exp(dir, "TABLE=u1.kor", "FILE=k.dat", "CHARACTER_SET=EUCKR"));
		try (Standin dst = Standin.withUsers(dir, "DK")) {
			ok(dst.imp(dir, "TABLE=u1.kor", "FILE=k.dat", "CHARACTER_SET=MS949"));
			// Only the VARCHAR2 column loses a character: '?' takes the place of the syllable that
			// EUC-KR has no code for.
			assertEquals(Arrays.asList("1|\uD55C\uAE00?|\uD55C\uAE00\uB620"), dst.rows("select * from u1.kor"));
		}
	}

	@Test
	public void overwriteLogAndCfgfile() throws Exception {
		File logs = new File(dir, "logs");
		logs.mkdir();
		Files.writeString(new File(dir, "c.cfg").toPath(), "USER=u2\nFILE=c.dat\nROWS=N\n");
		// All other parameters come from c.cfg. LOGDIR gets a second log besides c.log, and both
		// must hold the completion message ExportMain.37.
		ok(src.exp(dir, "CFGFILE=c.cfg", "LOG=c.log", "LOGDIR=logs"));
		String done = Messages.get("ExportMain.37");
		assertTrue(Files.readString(new File(dir, "c.log").toPath()).contains(done));
		// logs holds only the one file this run wrote, so listFiles()[0] is that log.
		assertTrue(Files.readString(logs.listFiles()[0].toPath()).contains(done));
		try (Standin dst = Standin.withUsers(dir, "DC")) {
			ok(dst.imp(dir, "USER=u2", "FILE=c.dat"));
			assertEquals(Arrays.asList("U2|EMP", "U2|HIST"),
					dst.rows("select owner, table_name from all_tables where owner in ('U1','U2') order by 1, 2"));
			// ROWS=N from the config file leaves EMP empty after the import.
			assertEquals(Arrays.asList("0"), dst.rows("select count(*) from u2.emp"));

			// OVERWRITE=Y lets this export replace the c.dat written above, which is then imported
			// into the same database.
			ok(src.exp(dir, "TABLE=u1.dept", "FILE=c.dat", "OVERWRITE=Y"));
			ok(dst.imp(dir, "TABLE=u1.dept", "FILE=c.dat"));
			assertEquals(src.rows("select * from u1.dept order by id"), dst.rows("select * from u1.dept order by id"));
		}
		// a dump that cannot take the FILE name, here a directory in its place, fails the export
		new File(dir, "cd.dat/x").mkdirs();
		assertEquals(1, src.exp(dir, "TABLE=u1.dept", "FILE=cd.dat", "OVERWRITE=Y").exitCode);
		// so does a table whose rows cannot be exported, here for an empty MAX_FILE_SIZE
		Files.writeString(new File(dir, "m.cfg").toPath(), "TABLE=u1.dept\nFILE=m.dat\nMAX_FILE_SIZE=\n");
		assertEquals(1, src.exp(dir, "CFGFILE=m.cfg").exitCode);
	}
}
