/*
 * Checks that dumps taken from a source Standin database import into other databases with the same
 * objects and rows, comparing the two sides with assertSameRows over lists of catalog and data
 * queries. Three tests cover a plain schema export, one object set across USER, FULL and TABLE
 * exports, and partitioned tables on two server versions. In the partitioned test the dump's
 * data-file names are decoded from hex UTF-16BE. Every test exports first, prepares the targets,
 * imports, and only then compares, and each works in its own temporary directory.
 */
package com.m.expimp.importer;

import static com.m.expimp.Cli.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** USER mode: a schema export imported into another database gives the same objects and rows. */
public class UserImportTest {
	/**
	 * An instance field, so JUnit gives each test method a fresh directory and the u.dat, f.dat
	 * and unpacked dump folders of one test cannot be read by another.
	 */
	@TempDir
	File dir;

	/**
	 * Covers the rows of the three data tables and the catalog entries for tables, constraints
	 * other than type 'C', indexes not named SYS%, sequences, views, synonyms, table and column
	 * comments, and grants on U1's objects.
	 */
	private static final String[] CHECKS = {
			"select * from u1.dept order by id",
			"select id, dept_id, hired, ts, amt, rate, raw1, pic, notes, nnotes from u2.emp order by id",
			"select id, text from u2.hist order by id",
			"select owner, table_name from all_tables where owner in ('U1','U2') order by 1, 2",
			"select owner, table_name, constraint_type, search_condition from all_constraints where owner in ('U1','U2') and constraint_type <> 'C' order by 1, 2, 3",
			"select owner, index_name, uniqueness from all_indexes where owner in ('U1','U2') and index_name not like 'SYS%' order by 1, 2",
			"select sequence_owner, sequence_name, increment_by from all_sequences where sequence_owner = 'U1'",
			"select owner, view_name from all_views where owner = 'U1'",
			"select owner, synonym_name, table_owner, table_name from all_synonyms where owner = 'U2'",
			"select owner, table_name, comments from all_tab_comments where owner = 'U1' and comments is not null",
			"select owner, table_name, column_name, comments from all_col_comments where owner = 'U1' and comments is not null",
			"select grantee, owner, table_name, privilege from dba_tbl_privs where owner = 'U1'" };

	@Test
	public void userExportImportsBack() throws Exception {
		// Both databases are opened in the try, so each is closed even when an assertion fails.
		try (Standin src = new Standin(dir, "SRC"); Standin dst = new Standin(dir, "DST")) {
			src.makeData();
			Cli exp = src.exp(dir, "USER=u1,u2", "FILE=u.dat");
			// The command's output is the failure message, so a non-zero exit shows the export
			// log.
			assertEquals(0, exp.exitCode, exp.out);
			// The target gets only makeUsers, not makeData, so every object and row the checks
			// then see in dst comes from the import.
			dst.makeUsers();
			Cli imp = dst.imp(dir, "USER=u1,u2", "FILE=u.dat");
			assertEquals(0, imp.exitCode, imp.out);
			src.assertSameRows(dst, CHECKS);
		}
	}

