/*
 * Reads export records one after another from the import stream and replays them against the
 * database, decrypting fields when the file is encrypted. importInfo drives the loop: next fills
 * shared fields for the current record (type, schema, name, DDL, user, comments and, for type 12,
 * column types, insert DML, row counts and partition layout). The record's type then decides
 * whether importObject runs at once, hands the DDL to an index thread, or is deferred. Type 10 DDL
 * is queued and run only after every other record. importObject reads and rewrites objectDDL, so
 * it must run after next has filled the fields for the current record.
 */
package com.m.expimp.importer.v6;

import com.m.expimp.common.Base64Coder;
import com.m.expimp.common.Decryption;
import com.m.expimp.common.PSMUtil;
import com.m.expimp.importer.ImportMain;
import com.m.expimp.importer.IndexThread;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v4.Messages;
import com.m.expimp.importer.v5sp1.ImportInfo5SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.DbObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;

/**
 * Subclass that replaces the record reader with one that can decrypt fields, and replaces the loop
 * that dispatches each record by its type.
 */
public class ImportInfo6 extends ImportInfo5SP1 {

    /**
     * Built only in the constructor when isEncrypted holds; next checks it for null to choose
     * between the encrypted and the plain reader.
     */
    protected Decryption decryption;

    public ImportInfo6(ImportMain importMain) {
        super(importMain);
        // isEncrypted and encryptionKey are inherited fields read after the superclass constructor
        // returns; with no encryption no Decryption is built.
        if (isEncrypted) {
            decryption = new Decryption(encryptionKey);
        }

    }

    /**
     * Loops until next reports end of stream, dispatching each record by dbObjectType;
     * existImportData records whether any record reached the dispatch, and setErrorMsg runs when
     * none did.
     */
    protected void importInfo() throws IOException, Exception {
        ArrayList pendingSynonymDdlList = new ArrayList();
        while (this.next()) {
            // Marks the import file as statistics when the object name starts with the STAT_INFO_
            // prefix and ends with the schema name plus a closing quote. For example, schema "HR"
            // with its quotes stripped and one re-added gives the suffix HR", which matches
            // "STAT_INFO_HR".
            if (objectName.startsWith("\"STAT_INFO_") && objectName.endsWith(new StringBuffer().append(schemaName.replace("\"", "")).append("\"").toString())) {
                importFile.setStatistics(true);
            }

            if (skipImportInfo()) {
                MLogger.DEBUG(new StringBuffer().append("Skipping ").append(DbObject.getDbObjType(dbObjectType)).append(" ").append((schemaName == null ? "" : new StringBuffer().append(schemaName).append(".").toString())).append(objectName).toString());

                continue;

            }

            // Records for which userInfoChanged is false are dropped without setting
            // existImportData.
            if (!userInfoChanged()) {
                continue;
            }

            // Only case 12 reads rc; the other branches ignore importObject's return code.
            int rc = -1;

            switch (dbObjectType) {
                case 9:
                    // Background work is waited for before this record's DDL is executed.
                    waitForThread();
                    printProgress(dbObjectType);
                    importObject();
                    break;
                case 10: // Synonym should be imported after
                         // all user objects were imported
                    pendingSynonymDdlList.add(objectDDL);
                    // continue also bypasses existImportData, so queued records alone do not count
                    // as imported data.
                    continue;
                case 12:
                    printProgress(12);
                    rc = importObject();
                    // In ignore mode an existing table counts as success, so its rows are still
                    // loaded; otherwise the table is logged and its rows are not imported.
                    if (rc == IMPORT_OBJECT_ALREADY_EXIST) { // table exist
                        if (importParam.isIgnore()) { // make -1 successful in
                                                      // ignore mode
                            rc = IMPORT_OBJECT_SUCCESS;
                        } else {
                            MLogger.INFO(new StringBuffer().append("Table already exist: ").append(objectDDL).toString());
                            break;
                        }
                    }
                    if (rc == IMPORT_OBJECT_SUCCESS) {
                        importTableRows();
                    }
                    break;
                default:
                    // Calls parallelImportForTable in every mode except non-parallel DPL, then
                    // waits for threads before running this record.
                    if (!importParam.isDPL() || importParam.isParallelDPL()) {
                        parallelImportForTable();
                    }
                    waitForThread();
                    printProgress(dbObjectType);
                    importObject();
            }
            existImportData = true;
        }

        // Same condition as the default branch, applied once more after the last record has been
        // read.
        if (importParam.isParallelDPL() || !importParam.isDPL()) {
            parallelImportForTable();
        }

        // Queued type 10 DDL runs only here, after every other record and after waiting for
        // threads.
        if (0 != pendingSynonymDdlList.size()) {
            waitForThread();
            printProgress(10);
            importPendDdls(pendingSynonymDdlList);
        }

        if (!existImportData) {
            setErrorMsg();
        }
    }

