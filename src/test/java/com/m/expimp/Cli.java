package com.m.expimp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program's main class in a child JVM, the way a user starts it (main ends in System.exit).
 */
public class Cli {
	public final int exitCode;
	public final String out;

	private Cli(int exitCode, String out) {
		this.exitCode = exitCode;
		this.out = out;
	}

	/** Asserts that the run ended with exit code 0, and gives it back. */
	public static Cli ok(Cli cli) {
		if (cli.exitCode != 0) {
			throw new AssertionError("exit code " + cli.exitCode + "\n" + cli.out);
		}
		return cli;
	}

	public static Cli run(File dir, Map<String, String> env, String mainClass, String... args) throws Exception {
		// Under Surefire, java.class.path may hold only the booter jar. surefire.test.class.path
		// carries the full path.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> cmd = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp, mainClass));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		// Drops a wallet from the caller's environment, so a run uses one only when env passes it.
		pb.environment().remove("EXPIMP_WALLET");
		if (env != null) {
			pb.environment().putAll(env);
		}
		Process p = pb.start();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Drains output before waiting; a child that filled the pipe would block and never exit.
		try (InputStream in = p.getInputStream()) {
			in.transferTo(buf);
		}
		// The timeout counts only after output ends, since transferTo reads to end of stream.
		if (!p.waitFor(5, TimeUnit.MINUTES)) {
			p.destroyForcibly();
			throw new IllegalStateException("timed out: " + cmd);
		}
		// stdout and stderr are merged and decoded as UTF-8.
		return new Cli(p.exitValue(), buf.toString("UTF-8"));
	}
}
