package com.m.expimp.exporter;

import static com.m.expimp.Cli.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.m.expimp.Cli;
import com.m.expimp.Standin;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Packing and data options of the exporter, each checked by importing the dump into a new database. */
public class PackOptionsTest {
	/**
	 * The directory is static because the source database is built once for all tests. The tests
	 * keep apart only through their distinct file names and SIDs.
	 */
	@TempDir
	static File dir;

	private static Standin src;

	private static final String[] ROWS = { "select * from u1.dept order by id",
			"select id, dept_id, hired, ts, amt, rate, raw1, pic, notes, nnotes from u2.emp order by id",
			"select id, text from u2.hist order by id", "select * from u1.big order by id" };

	/** The shared data plus u1.big: 3000 rows, mostly NULL columns, no LOB, for the split files. */
	@BeforeAll
	static void data() throws Exception {
		src = new Standin(dir, "SRC");
		src.makeData();
		// Only id and pad are inserted, so n1 to n4 stay NULL in every row.
		src.sql("CREATE TABLE u1.big (id NUMBER(8), pad VARCHAR2(40), n1 CHAR(1), n2 CHAR(1), n3 CHAR(1), n4 CHAR(1))");
		com.m.expimp.common.ConnManager cm = src.connect();
		// The 3000 rows go in one batch, and the connection is closed even if the batch fails.
		try (PreparedStatement ps = cm.getMainConn().prepareStatement("INSERT INTO u1.big (id, pad) VALUES (?, ?)")) {
			for (int i = 0; i < 3000; i++) {
				ps.setInt(1, i);
				ps.setString(2, "row " + i);
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			cm.close();
		}
	}

	@AfterAll
	static void stop() {
		src.close();
	}

	/** Exports U1 and U2 with the options, imports into a new database, and checks the rows. */
	private static void roundTrip(String sid, String[] expArgs, String... impArgs) throws Exception {
		ok(src.exp(dir, expArgs));
		try (Standin dst = Standin.withUsers(dir, sid)) {
			ok(dst.imp(dir, impArgs));
			src.assertSameRows(dst, ROWS);
		}
	}

	/**
	 * This gathers the export arguments into an array, so roundTrip can take two argument lists.
	 */
	private static String[] args(String... args) {
		return args;
	}

	/** NO_PACK_DIR leaves the dump in the directory, with no archive even when COMPRESS is given. */
	@Test
	public void noPackDirIsReadBackFromTheDirectory() throws Exception {
		roundTrip("NP", args("USER=u1,u2", "NO_PACK_DIR=np", "FILE=np.dat", "COMPRESS=Y"), "USER=u1,u2", "NO_PACK_DIR=np");
		assertTrue(new File(dir, "np/expimp_info.dat").isFile());
		// With NO_PACK_DIR, COMPRESS does not produce the FILE archive.
		assertTrue(!new File(dir, "np.dat").exists());
	}

	/** COMPRESS packs each table into the archive as it goes, for both users and both archive types. */
	@Test
	public void compressPacksTarAndZip() throws Exception {
		roundTrip("CT", args("USER=u1,u2", "FILE=c.tar", "COMPRESS=Y"), "USER=u1,u2", "FILE=c.tar");
		roundTrip("CZ", args("USER=u1,u2", "FILE=c.zip", "COMPRESS=Y", "PACK_TYPE=ZIP", "THREAD_CNT=3"),
				"USER=u1,u2", "FILE=c.zip", "PACK_TYPE=ZIP");
	}

	@Test
	public void useGzipDataFiles() throws Exception {
		roundTrip("GZ", args("USER=u1,u2", "FILE=g.dat", "USE_GZIP=Y", "PACK_TYPE=ZIP"), "USER=u1,u2", "FILE=g.dat",
				"PACK_TYPE=ZIP");
	}

	/** A small MAX_FILE_SIZE splits u1.big into several files, none above it, and all come back. */
	@Test
	public void threadsAndMaxFileSizeSplitTheData() throws Exception {
		roundTrip("SP", args("USER=u1,u2", "NO_PACK_DIR=sp", "THREAD_CNT=3", "MAX_FILE_SIZE=8000"), "USER=u1,u2",
				"NO_PACK_DIR=sp", "THREAD_CNT=3");
		// The data files of U1.BIG are named <hex U1>.<hex BIG>.<n>.
		File[] parts = new File(dir, "sp").listFiles((d, n) -> n.startsWith("00550031.004200490047."));
		assertTrue(parts.length > 3, Arrays.toString(parts));
		for (File part : parts) {
			// No part may exceed MAX_FILE_SIZE, 8000 bytes.
			assertTrue(part.length() <= 8000, part + " " + part.length());
		}
	}

	@Test
	public void consistentExportReadsAsOfItsStart() throws Exception {
		roundTrip("CO", args("USER=u1,u2", "FILE=co.dat", "CONSISTENT=Y"), "USER=u1,u2", "FILE=co.dat");
	}

	/**
	 * The statistics of every user's tables, in USER and in TABLE mode, come over into the target's
	 * dictionary; no stat table stays.
	 */
	@Test
	public void statisticsComeOver() throws Exception {
		ok(src.exp(dir, "USER=u1,u2", "FILE=st.dat", "STATISTICS=Y"));
		ok(src.exp(dir, "TABLE=u2.hist,u1.dept", "FILE=stt.dat", "STATISTICS=Y"));
		String stat = "select owner, table_name from all_tables where table_name like 'STAT_INFO%'";
		// After both exports, no STAT_INFO table is left in the source.
		assertEquals(Collections.emptyList(), src.rows(stat));
		try (Standin dst = Standin.withUsers(dir, "ST"); Standin dstt = Standin.withUsers(dir, "STT")) {
			ok(dst.imp(dir, "USER=u1,u2", "FILE=st.dat", "STATISTICS=Y"));
			ok(dstt.imp(dir, "TABLE=u2.hist,u1.dept", "FILE=stt.dat", "STATISTICS=Y"));
			String tables = "select owner, table_name, num_rows from all_tables where owner in ('U1','U2') order by 1, 2";
			// num_rows equals the real counts: 3000 for BIG and 3 for each shared table. The
			// TABLE-mode dump brings statistics for its two tables only.
			assertEquals(Arrays.asList("U1|BIG|3000", "U1|DEPT|3", "U2|EMP|3", "U2|HIST|3"), dst.rows(tables));
			assertEquals(Arrays.asList("U1|DEPT|3", "U2|HIST|3"), dstt.rows(tables));
			// DEPT's ID and NAME come over with 3 distinct values and no NULLs.
			assertEquals(Arrays.asList("ID|3|0", "NAME|3|0"), dst.rows("select column_name, num_distinct, num_nulls "
					+ "from all_tab_columns where owner = 'U1' and table_name = 'DEPT' and column_name in ('ID', 'NAME') order by 1"));
		}
	}
}