    /**
     * Executes objectDDL for the current record and returns IMPORT_OBJECT_SUCCESS,
     * IMPORT_OBJECT_SKIPPED, IMPORT_OBJECT_ALREADY_EXIST, IMPORT_OBJECT_ALREADY_DEFINED or the raw
     * SQL error code.
     */
    protected int importObject() {
        // Script mode writes the DDL and each non-blank comment, each ended by a "/" line;
        // execution below still goes ahead.
        if (importParam.isScript() && !importFile.isStatistics()) {
            importFile.printToScript(objectDDL + "\n/", true);
            if (hasComment && objectComments != null) {
                for (int i = 0; i < objectComments.length; i++) {
                    if (objectComments[i] != null && objectComments[i].trim().length() != 0)
                        importFile.printToScript(objectComments[i] + "\n/", true);
                }
            }
        }

        // A statistics file is skipped when statistics were not requested; this comes after the
        // script output, so script mode without statistics writes nothing for it.
        if (!importParam.isStatistics() && importFile.isStatistics())
            return IMPORT_OBJECT_SKIPPED;

        // Types 3 and 2 are not executed here: the loop polls every 500 ms until an index thread
        // is free, so it only leaves through the return.
        if (dbObjectType == 3 || dbObjectType == 2) { // hand the DDL to an
                                                      // available index thread
            if (m_rgIndexThread != null && m_rgIndexThread.length > 0) {
                int nAvailIndexThread = -1;
                do {
                    nAvailIndexThread = IndexThread.getAvailableIndexThread(m_rgIndexThread, true);
                    if (nAvailIndexThread >= 0) {
                        m_rgIndexThread[nAvailIndexThread].setIndexDdl(objectDDL);
                        // notify needs the thread object's monitor, and setting m_bIndexReady
                        // under the same lock lets the waiting thread see the flag when it wakes.
                        synchronized (m_rgIndexThread[nAvailIndexThread]) {
                            m_rgIndexThread[nAvailIndexThread].m_bIndexReady = true;
                            m_rgIndexThread[nAvailIndexThread].notify();
                        }

                        // Success is reported once the DDL is handed over; errors raised later on
                        // the index thread are not returned to this caller.
                        return IMPORT_OBJECT_SUCCESS;
                    }
                    // An interrupt is only logged; polling continues.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        MLogger.ERROR(e);
                    }
                } while (true);
            }
        }

