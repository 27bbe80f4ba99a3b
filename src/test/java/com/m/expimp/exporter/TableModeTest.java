package com.m.expimp.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TABLE mode: tables named with and without a schema (the login user's) are exported, and the
 * chosen ones imported into another database come back with their rows, indexes, constraints and
 * grants.
 */
public class TableModeTest {
	@TempDir
	File dir;

	private static final String[] CHECKS = {
			"select * from u1.dept order by id",
			"select id, dept_id, hired, ts, amt, rate, raw1, pic, notes, nnotes from u2.emp order by id",
			"select owner, table_name, constraint_type, search_condition from all_constraints where owner in ('U1','U2') and table_name in ('DEPT','EMP') and constraint_type <> 'C' order by 1, 2, 3",
			"select owner, index_name, uniqueness from all_indexes where owner in ('U1','U2') and table_name in ('DEPT','EMP') and index_name not like 'SYS%' order by 1, 2",
			"select grantee, owner, table_name, privilege from dba_tbl_privs where owner = 'U1'" };

	@Test
	public void tablesExportAndImportBack() throws Exception {
		try (Standin src = new Standin(dir, "SRC"); Standin dst = new Standin(dir, "DST")) {
			src.makeData();
			src.sql("GRANT DBA TO u1");
			// DEPT has no schema, so it is U1's, the login user's
			Cli exp = Cli.run(dir, null, ExportMain.class.getName(), "USERNAME=u1", "PASSWORD=p1", "IP=127.0.0.1",
					"PORT=" + src.port, "SID=" + src.sid, "TABLE=dept,u2.emp,u2.hist", "FILE=t.dat");
			assertEquals(0, exp.exitCode, exp.out);
			dst.makeUsers();
			Cli imp = dst.imp(dir, "TABLE=u1.dept,u2.emp", "FILE=t.dat");
			assertEquals(0, imp.exitCode, imp.out);
			assertEquals(Arrays.asList("U1|DEPT", "U2|EMP"),
					dst.rows("select owner, table_name from all_tables where owner in ('U1','U2') order by 1, 2"));
			src.assertSameRows(dst, CHECKS);
		}
	}

	/** TABLE=schema.table:partition exports that partition's rows only, and the import loads them. */
	@Test
	public void onePartitionExportsItsRows() throws Exception {
		try (Standin src = Standin.withUsers(dir, "SRC"); Standin dst = Standin.withUsers(dir, "DST")) {
			src.sql("CREATE TABLE u1.pr (id NUMBER(5), d DATE) PARTITION BY RANGE (id) "
					+ "(PARTITION p1 VALUES LESS THAN (100), PARTITION p2 VALUES LESS THAN (MAXVALUE))",
					"INSERT INTO u1.pr VALUES (1, DATE '2020-01-01'), (99, NULL), (100, NULL), (NULL, NULL)");
			Cli.ok(src.exp(dir, "TABLE=u1.pr:p1", "FILE=p.dat"));
			Cli.ok(dst.imp(dir, "TABLE=u1.pr", "FILE=p.dat"));
			assertEquals(Arrays.asList("1|2020-01-01 00:00:00.0", "99|null"), dst.rows("select * from u1.pr order by id"));
			src.assertSameRows(dst, "select partition_name, bound from all_tbl_partitions where owner = 'U1' order by partition_no");
		}
	}
}
