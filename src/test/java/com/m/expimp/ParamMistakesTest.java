/*
 * Runs the exporter and the importer against a Standin database, one wrong parameter per run. Each
 * run must end with exit code 1 and print the program's own text for that mistake. The expected
 * texts are read from the programs' own message bundles, so a reworded message does not break the
 * tests.
 */
package com.m.expimp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.m.expimp.exporter.ExportMain;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Harmless mistakes in the parameters end with the program's own message and exit code 1. */
public class ParamMistakesTest {
	@TempDir
	File dir;

	private static void fails(Cli cli, String message) {
		assertEquals(1, cli.exitCode, cli.out);
		assertTrue(cli.out.contains(message), message + " in\n" + cli.out);
	}

	private static String exp(String key) {
		return com.m.expimp.exporter.Messages.get(key);
	}

	@Test
	public void exporterMistakes() throws Exception {
		try (Standin db = new Standin(dir, "SRC")) {
			// Calls Cli.run directly instead of db.exp, so PASSWORD is given but USERNAME is not.
			fails(Cli.run(dir, null, ExportMain.class.getName(), "PASSWORD=sys", "IP=127.0.0.1", "PORT=" + db.port,
					"SID=" + db.sid, "FULL=Y", "FILE=a.dat"), exp("ExportMain.2"));
			fails(db.exp(dir, "FULL=Y", "FILE=a.x", "LOG=a.x"), exp("ExportMain.5"));
			fails(db.exp(dir, "FULL=Y", "USER=sys", "FILE=a.dat"), exp("ExportMain.41"));
			Files.writeString(new File(dir, "old.dat").toPath(), "keep");
			// An existing dump without OVERWRITE is refused, and the file keeps its old content,
			// as checked next.
			fails(db.exp(dir, "FULL=Y", "FILE=old.dat"), exp("ExportMain.6"));
			assertEquals("keep", Files.readString(new File(dir, "old.dat").toPath()));
			// SERVER_VER=2 is refused with its own message.
			fails(db.exp(dir, "FULL=Y", "FILE=a.dat", "SERVER_VER=2"), exp("ExportMain.0"));
		}
	}

	@Test
	public void importerMistakes() throws Exception {
		try (Standin db = new Standin(dir, "SRC")) {
			db.sql("CREATE USER u1 IDENTIFIED BY p1", "CREATE TABLE u1.t (id NUMBER(4))");
			assertEquals(0, db.exp(dir, "TABLE=u1.t", "FILE=t.dat").exitCode);
			// without a schema the table is the login user's, and the dump has no SYS.T
			fails(db.imp(dir, "TABLE=t", "FILE=t.dat"), com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.9"));
			// Two FROMUSER schemas against one TOUSER schema fail the size check.
			fails(db.imp(dir, "FROMUSER=u1,u2", "TOUSER=u3", "FILE=t.dat"),
					com.m.expimp.importer.v4.Messages.getString("AbstractImportInfo.check.size"));
			// A dump file that does not exist ends the import with its own message.
			fails(db.imp(dir, "USER=u1", "FILE=none.dat"), com.m.expimp.importer.Messages.getString("ImportMain.54"));
		}
	}
}