	/**
	 * A materialized view with its comment, index and log, expression and DESC index keys, an
	 * external table and a disabled check come back the same from USER and FULL exports; a TABLE
	 * export of the external table has its DDL and no data file.
	 */
	@Test
	public void materializedViewsKeysExternalTablesAndDisabledChecksImportBack() throws Exception {
		// Entries 8 and 9 are the external-table queries; they are the only ones run against the
		// TABLE-mode target at the end.
		String[] checks = { "select * from u1.t order by id", "select * from u1.mv order by id",
				"select mview_name, query, build_mode, refresh_method, refresh_mode, rewrite_enabled from all_mviews where owner = 'U1'",
				"select mview_name, comments from all_mview_comments where owner = 'U1'",
				"select master, log_table, rowids, primary_key, filter_columns from all_mview_logs where log_owner = 'U1'",
				"select index_name, index_type, table_name from all_indexes where owner = 'U1' and index_name not like 'SYS%' order by 1",
				"select index_name, column_name, column_position, descend from all_idx_columns where index_owner = 'U1' and index_name not like 'SYS%' order by 1, 3",
				"select index_name, column_expression, column_position from all_idx_expressions where index_owner = 'U1'",
				"select table_name, default_directory_name, access_parameters from all_external_tables where owner = 'U1'",
				"select table_name, location, directory_name from all_external_locations where owner = 'U1'",
				"select constraint_name, search_condition, status from all_constraints where owner = 'U1' and constraint_type = 'C' order by 1" };
		// The FULL target is made with new Standin rather than withUsers, so the FULL import has
		// to create U1 itself; the other three targets start with the users in place.
		try (Standin src = Standin.withUsers(dir, "SRC"); Standin dst = Standin.withUsers(dir, "DST");
				Standin full = new Standin(dir, "FUL"); Standin tab = Standin.withUsers(dir, "TAB")) {
			// Row 2 holds 'x', which the disabled check forbids, so it survives the import only if
			// the check comes back disabled. The view keeps only id > 1, so it differs from its
			// base table. The external table points at ext.csv and has no rows of its own to
			// export.
			src.sql("CREATE TABLE u1.t (id NUMBER(6) PRIMARY KEY, v VARCHAR2(20), CONSTRAINT ck_v CHECK (v <> 'x') DISABLE)",
					"INSERT INTO u1.t VALUES (1, 'Abc')", "INSERT INTO u1.t VALUES (2, 'x')",
					"CREATE INDEX u1.t_lv ON u1.t (LOWER(v))", "CREATE INDEX u1.t_desc ON u1.t (v DESC)",
					"CREATE MATERIALIZED VIEW LOG ON u1.t WITH PRIMARY KEY (v)",
					"CREATE MATERIALIZED VIEW u1.mv REFRESH COMPLETE AS SELECT id, v FROM u1.t WHERE id > 1",
					"COMMENT ON MATERIALIZED VIEW u1.mv IS 'second half'", "CREATE INDEX u1.mv_v ON u1.mv (v)",
					"CREATE DIRECTORY ext_dir AS '/data/ext'",
					"CREATE TABLE u1.ph (id NUMBER(5)) PARTITION BY HASH (id) (PARTITION h1, PARTITION h2)",
					"CREATE TABLE u1.ext (id NUMBER(6), name VARCHAR2(20)) ORGANIZATION EXTERNAL (DEFAULT DIRECTORY ext_dir"
							+ " ACCESS PARAMETERS (FIELDS TERMINATED BY ',') LOCATION ('ext.csv'))");
			// The USER export must not list U1.MV as a table and must not print an exception; a
			// partitioned table is exported beside it.
			Cli exp = ok(src.exp(dir, "USER=u1", "FILE=u.dat"));
			// the materialized view and its log are not exported as tables, beside a partitioned one
			assertFalse(exp.out.contains("U1.MV ") || exp.out.contains("Exception"), exp.out);
			ok(src.exp(dir, "FULL=Y", "FILE=f.dat"));
			// NO_PACK_DIR writes the dump as the folder ext instead of one packed file.
			ok(src.exp(dir, "TABLE=u1.ext", "NO_PACK_DIR=ext"));
			// The folder holds only the info file, which proves no data file was written for the
			// external table.
			assertEquals(List.of("expimp_info.dat"), List.of(new File(dir, "ext").list()));
			// Each target imports with the mode and dump of its own export.
			ok(dst.imp(dir, "USER=u1", "FILE=u.dat"));
			ok(full.imp(dir, "FULL=Y", "FILE=f.dat"));
			ok(tab.imp(dir, "TABLE=u1.ext", "NO_PACK_DIR=ext"));
			src.assertSameRows(dst, checks);
			src.assertSameRows(full, checks);
			// Directories belong to no schema, so only the FULL import is expected to recreate
			// ext_dir with its path.
			src.assertSameRows(full, "select directory_name, directory_path from all_directories");
			// The TABLE export holds only u1.ext, so only its two external-table queries are
			// compared.
			src.assertSameRows(tab, checks[8], checks[9]);
		}
	}

	/**
	 * The inserted keys sit on and next to partition bounds (99 and 100 around LESS THAN 100), and
	 * NULL keys and an unlisted region ('WEST') are included, so PARTITION_CHECKS can see where
	 * each row lands. Here u1.ph has three hash partitions.
	 */
	private static final String[] PARTITIONED = {
			"CREATE TABLE u1.pr (id NUMBER(5), d DATE) PARTITION BY RANGE (id) "
					+ "(PARTITION p1 VALUES LESS THAN (100), PARTITION p2 VALUES LESS THAN (MAXVALUE))",
			"CREATE INDEX u1.pr_id ON u1.pr (id) LOCAL",
			"CREATE TABLE u1.pl (id NUMBER(5), region VARCHAR2(10)) PARTITION BY LIST (region) "
					+ "(PARTITION pe VALUES ('EAST', 'NE'), PARTITION pd VALUES (DEFAULT))",
			"CREATE TABLE u1.ph (id NUMBER(5)) PARTITION BY HASH (id) (PARTITION h1, PARTITION h2, PARTITION h3)",
			"CREATE TABLE u1.pc (id NUMBER(5), k NUMBER(5)) PARTITION BY RANGE (id) SUBPARTITION BY LIST (k) "
					+ "(PARTITION c1 VALUES LESS THAN (10) (SUBPARTITION c1a VALUES (1), SUBPARTITION c1b VALUES (DEFAULT)), "
					+ "PARTITION c2 VALUES LESS THAN (MAXVALUE) (SUBPARTITION c2a VALUES (1), SUBPARTITION c2b VALUES (DEFAULT)))",
			"INSERT INTO u1.pr VALUES (1, DATE '2020-01-01'), (99, NULL), (100, NULL), (NULL, NULL)",
			"INSERT INTO u1.pl VALUES (1, 'EAST'), (2, 'NE'), (3, 'WEST'), (4, NULL)",
			"INSERT INTO u1.ph VALUES (1), (2), (3), (4), (5), (6)",
			"INSERT INTO u1.pc VALUES (1, 1), (2, 2), (20, 1), (21, NULL)" };

