/*
 * Builds a source database with the shared data plus tablespace, role, privileges, a public
 * synonym, two database links and three PSM objects, then exports it once with FULL=Y. Each test
 * imports full.dat into an empty database. The first test compares every CHECKS query against the
 * source and logs in as U1 to show passwords came over. The second sets six object-type filters to
 * N, so only tables, indexes and views should appear in dba_objects.
 */
package com.m.expimp.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.m.expimp.Cli;
import com.m.expimp.Standin;
import com.m.expimp.common.ConnManager;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FULL mode: a whole-database export imported into empty databases, whole and with the object-type filters. */
public class FullImportTest {
	@TempDir
	static File dir;
	static Standin src;

	/**
	 * Leaves out SYS-owned and SYS-prefixed objects, so generated names never enter the
	 * comparison. The filter test adds a type condition ahead of " order".
	 */
	private static final String OBJECTS = "select owner, object_name, object_type from dba_objects"
			+ " where owner <> 'SYS' and object_name not like 'SYS%' order by 1, 2, 3";

	private static final String[] CHECKS = { OBJECTS,
			"select username, default_tablespace from dba_users order by 1",
			"select tablespace_name, contents from dba_tablespaces order by 1",
			"select tablespace_name, file_name, bytes, autoextensible, increment_by, maxbytes from dba_data_files order by 1, 2",
			"select role from dba_roles order by 1",
			"select grantee, granted_role, admin_option from dba_role_privs order by 1, 2",
			"select grantee, privilege, admin_option from dba_sys_privs order by 1, 2",
			"select owner, synonym_name, table_owner, table_name from dba_synonyms order by 1, 2",
			"select owner, db_link, username, host from dba_db_links order by 1, 2",
			"select owner, name, type, line, text from dba_source order by 1, 2, 3, 4",
			"select owner, view_name, text from dba_views where owner = 'U1'",
			"select sequence_owner, sequence_name, increment_by, last_number from dba_sequences where sequence_owner = 'U1'",
			"select owner, table_name, constraint_type, search_condition from dba_constraints where owner in ('U1','U2') and constraint_type <> 'C' order by 1, 2, 3",
			"select owner, index_name, uniqueness from dba_indexes where owner in ('U1','U2') and index_name not like 'SYS%'",
			"select owner, table_name, column_name, comments from dba_col_comments where owner = 'U1' and comments is not null",
			"select owner, table_name, comments from dba_tab_comments where owner = 'U1' and comments is not null",
			"select grantee, owner, table_name, privilege from dba_tbl_privs where owner = 'U1'",
			"select * from u1.dept order by id",
			"select id, dept_id, hired, ts, amt, rate, raw1, pic, notes, nnotes from u2.emp order by id",
			"select id, text from u2.hist order by id" };

	/** The shared data plus tablespaces, roles, system privileges, public synonyms, DB links and PSMs. */
	@BeforeAll
	static void exportFull() throws Exception {
		src = new Standin(dir, "SRC");
		src.makeData();
		// The CURRENT_SCHEMA switches decide ownership. p_touch and f_two become U1's, and the
		// trigger is created while U2 is current so that the unqualified emp resolves to U2.EMP.
		// Moving the trigger before the second switch would point it at U1.
		src.sql("CREATE TABLESPACE ts1 DATAFILE 'ts1.dtf' SIZE 10M AUTOEXTEND ON NEXT 1M MAXSIZE 100M",
				"CREATE ROLE r1", "GRANT CREATE SESSION, CREATE TABLE TO r1", "GRANT r1 TO u1",
				"GRANT CREATE VIEW TO u2 WITH ADMIN OPTION", "CREATE PUBLIC SYNONYM pdept FOR u1.dept",
				"CREATE PUBLIC DATABASE LINK plink CONNECT TO u2 IDENTIFIED BY 'p2' USING 'remote1'",
				"CREATE DATABASE LINK ulink CONNECT TO u2 IDENTIFIED BY 'p2' USING 'remote2' DBLINK_OWNER IS u1",
				"ALTER SESSION SET CURRENT_SCHEMA = u1",
				"CREATE PROCEDURE p_touch (n IN NUMBER) AS\nBEGIN\n  UPDATE dept SET id = id WHERE id = n;\nEND;",
				"CREATE FUNCTION f_two RETURN NUMBER IS\nBEGIN\n  RETURN 2;\nEND;",
				"ALTER SESSION SET CURRENT_SCHEMA = u2",
				"CREATE TRIGGER t_emp BEFORE INSERT ON emp FOR EACH ROW\nBEGIN\n  NULL;\nEND;");
		// Runs once; both tests import this one file.
		Cli exp = src.exp(dir, "FULL=Y", "FILE=full.dat");
		assertEquals(0, exp.exitCode, exp.out);
	}

	@AfterAll
	static void stop() {
		src.close();
	}

	@Test
	public void fullExportImportsIntoEmptyDatabase() throws Exception {
		try (Standin dst = new Standin(dir, "DST")) {
			// The target is empty, with no makeUsers call, so the FULL import itself has to create
			// the users, tablespace and roles before the tables.
			Cli imp = dst.imp(dir, "FULL=Y", "FILE=full.dat");
			assertEquals(0, imp.exitCode, imp.out);
			src.assertSameRows(dst, CHECKS);
			// the users come back with their passwords
			new ConnManager("U1", "p1", "127.0.0.1", Integer.toString(dst.port), dst.sid, 1, "", "tbexport").dbConnect();
		}
	}

	@Test
	public void objectTypeFiltersSkipTheirKinds() throws Exception {
		try (Standin dst = new Standin(dir, "FLT")) {
			// With DBLINK, PSM, ROLE, SYNONYM, SEQUENCE and TRIGGER off, objects such as SEQ1,
			// P_TOUCH, T_EMP and PDEPT must be absent.
			Cli imp = dst.imp(dir, "FULL=Y", "FILE=full.dat", "DBLINK=N", "PSM=N", "ROLE=N", "SYNONYM=N",
					"SEQUENCE=N", "TRIGGER=N");
			assertEquals(0, imp.exitCode, imp.out);
			// The expected list is the source's objects limited to TABLE, INDEX and VIEW.
			List<String> kept = src.rows(OBJECTS.replace(" order", " and object_type in ('TABLE', 'INDEX', 'VIEW') order"));
			assertEquals(kept, dst.rows(OBJECTS));
			// ROLE=N keeps r1 out, so only the DBA role remains in the target.
			assertEquals(List.of("DBA"), dst.rows("select role from dba_roles"));
			// Filtering object types must not stop the table data from loading.
			String rows = "select * from u1.dept order by id";
			assertEquals(src.rows(rows), dst.rows(rows));
		}
	}
}
