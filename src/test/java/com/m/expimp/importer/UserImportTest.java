package com.m.expimp.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** USER mode: a schema export imported into another database gives the same objects and rows. */
public class UserImportTest {
	@TempDir
	File dir;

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
		try (Standin src = new Standin(dir, "SRC"); Standin dst = new Standin(dir, "DST")) {
			src.makeData();
			Cli exp = src.exp(dir, "USER=u1,u2", "FILE=u.dat");
			assertEquals(0, exp.exitCode, exp.out);
			dst.makeUsers();
			Cli imp = dst.imp(dir, "USER=u1,u2", "FILE=u.dat");
			assertEquals(0, imp.exitCode, imp.out);
			src.assertSameRows(dst, CHECKS);
		}
	}
}