        try {
            // For type 21 the Base64 text between "IDENTIFIED BY '" and "' USING" is replaced by
            // its decoded bytes, and a marker found at index 0 is left as is.
            if (dbObjectType == 21) {

                StringBuffer sb = new StringBuffer("");
                String identifiedBy = "IDENTIFIED BY '";
                int beginIndex = objectDDL.indexOf(identifiedBy);
                if (beginIndex > 0) {

                    beginIndex = beginIndex + identifiedBy.length();
                    int endIndex = objectDDL.indexOf("' USING");
                    String encodedPassword = objectDDL.substring(beginIndex, endIndex);

                    String decodedPassword = null;

                    byte[] decodedByte = null;
                    decodedByte = Base64Coder.decodeLines(encodedPassword);
                    decodedPassword = new String(decodedByte);
                    objectDDL = objectDDL.substring(0, beginIndex) + decodedPassword + objectDDL.substring(endIndex);
                }

                sb.append(objectDDL);
                // When the quoted, upper-cased connected user differs from the owner found by
                // seekImpUserName and the DDL has no PUBLIC, " DBLINK_OWNER IS " plus that owner
                // is appended.
                String impUserName = seekImpUserName(userName);
                String connectedUser = new StringBuffer().append("\"").append(importParam.getUserName().toUpperCase()).append("\"").toString();

                if (!connectedUser.equals(impUserName) && objectDDL.indexOf("PUBLIC") < 0) {
                    sb.append(" DBLINK_OWNER IS ");
                    sb.append(impUserName);
                }
                objectDDL = sb.toString();
            }

            if (dbObjectType == 15) {
                // disable JDBC escape processing for the PSM body
                stmt.setEscapeProcessing(false);
                // Escape processing is turned off so that braces in a PSM body are not rewritten
                // by the driver. It is turned back on after the execute, or in the catch below
                // when it fails.
                if (tbMajorVersion <= 7) { // server version 7 or lower: remove
                                           // "wrapping" if exists.
                    if (objectDDL.toLowerCase().indexOf("wrapping") > 0)
                        objectDDL = objectDDL.replaceFirst("(?i)wrapping", "");
                }
            }

            // In import mode 3, types 15 and 16 have their owner rewritten to the record's user
            // name without quotes, and script mode logs the changed DDL.
            if (3 == importMode && (dbObjectType == 15 || dbObjectType == 16)) {
                objectDDL = PSMUtil.changePSMOwner(objectDDL, userName.replace("\"", ""));
                if (importParam.isScript()) {
                    importFile.printToScript(new StringBuffer().append("DLL Changed: ").append(objectDDL).append("\n/").toString(), true);
                }
            }

            // Comments run only after the object DDL succeeds; a failure in either jumps to the
            // catch, where the escape processing for type 15 is restored.
            stmt.executeUpdate(objectDDL);

            if (dbObjectType == 15) {
                stmt.setEscapeProcessing(true);
            }

            if (hasComment && objectComments != null) {
                for (int i = 0; i < objectComments.length; i++) {
                    if (objectComments[i] != null && objectComments[i].trim().length() != 0)
                        stmt.executeUpdate(objectComments[i]);
                }
            }
        } catch (SQLException e) {
            if (dbObjectType == 15) {
                try {
                    stmt.setEscapeProcessing(true);
                } catch (SQLException ex) {
                    MLogger.ERROR(ex);
                }
            }
            int errCode = e.getErrorCode();
            int nRet = errCode;

            boolean bTrace = true;

            // Error codes -7104 through -7097 map to IMPORT_OBJECT_ALREADY_EXIST and are not
            // traced in ignore mode; -7183 maps to IMPORT_OBJECT_ALREADY_DEFINED and is still
            // traced. For example, -7100 with ignore returns ALREADY_EXIST silently.
            if (errCode >= -7104 && errCode <= -7097) {
                nRet = IMPORT_OBJECT_ALREADY_EXIST;
                if (importParam.isIgnore()) {
                    bTrace = false;
                }
            } else if (errCode == -7183) {
                nRet = IMPORT_OBJECT_ALREADY_DEFINED;
            } else {
                nRet = errCode; // differentiate errCode from db object exist
            }

            if (bTrace) {
                // Type 21 DDL now holds the decoded password, so the traced text goes through
                // maskLinkPassword.
                String traceDDL = dbObjectType == 21 ? maskLinkPassword(objectDDL) : objectDDL;
                SQLException current = e;
                // Walks the chain of SQLExceptions, logging and printing each one and marking the
                // run as failed for every link.
                do {
                    String msg = new StringBuffer().append(Messages.getString("ImportInfo4.0")).append(Messages.getString("ImportInfo4.1")).append(current.getErrorCode()).append(": ").append(current.getMessage()).append(" :\n").append(traceDDL).toString();

                    MLogger.ERROR(msg);
                    System.out.println(msg);

                    importMain.setHasError(true);
                    current = current.getNextException();
                } while (current != null);
            }

            return nRet;
        }

