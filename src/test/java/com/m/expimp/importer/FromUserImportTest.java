/*
 * Exports U1 and U2 once into u.dat before any test runs, then each test imports that same dump
 * into its own new database and checks it against the source, which stays open for the queries.
 * One test moves both owners with FROMUSER/TOUSER, including two procedures whose owner prefix
 * sits after a comment in the source header. The other takes only U2's HIST table.
 */
package com.m.expimp.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A USER export of U1 and U2 imported into new owners (FROMUSER/TOUSER), and with a TABLE filter. */
public class FromUserImportTest {
	@TempDir
	static File dir;

	private static Standin src;

	@BeforeAll
	static void export() throws Exception {
		src = new Standin(dir, "SRC");
		src.makeData();
		// the comment keeps the owner in the source header, so the importer has to move it
		src.sql("CREATE PROCEDURE /* keeps its owner */ u1.p1 AS\nBEGIN\n  NULL;\nEND;");
		// and here the owner starts the line after a line comment
		src.sql("CREATE PROCEDURE -- moves too\nu1.p2 AS\nBEGIN\n  NULL;\nEND;");
		// u.dat is the only input of both tests, so they depend on this export having succeeded.
		Cli exp = src.exp(dir, "USER=u1,u2", "FILE=u.dat");
		assertEquals(0, exp.exitCode, exp.out);
	}

	@AfterAll
	static void stop() {
		// Closed only after the last test, since both tests still query the source for expected
		// rows.
		src.close();
	}

	@Test
	public void objectsAndPsmMoveToNewOwners() throws Exception {
		try (Standin dst = new Standin(dir, "DST1")) {
			// U3 and U4 are the TOUSER targets and must exist before the import.
			dst.sql("CREATE USER u3 IDENTIFIED BY p3", "CREATE USER u4 IDENTIFIED BY p4");
			// The lists pair by position: u1 goes to u3 and u2 goes to u4.
			Cli imp = dst.imp(dir, "FROMUSER=u1,u2", "TOUSER=u3,u4", "FILE=u.dat");
			assertEquals(0, imp.exitCode, imp.out);
			assertEquals(src.rows("select * from u1.dept order by id"), dst.rows("select * from u3.dept order by id"));
			assertEquals(src.rows("select id, pic, notes, nnotes from u2.emp order by id"),
					dst.rows("select id, pic, notes, nnotes from u4.emp order by id"));
			assertEquals(src.rows("select * from u2.hist order by id"), dst.rows("select * from u4.hist order by id"));
			assertEquals(Arrays.asList("U3|DEPT|P", "U3|DEPT|U", "U4|EMP|P"), dst.rows(
					"select owner, table_name, constraint_type from all_constraints where owner like 'U%' and constraint_type in ('P','U') order by 1, 2, 3"));
			assertEquals(Arrays.asList("U4|EMP_DEPT"),
					dst.rows("select owner, index_name from all_indexes where index_name = 'EMP_DEPT'"));
			assertEquals(Arrays.asList("U3|SEQ1"), dst.rows("select sequence_owner, sequence_name from all_sequences where sequence_name = 'SEQ1'"));
			assertEquals(Arrays.asList("U4|EMP_SYN|U4|EMP"),
					dst.rows("select owner, synonym_name, table_owner, table_name from all_synonyms where synonym_name = 'EMP_SYN'"));
			assertEquals(Arrays.asList("U3|P1|PROCEDURE /* keeps its owner */ p1 AS\n"),
					dst.rows("select owner, name, text from all_source where line = 1 and name = 'P1'"));
			assertEquals(Arrays.asList("U3|p2 AS\n"), dst.rows("select owner, text from all_source where name = 'P2' and line = 2"));
		}
	}

	@Test
	public void userImportTakesOnlyTheFilteredTable() throws Exception {
		try (Standin dst = new Standin(dir, "DST2")) {
			dst.makeUsers();
			// The schema-less TABLE=hist is read within USER=u2, so only U2.HIST may arrive, as
			// the all_tables check shows.
			Cli imp = dst.imp(dir, "USER=u2", "TABLE=hist", "FILE=u.dat");
			assertEquals(0, imp.exitCode, imp.out);
			assertEquals(Arrays.asList("U2|HIST"),
					dst.rows("select owner, table_name from all_tables where owner in ('U1','U2')"));
			assertEquals(src.rows("select * from u2.hist order by id"), dst.rows("select * from u2.hist order by id"));
		}
	}
}
