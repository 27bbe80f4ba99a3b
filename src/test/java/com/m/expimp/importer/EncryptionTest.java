package com.m.expimp.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ENCRYPTION: a dump of each mode imports back to the same objects and rows with the right
 * ENCRYPTION_PASSWORD; with a wrong one the import is refused.
 */
public class EncryptionTest {
	@TempDir
	File dir;

	private static final String[] CHECKS = {
			"select * from u1.dept order by id",
			"select id, dept_id, hired, ts, amt, rate, raw1, pic, notes, nnotes from u2.emp order by id",
			"select id, text from u2.hist order by id",
			"select * from u2.card order by id",
			"select * from all_encrypted_columns where owner = 'U2' order by column_name",
			"select owner, index_name from all_indexes where owner in ('U1','U2') and index_name not like 'SYS%' order by 1, 2",
			"select owner, table_name, comments from all_tab_comments where owner = 'U1' and comments is not null" };

	@Test
	public void all() throws Exception {
		// Only the ALL mode tries a wrong password first.
		roundTrip("ALL", true);
	}

	@Test
	public void dataOnly() throws Exception {
		roundTrip("DATA_ONLY", false);
	}

	@Test
	public void metadataOnly() throws Exception {
		roundTrip("METADATA_ONLY", false);
	}

	@Test
	public void encryptedColumnsOnly() throws Exception {
		roundTrip("ENCRYPTED_COLUMNS_ONLY", false);
	}

	/** With the rows encrypted too, a value the existing table refuses fails its row only. */
	@Test
	public void refusesOnlyTheRowWhoseValueDoesNotFit() throws Exception {
		try (Standin src = new Standin(dir, "SRC"); Standin dst = Standin.withUsers(dir, "DST")) {
			src.makeData();
			Cli exp = src.exp(dir, "USER=u1", "FILE=u.dat", "ENCRYPTION=DATA_ONLY", "ENCRYPTION_PASSWORD=secret");
			assertEquals(0, exp.exitCode, exp.out);
			// The table is created beforehand with its own types, and IGNORE=Y loads into it. Of
			// ids 1 and 2, only 2 must land. The other row fails the cast, and the import goes on.
			dst.sql("CREATE TABLE u1.dept (id NUMBER(4), name VARCHAR2(30), nname NVARCHAR2(20), code NUMBER(3), ncode NCHAR(2))");
			Cli imp = dst.imp(dir, "USER=u1", "FILE=u.dat", "IGNORE=Y", "ENCRYPTION_PASSWORD=secret");
			assertTrue(imp.out.contains("invalid character value for cast"), imp.out);
			assertEquals(src.rows("select id, name, nname from u1.dept where id = 2"),
					dst.rows("select id, name, nname from u1.dept where id < 3"));
		}
	}

	/**
	 * Exports U1 and U2, with a table that has encrypted columns, in the mode and imports the dump
	 * into another database; first with a wrong password if asked.
	 */
	private void roundTrip(String mode, boolean wrongPassword) throws Exception {
		try (Standin src = new Standin(dir, "SRC"); Standin dst = new Standin(dir, "DST")) {
			src.makeData();
			// CARD mixes an AES256 column, default-encrypted LOBs and a plain NUMBER. It is filled
			// from EMP, so it has the same rows.
			src.sql("CREATE TABLE u2.card (id NUMBER(6), card_no VARCHAR2(20) ENCRYPT USING 'AES256', memo CLOB ENCRYPT, "
					+ "pic BLOB ENCRYPT, n NUMBER)", "INSERT INTO u2.card SELECT id, 'C' || id, notes, pic, id FROM u2.emp");
			Cli exp = src.exp(dir, "USER=u1,u2", "FILE=u.dat", "ENCRYPTION=" + mode, "ENCRYPTION_PASSWORD=secret");
			assertEquals(0, exp.exitCode, exp.out);
			dst.makeUsers();
			if (wrongPassword) {
				Cli bad = dst.imp(dir, "USER=u1,u2", "FILE=u.dat", "ENCRYPTION_PASSWORD=wrong");
				// The wrong password must fail before any object is made. The right-password
				// import then starts on an empty target.
				assertEquals(1, bad.exitCode, bad.out);
				assertTrue(bad.out.contains(Messages.getString("ImportMain.67")), bad.out);
				assertEquals(List.of(), dst.rows("select table_name from all_tables where owner in ('U1','U2')"));
			}
			Cli imp = dst.imp(dir, "USER=u1,u2", "FILE=u.dat", "ENCRYPTION_PASSWORD=secret");
			assertEquals(0, imp.exitCode, imp.out);
			src.assertSameRows(dst, CHECKS);
		}
	}
}