        return IMPORT_OBJECT_SUCCESS;
    }

    /**
     * Returns false once the reader throws EOFException at the end of the stream; a padding
     * failure during decryption becomes an IOException with the wrong-password message.
     */
    protected boolean next() throws IOException {
        boolean result = true;
        try {
            // A decryption object exists only for encrypted files (see the constructor). A
            // record that does not decrypt fails the run: the password is wrong (a DATA_ONLY
            // header holds nothing encrypted, so this is where such a file first shows it).
            if (decryption != null) {
                readEncryptedObjectInfo();
            } else {
                readObjectInfo();
            }
        } catch (BadPaddingException e) {
            throw new IOException(com.m.expimp.importer.Messages.getString("ImportMain.67"));
        } catch (EOFException e) {
            result = false;
        }

        return result;
    }

    /**
     * Field order: a type byte, a 2-byte comment flag, a 2-byte schema length with bytes, then
     * 4-byte length-prefixed name, DDL, user and table info, optional comments, and the table
     * block for type 12. Odd encryptionMode values decrypt each string; even values read it as
     * UTF-16BE.
     */
    protected void readEncryptedObjectInfo() throws IOException, BadPaddingException {
        int len = 0;
        dbObjectType = -1;
        colDataTypes = null;

        // read returns -1 at end of stream, and a type byte of 0 is treated the same way, ending
        // the record loop.
        if ((dbObjectType = bis.read()) <= 0)
            throw new EOFException();

        // read comment existence
        bis.read(lenShortBytes);
        hasComment = (1 == Util.byte2int(lenShortBytes, 0, 2));

        // read Schema name
        bis.read(lenShortBytes);
        len = Util.byte2int(lenShortBytes, 0, 2);
        // A schema length of 0, or 65534 and above, leaves schemaName null and reads no bytes.
        if (len > 0 && len < 65534) {
            strBytes = new byte[len];
            bis.read(strBytes);
            if (encryptionMode % 2 == 1) {
                schemaName = decryption.decrypt(strBytes);
            } else {
                schemaName = new String(strBytes, "UTF-16BE");
            }
        } else {
            schemaName = null;
        }

        // read object name
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        if (encryptionMode % 2 == 1) {
            objectName = decryption.decrypt(strBytes);
        } else {
            objectName = new String(strBytes, "UTF-16BE");
        }

        if (MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer().append("    ").append(DbObject.getDbObjType(dbObjectType)).append(" ").append((schemaName == null ? "" : new StringBuffer().append(schemaName).append(".").toString())).append(objectName).toString());
        }

        // read object DDL
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        if (encryptionMode % 2 == 1) {
            objectDDL = decryption.decrypt(strBytes);
        } else {
            objectDDL = new String(strBytes, "UTF-16BE");
        }

        // read user name
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        if (encryptionMode % 2 == 1) {
            userName = decryption.decrypt(strBytes);
        } else {
            userName = new String(strBytes, "UTF-16BE");
        }

        // read table name
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        if (encryptionMode % 2 == 1) {
            tableInfo = decryption.decrypt(strBytes);
        } else {
            tableInfo = new String(strBytes, "UTF-16BE");
        }

        // read comment info
        if (hasComment) {
            // Comment text is read only for types 12, 14, 20 and 22 when the flag is set; any
            // other case clears objectComments so a previous record's comments are not reused.
            if (dbObjectType == 12 || dbObjectType == 14 || dbObjectType == 20 || dbObjectType == 22) {
                bis.read(lenBytes);// get Comments
                len = Util.byte2int(lenBytes, 0, 4);
                strBytes = readBytes(len);
                if (encryptionMode % 2 == 1) {
                    objectComments = splitComments(decryption.decrypt(strBytes));
                } else {
                    objectComments = splitComments(new String(strBytes, "UTF-16BE"));
                }
            } else {
                objectComments = null;
            }
        } else {
            objectComments = null;
        }

        // Cleared for every record.
        subDDL = null;
        // read table row info
        if (dbObjectType == 12) {
            readEncryptedTableInfo();
        }
    }

    /**
     * Reads the type 12 row block: column type bytes, insert DML, row size, an 8-byte row count,
     * optional packed and subpartition flags, then the partition layout into a new
     * ActiveTableInfo.
     */
    protected void readEncryptedTableInfo() throws IOException, BadPaddingException {

        if (MLogger.isTraceEnabled()) {
            MLogger.TRACE("start");
        }
        int len = 0;
        int i;
        byte[] longBytes = new byte[8];
        if (MLogger.isTraceEnabled()) {
            MLogger.TRACE("begin");
        }
        // read column data types
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        byte[] typeBytes = readBytes(len);
        // One byte per column; & 0xFF makes it unsigned, so a byte of -1 becomes type 255.
        colDataTypes = new int[len];
        if (MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer().append("Column types for").append(schemaName).append(".").append(objectName).toString());
        }
        for (i = 0; i < len; i++) {
            colDataTypes[i] = typeBytes[i] & 0xFF;
            if (MLogger.isDebugEnabled()) {
                MLogger.DEBUG(new StringBuffer().append("\tColumnType[").append(i).append("]=").append(colDataTypes[i]).toString());
            }
        }

        // read insert DML
        bis.read(lenBytes);
        len = Util.byte2int(lenBytes, 0, 4);
        strBytes = readBytes(len);
        // The insert DML uses encryptionMode below 3 to decide, not parity: modes 1 and 2 are
        // decrypted, 3 and above are read as UTF-16BE.
        if (encryptionMode < 3) {
            insertDml = decryption.decrypt(strBytes);
        } else {
            insertDml = new String(strBytes, "UTF-16BE");
        }
        if (MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer().append("Insert DML : ").append(insertDml).toString());
        }

        // read Row size
        bis.read(lenBytes);
        tableRowSize = Util.byte2int(lenBytes, 0, 4);
        if (MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer().append("Table Row Size : ").append(tableRowSize).toString());
        }

        // read row count
        bis.read(longBytes);
        tableRowCount = Util.byte2long(longBytes, 0, 8);
        if (MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer().append("Table Row Count : ").append(tableRowCount).toString());
        }

        // The two 2-byte flags are present only when both the export file version and the export
        // server version are 4 or more; any nonzero value means true.
        if (expMajorVersion >= 4 && importParam.getExportServerVer() >= 4) {
            byte[] splitBytes = new byte[2];
            bis.read(splitBytes);
            isPacked = (0 != Util.byte2int(splitBytes, 0, 2));
            bis.read(splitBytes);
            hasSubpartition = (0 != Util.byte2int(splitBytes, 0, 2));
            if (MLogger.isDebugEnabled()) {
                MLogger.DEBUG(new StringBuffer().append("packed : ").append(isPacked).toString());
                MLogger.DEBUG(new StringBuffer().append("has subpartition : ").append(hasSubpartition).toString());
            }
        }

        // read partition information
        activeTable = new ActiveTableInfo();
        int value = 0;
        String partitionName = null;

        bis.read(lenBytes);
        value = Util.byte2int(lenBytes, 0, 4);
        activeTable.numOfPartition = value;
        if (MLogger.isDebugEnabled()) {
            MLogger.DEBUG(new StringBuffer().append("Number of Partition : ").append(value).toString());
        }

        // Zero partitions is followed by one int, the table's file count. A positive count is
        // followed by that many name and file-count pairs, and a negative count reads nothing
        // further.
        if (0 == activeTable.numOfPartition) {
            bis.read(lenBytes);
            value = Util.byte2int(lenBytes, 0, 4);
            activeTable.numOfTableFile = value;
        } else if (activeTable.numOfPartition > 0) {
            i = 0;
            int partitionFileCount = 0;
            for (i = 0; i < activeTable.numOfPartition; i++) {
                bis.read(lenBytes);
                len = Util.byte2int(lenBytes, 0, 4);
                strBytes = readBytes(len);
                if (encryptionMode % 2 == 1) {
                    partitionName = decryption.decrypt(strBytes);
                } else {
                    partitionName = new String(strBytes, "UTF-16BE");
                }

                bis.read(lenBytes);
                partitionFileCount = Util.byte2int(lenBytes, 0, 4);
                activeTable.partitionNameList.add(partitionName);
                activeTable.partitionFileCntList.add(new Integer(partitionFileCount));
            }
            // One counter slot for each partition read above.
            activeTable.currPartitionFileCnt = new int[activeTable.numOfPartition];
        }

        if (MLogger.isTraceEnabled()) {
            MLogger.TRACE("end");
        }
    }

    /**
     * Reads exactly len bytes: lengths up to 8192 use readFully, and larger ones are gathered in
     * chunks so partial reads are accumulated.
     */
    private byte[] readBytes(int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid length in import file: " + len);
        }
        final int chunkSize = 8192;
        // A short field is read in full in one call; end of stream before it is in raises
        // EOFException, as in the chunked branch below.
        if (len <= chunkSize) {
            byte[] bytes = new byte[len];
            new DataInputStream(bis).readFully(bytes);
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = len;
        while (remaining > 0) {
            // The last chunk gets an exact-size buffer so the read never consumes bytes of the
            // next field. For example, 20000 bytes read as 8192, 8192 and then a 3616-byte buffer
            // when each read fills its buffer.
            byte[] buf = remaining < chunkSize ? new byte[remaining] : chunk;
            int n = bis.read(buf);
            // A stream ending before len bytes arrive raises EOFException, which next treats as
            // the end of records.
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

}
