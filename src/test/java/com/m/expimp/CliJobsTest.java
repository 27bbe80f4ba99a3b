/*
 * Runs both main classes in child JVMs through Cli and checks what each prints and its exit code.
 * The first test compares the output with no arguments, with -h and with -ap. The second saves a
 * credential with SAVE_CREDENTIAL, then exports from a new Standin database with and without
 * EXPIMP_WALLET pointing at the saved file. Cli.run drops EXPIMP_WALLET from the inherited
 * environment, so a run sees a wallet only when the test passes one.
 */
package com.m.expimp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help and version, and saving and using a credential, for both programs. */
public class CliJobsTest {
	private static final String EXP = "com.m.expimp.exporter.ExportMain";
	private static final String IMP = "com.m.expimp.importer.ImportMain";

	@TempDir
	File dir;

	@Test
	public void printVersionAndUsage() throws Exception {
		// Each pair is a main class and the program name that its banner and usage line start
		// with.
		String[][] runs = { { EXP, "tbexport" }, { IMP, "tbimport" } };
		for (String[] run : runs) {
			// With no arguments and with -h the program must print only the short help; only -ap
			// adds the additional parameters section.
			for (String[] args : new String[][] { {}, { "-h" } }) {
				Cli cli = Cli.run(dir, null, run[0], args);
				assertEquals(0, cli.exitCode, cli.out);
				assertTrue(cli.out.startsWith(run[1] + " 6.0"), cli.out);
				assertTrue(cli.out.contains("Usage: " + run[1]), cli.out);
				assertFalse(cli.out.contains("Additional parameters"), cli.out);
			}
			Cli all = Cli.run(dir, null, run[0], "-ap");
			assertTrue(all.out.contains("Usage: " + run[1]) && all.out.contains("Additional parameters"), all.out);
		}
	}

	@Test
	public void saveAndUseCredential(@TempDir File work) throws Exception {
		File wallet = new File(dir, "wallet");
		// SAVE_CREDENTIAL needs both USERNAME and PASSWORD. With either one missing, the program
		// exits with 1 and writes no wallet file.
		Cli noUser = Cli.run(dir, null, IMP, "SAVE_CREDENTIAL=" + wallet, "PASSWORD=sys");
		Cli noPassword = Cli.run(dir, null, EXP, "SAVE_CREDENTIAL=" + wallet, "USERNAME=sys");
		assertEquals(1, noUser.exitCode, noUser.out);
		assertEquals(1, noPassword.exitCode, noPassword.out);
		assertFalse(wallet.exists());

		Cli save = Cli.run(dir, null, EXP, "SAVE_CREDENTIAL=" + wallet, "USERNAME=sys", "PASSWORD=sys");
		assertEquals(0, save.exitCode, save.out);
		assertTrue(wallet.length() > 0);

		try (Standin db = new Standin(work, "W")) {
			db.sql("CREATE USER u1 IDENTIFIED BY p1", "CREATE TABLE u1.t (id NUMBER)");
			String[] args = { "IP=127.0.0.1", "PORT=" + db.port, "SID=W", "USER=u1", "FILE=w.dat" };
			// USER=u1 names the schema to export and no login user is given, so this run fails
			// unless the wallet supplies one.
			Cli without = Cli.run(dir, null, EXP, args);
			assertEquals(1, without.exitCode, without.out);
			Cli with = Cli.run(dir, Map.of("EXPIMP_WALLET", wallet.getPath()), EXP, args);
			assertEquals(0, with.exitCode, with.out);
			assertTrue(new File(dir, "w.dat").length() > 0, with.out);

			// a password with a backslash and a non-ASCII letter reads back as saved
			db.sql("CREATE USER u2 IDENTIFIED BY \"p\\ä2\"");
			File wallet2 = new File(dir, "wallet2");
			// Cli.ok fails the test at once, showing the program's output, if saving the second
			// wallet does not exit with 0.
			Cli.ok(Cli.run(dir, null, IMP, "SAVE_CREDENTIAL=" + wallet2, "USERNAME=u2", "PASSWORD=p\\ä2"));
			Cli own = Cli.run(dir, Map.of("EXPIMP_WALLET", wallet2.getPath()), EXP,
					"IP=127.0.0.1", "PORT=" + db.port, "SID=W", "USER=u2", "FILE=w2.dat");
			assertEquals(0, own.exitCode, own.out);
		}
	}
}
