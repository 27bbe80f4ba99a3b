/* Stand-in for the maker's logging library: a static logger that appends leveled lines to the
 * file named by setDir/setFileName once start() has run. */
package com.m.msl.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MLogger {
    // Levels as ParamManager.getLogLvl maps LOGLVL: a message is written when its level is at
    // or below the set level.
    private static final int FATAL_LEVEL = 1;
    private static final int ERROR_LEVEL = 2;
    private static final int INFO_LEVEL = 4;
    private static final int DEBUG_LEVEL = 5;
    private static final int TRACE_LEVEL = 6;

    private static volatile int level = INFO_LEVEL;
    private static String dir = ".";
    private static String fileName = "MLogger.log";
    private static PrintWriter out = null;

    private MLogger() {
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void setDir(String dirName) {
        dir = dirName;
    }

    public static void setFileName(String name) {
        fileName = name;
    }

    /**
     * Opens the log file for appending and writes a start line. Until then nothing is written;
     * if the file cannot be opened, logging stays off.
     */
    public static synchronized void start(String brand, String product, String version) {
        try {
            out = new PrintWriter(new OutputStreamWriter(
                    new FileOutputStream(new File(dir, fileName), true), StandardCharsets.UTF_8), true);
        } catch (IOException e) {
            out = null;
            return;
        }
        write("START", brand + " " + product + " " + version, null);
    }

    public static boolean isInfoEnabled() {
        return level >= INFO_LEVEL;
    }

    public static boolean isDebugEnabled() {
        return level >= DEBUG_LEVEL;
    }

    public static boolean isTraceEnabled() {
        return level >= TRACE_LEVEL;
    }

    public static void FATAL(String msg, Throwable t) {
        log(FATAL_LEVEL, "FATAL", msg, t);
    }

    public static void ERROR(String msg) {
        log(ERROR_LEVEL, "ERROR", msg, null);
    }

    public static void ERROR(Throwable t) {
        log(ERROR_LEVEL, "ERROR", "", t);
    }

    public static void ERROR(String msg, Throwable t) {
        log(ERROR_LEVEL, "ERROR", msg, t);
    }

    public static void INFO(String msg) {
        log(INFO_LEVEL, "INFO", msg, null);
    }

    public static void DEBUG(String msg) {
        log(DEBUG_LEVEL, "DEBUG", msg, null);
    }

    public static void DEBUG(String msg, Throwable t) {
        log(DEBUG_LEVEL, "DEBUG", msg, t);
    }

    /**
     * Marks that the calling method was reached.
     */
    public static void TRACE() {
        log(TRACE_LEVEL, "TRACE", "", null);
    }

    public static void TRACE(String msg) {
        log(TRACE_LEVEL, "TRACE", msg, null);
    }

    private static void log(int msgLevel, String tag, String msg, Throwable t) {
        if (msgLevel <= level) {
            write(tag, msg, t);
        }
    }

    /**
     * One line: time, level, thread, the calling class and method, then the message; a
     * throwable's stack trace follows.
     */
    private static synchronized void write(String tag, String msg, Throwable t) {
        if (out == null) {
            return;
        }
        String caller = "";
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (!stack[i].getClassName().equals(MLogger.class.getName())) {
                caller = stack[i].getClassName() + "." + stack[i].getMethodName();
                break;
            }
        }
        out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + tag
                + " [" + Thread.currentThread().getName() + "] " + caller + ": " + msg);
        if (t != null) {
            t.printStackTrace(out);
        }
    }
}