	/**
	 * Besides the catalog views, rows are read from a few named partitions and subpartitions; the
	 * full ORDER BY query on u1.pc covers the rest of that table.
	 */
	private static final String[] PARTITION_CHECKS = {
			"select table_name, partitioning_type, subpartitioning_type, partition_count from all_part_tables where owner = 'U1' order by 1",
			"select table_name, partition_name, bound, partition_no from all_tbl_partitions where owner = 'U1' order by 1, 4",
			"select table_name, partition_name, subpartition_name, bound, subpartition_no from all_tab_subpartitions where owner = 'U1' order by 1, 2, 5",
			"select name, object_type, column_name from all_part_key_columns where owner = 'U1' order by 1",
			"select index_name, table_name, locality, partitioning_type from all_part_indexes where owner = 'U1'",
			"select index_name, partition_name, bound from all_idx_partitions where index_owner = 'U1' order by 1, 2",
			"select 'P1', id from u1.pr partition (p1) union all select 'P2', id from u1.pr partition (p2) order by 1, 2",
			"select 'PE', id from u1.pl partition (pe) union all select 'PD', id from u1.pl partition (pd) order by 1, 2",
			"select 'H2', id from u1.ph partition (h2) union all select 'H3', id from u1.ph partition (h3) order by 1, 2",
			"select 'C1B', id from u1.pc subpartition (c1b) union all select 'C2A', id from u1.pc subpartition (c2a) order by 1, 2",
			"select * from u1.pc order by id" };

	/**
	 * Partitioned tables (RANGE with a LOCAL index, LIST, HASH, RANGE with LIST subpartitions) are
	 * written one data file per partition and come back with their partitions and rows, on the
	 * current and on a 5SP1 server.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "6", "5SP1" })
	public void partitionedTablesImportBack(String version) throws Exception {
		// The same version is given to both databases, so the export and the import run against
		// the same server version.
		try (Standin src = new Standin(dir, "SRC", version); Standin dst = new Standin(dir, "DST", version)) {
			src.makeUsers();
			src.sql(PARTITIONED);
			ok(src.exp(dir, "USER=u1", "NO_PACK_DIR=pd"));
			// The info file is filtered out, leaving only the data files.
			String[] files = new File(dir, "pd").list((d, n) -> !n.equals("expimp_info.dat"));
			for (int i = 0; i < files.length; i++) {
				// Every dot-separated part but the last is hex of UTF-16BE text; the last part is
				// kept as written. For example, "00550031.00500043.00430031.0" decodes to
				// "U1.PC.C1.0".
				String[] part = files[i].split("\\.");
				for (int j = 0; j < part.length - 1; j++) {
					part[j] = new String(HexFormat.of().parseHex(part[j]), StandardCharsets.UTF_16BE);
				}
				files[i] = String.join(".", part);
			}
			// File.list gives no fixed order, so the names are sorted before the list is compared.
			Arrays.sort(files);
			// There is one file per partition: nine files for the 2 + 2 + 3 + 2 partitions. u1.pc
			// gets files for C1 and C2 but none for its subpartitions.
			assertEquals(List.of("U1.PC.C1.0", "U1.PC.C2.0", "U1.PH.H1.0", "U1.PH.H2.0", "U1.PH.H3.0", "U1.PL.PD.0",
					"U1.PL.PE.0", "U1.PR.P1.0", "U1.PR.P2.0"), Arrays.asList(files));
			dst.makeUsers();
			// The import reads the same unpacked folder the export wrote.
			ok(dst.imp(dir, "USER=u1", "NO_PACK_DIR=pd"));
			src.assertSameRows(dst, PARTITION_CHECKS);
		}
	}
}
