package com.m.expimp.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files of one run: the main dump file inside the work directory (written in mode 1, read
 * in mode 2), the log, and the SCRIPT=Y script. The script sits next to the log and takes the
 * log's name with ".sql" in place of ".log"; it is created on the first printToScript.
 */
public class FileManager {
    /**
     * Any mode other than MODE_EXPORT opens the dump for reading.
     */
    public static final int MODE_EXPORT = 1;
    public static final int MODE_IMPORT = 2;

    // A plain base name: archives are unpacked flat, so the name must carry no directory.
    public static final String DUMP_FILE_NAME = "expimp_info.dat";

    private OutputStream bos = null;
    private BufferedInputStream bis = null;
    private PrintWriter log;
    private PrintWriter script = null;
    private String scriptPath;
    private Object compressObj = null;
    /**
     * volatile because its getter and setter are not synchronized.
     */
    private volatile boolean statistics = false;

    public FileManager(String dirName, String logPath, int mode) throws IOException {
        File dumpFile = new File(dirName, DUMP_FILE_NAME);
        if (mode == MODE_EXPORT) {
            // Creates missing directories; if that fails, the FileOutputStream below throws
            // FileNotFoundException.
            new File(dirName).mkdirs();
            bos = new BufferedOutputStream(new FileOutputStream(dumpFile));
        } else {
            // Import needs an existing dump; a missing one throws FileNotFoundException before the
            // log is opened.
            bis = new BufferedInputStream(new FileInputStream(dumpFile));
        }

        log = openWriter(logPath);
        // For example, run.log gives run.sql, and run.txt gives run.txt.sql.
        scriptPath = (logPath.endsWith(".log") ? logPath.substring(0, logPath.length() - 4) : logPath) + ".sql";
    }

    private static PrintWriter openWriter(String path) throws FileNotFoundException {
        // Always UTF-8, whatever the platform default; an existing file is truncated.
        return new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
    }

    public OutputStream getBos() {
        return bos;
    }

    public BufferedInputStream getBis() {
        return bis;
    }

    /**
     * Writes the message to the log and, when isPrint is true, to the console too.
     */
    public synchronized void trace(String msg, boolean isPrint) {
        // Flushed after each message so the log is complete up to the last line if the run dies.
        log.println(msg);
        log.flush();
        if (isPrint) {
            System.out.println(msg);
        }
    }

    /**
     * Writes the message to the log only, whatever the flag says.
     */
    public void traceWithoutPrint(String msg, boolean isPrint) {
        trace(msg, false);
    }

    /**
     * Writes the statement to the script and, when isPrint is true, to the console too. If the
     * script cannot be created, the error is traced once and script output is dropped.
     */
    public synchronized void printToScript(String msg, boolean isPrint) {
        // Created on first use, so a run that writes no statement leaves no script file.
        if (script == null) {
            try {
                script = openWriter(scriptPath);
            } catch (FileNotFoundException e) {
                trace(e.getMessage(), true);
                // A null sink keeps later calls from retrying the open and tracing the error
                // again.
                script = new PrintWriter(OutputStream.nullOutputStream());
            }
        }
        script.println(msg);
        script.flush();
        if (isPrint) {
            System.out.println(msg);
        }
    }

    public static void printMessage(String msg) {
        System.out.println(msg);
    }

    /**
     * Prints the message and logs it through the given manager; with no manager it is only
     * printed.
     */
    public static void printMessage(FileManager fileManager, String msg) {
        if (fileManager == null) {
            printMessage(msg);
        } else {
            fileManager.trace(msg, true);
        }
    }

    /**
     * Lists the entries of the directory. A missing directory raises FileNotFoundException.
     */
    public static List getFiles(String dirName) throws IOException {
        // listFiles also returns null for a path that is not a directory or cannot be read, which
        // raises the same exception.
        File[] list = new File(dirName).listFiles();
        if (list == null) {
            throw new FileNotFoundException(dirName);
        }
        // A mutable copy, in whatever order listFiles gives, which is not fixed.
        return new ArrayList(Arrays.asList(list));
    }

    public Object getCompressObj() {
        return compressObj;
    }

    public void setCompressObject(Object compressObj) {
        this.compressObj = compressObj;
    }

    public boolean isStatistics() {
        return statistics;
    }

    public void setStatistics(boolean statistics) {
        this.statistics = statistics;
    }

    /**
     * Closes the dump file and the script. The log stays open until logClose.
     */
    public synchronized void close() throws IOException {
        if (script != null) {
            script.close();
        }
        // Only one of bos and bis is set, depending on the mode.
        if (bos != null) {
            bos.close();
        }
        if (bis != null) {
            bis.close();
        }
    }

    public synchronized void logClose() {
        // After this, trace output is lost: a closed PrintWriter drops writes without throwing.
        log.close();
    }
}
