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
			// The export below runs as u1 and names U2's tables, so u1 gets DBA first.
			src.sql("GRANT DBA TO u1");
			// DEPT has no schema, so it is U1's, the login user's
			Cli exp = Cli.run(dir, null, ExportMain.class.getName(), "USERNAME=u1", "PASSWORD=p1", "IP=127.0.0.1",
					"PORT=" + src.port, "SID=" + src.sid, "TABLE=dept,u2.emp,u2.hist", "FILE=t.dat");
			assertEquals(0, exp.exitCode, exp.out);
			dst.makeUsers();
			// Two of the three exported tables are imported. The all_tables check then shows that
			// HIST stays out.
			Cli imp = dst.imp(dir, "TABLE=u1.dept,u2.emp", "FILE=t.dat");
			assertEquals(0, imp.exitCode, imp.out);
			assertEquals(Arrays.asList("U1|DEPT", "U2|EMP"),
					dst.rows("select owner, table_name from all_tables where owner in ('U1','U2') order by 1, 2"));
			src.assertSameRows(dst, CHECKS);
		}
	}

	/**
	 * p1 holds ids below 100, that is 1 and 99. The rows with 100 and with a NULL id are not in
	 * it, as the assertion in onePartitionExportsItsRows shows.
	 */
	private static final String[] PARTITIONED = {
			"CREATE TABLE u1.pr (id NUMBER(5), d DATE) PARTITION BY RANGE (id) "
					+ "(PARTITION p1 VALUES LESS THAN (100), PARTITION p2 VALUES LESS THAN (MAXVALUE))",
			"INSERT INTO u1.pr VALUES (1, DATE '2020-01-01'), (99, NULL), (100, NULL), (NULL, NULL)" };

	/** TABLE=schema.table:partition exports that partition's rows only, and the import loads them. */
	@Test
	public void onePartitionExportsItsRows() throws Exception {
		try (Standin src = Standin.withUsers(dir, "SRC"); Standin dst = Standin.withUsers(dir, "DST")) {
			src.sql(PARTITIONED);
			Cli.ok(src.exp(dir, "TABLE=u1.pr:p1", "FILE=p.dat"));
			// The import names the table without a partition and takes what the dump holds.
			Cli.ok(dst.imp(dir, "TABLE=u1.pr", "FILE=p.dat"));
			assertEquals(Arrays.asList("1|2020-01-01 00:00:00.0", "99|null"), dst.rows("select * from u1.pr order by id"));
			// Both partition definitions come over, although rows came from p1 only.
			src.assertSameRows(dst, "select partition_name, bound from all_tbl_partitions where owner = 'U1' order by partition_no");
		}
	}

	/**
	 * REMAP_TABLE renames a partitioned table and its second partition: every partition is read
	 * under its source name, on one row thread too, and imported under the new ones.
	 */
	@Test
	public void remapRenamesAPartitionedTableAndItsPartition() throws Exception {
		try (Standin src = Standin.withUsers(dir, "SRC"); Standin dst = Standin.withUsers(dir, "DST")) {
			src.sql(PARTITIONED);
			// pr.p2:pr2.np2 renames the table to pr2 and its partition p2 to np2. THREAD_CNT=1
			// reads every partition on a single row thread.
			Cli.ok(src.exp(dir, "TABLE=u1.pr", "FILE=r.dat", "REMAP_TABLE=pr.p2:pr2.np2", "THREAD_CNT=1"));
			Cli.ok(dst.imp(dir, "TABLE=u1.pr2", "FILE=r.dat"));
			assertEquals(src.rows("select * from u1.pr order by id"), dst.rows("select * from u1.pr2 order by id"));
			// P1 keeps its name and bound. Only the renamed partition changes.
			assertEquals(Arrays.asList("P1|100", "NP2|MAXVALUE"), dst.rows("select partition_name, bound from all_tbl_partitions"
					+ " where owner = 'U1' and table_name = 'PR2' order by partition_no"));
		}
	}
}
