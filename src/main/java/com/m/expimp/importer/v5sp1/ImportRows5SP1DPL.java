/*
 * Imports one table's exported data files through direct path load streams rather than INSERT
 * statements, as one of several workers sharing an ActiveTableInfo. File indices, and for a
 * partitioned table the partitions in round-robin order, are claimed from counters in that shared
 * object under its lock. makeDPLStream opens one stream for the table or one for each partition
 * claimed. The parent's importRows loads the rows of each claimed file, and commitRows runs after
 * the table's or each partition's files. Readers and streams stay open in lists until
 * closeDPLStream closes them all together. finImportRows only updates the shared row total and
 * worker count.
 */
package com.m.expimp.importer.v5sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.common.ReadFileV2;
import com.m.expimp.importer.AbstractImportRows;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v4.ImportRows4DPL;
import com.m.internal.jdbc.MInternalConnection;
import com.m.internal.jdbc.dpl.MInternalDirPathMetaData;
import com.m.internal.jdbc.dpl.MInternalDirPathStream;
import com.m.toolcom.Util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;

public class ImportRows5SP1DPL extends ImportRows4DPL {
  protected String                   currPartitionName   = null;
  protected int                      currFileCnt         = 0;
  protected int                      currPartitionCnt    = 0;
  protected int                      numOfPartitionFile  = 0;
  protected int                      importedFileCnt     = 0;

  /**
   * Every reader and stream that importRows opens, held open until closeDPLStream closes both
   * lists and empties them.
   */
  protected ArrayList                readFileList        = null;
  protected ArrayList                dplStreamList       = null;
  
  /**
   * Exhausted partitions this worker has met; it is reset at the start of each partitioned run of
   * importRows.
   */
  protected int                      increaseCnt         = 0;
  protected AbstractImportRows[]     importRows          = null;

  public ImportRows5SP1DPL(FileManager importFile, ParamManager importParam, 
      int t, Connection conn, boolean[] threadActive,
      boolean charConv, int[] colDataTypes, long tableRowCount,
      String impUserName, String schemaName, String tableName,
      String expCharSet, String expNCharSet, String impCharSet,
      String insertDml, int tableRowSize, int maxBindSize,
      boolean isGzipPack, ActiveTableInfo activeTable,
      int expMajorVersion, int expMinorVersion) {
    super(importFile, importParam, t, conn, threadActive, charConv,
        colDataTypes, tableRowCount, impUserName, schemaName, tableName,
        expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, maxBindSize,
        isGzipPack, expMajorVersion, expMinorVersion);
    this.activeTable= activeTable;
    // Balanced by the decrement in finImportRows; both hold the table's lock, as the table's
    // other workers change the count too.
    synchronized (activeTable) {
      this.activeTable.parallelCnt++;
    }
    readFileList  = new ArrayList();
    dplStreamList = new ArrayList();
  }

  /**
   * Sets colCnt, which makeDPLStream uses as the metadata column count and as the number of
   * m_rgstrColNames entries it reads, so this must run before importRows. No statement is prepared
   * here.
   */
  protected void iniImportRows() throws SQLException, IOException {
    changeCurrentSchema();
    colCnt = colDataTypes.length;
    checkLargeCol();
    setColumnNames(insertDml);
  }

  protected void importRows() throws SQLException, IOException, BadPaddingException {
    // One stream covers the whole unpartitioned table. It is made before any file is claimed, so a
    // worker that finds no file left still opens a stream and then closes it.
    if (0 == activeTable.numOfPartition) {
      makeDPLStream();
      while (true) {
        synchronized (activeTable) { // ---> 동기화 start
          if ((currFileCnt= activeTable.currFileCnt++) >= activeTable.numOfTableFile) {
            break;
          }
          importedFileCnt++;
        } // ---> 동기화 end
        
        if (expVersion >= 503) {
          readFile = new ReadFileV2(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(),
              schemaName, tableName, importParam.isFileNameEncoding(), importParam.getBuffSize(), isGzipPack, currPartitionName,
              currFileCnt, isEncrypted);          
        } else {        
          readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(),
              schemaName, tableName, importParam.isFileNameEncoding(), importParam.getBuffSize(), isGzipPack, currPartitionName,
              currFileCnt, isEncrypted);
        }
        // The reader is not closed once its file is loaded; it stays in readFileList until
        // closeDPLStream runs.
        readFileList.add(readFile);
        super.importRows();
      }
      // The rows of every file this worker loaded are committed once, then the streams and readers
      // are closed. The closeDPLStream at the end of the method then finds both lists empty.
      commitRows();
      closeDPLStream();
    } else if (activeTable.numOfPartition > 0) {
      increaseCnt = 0;
      while (true) {
        synchronized (activeTable) { // ---> 동기화 start
          if (increaseCnt == activeTable.numOfPartition) {
            break;
          }
          // Shared round-robin cursor, wrapped before use: with 3 partitions and the cursor at 3,
          // this worker takes partition 0 and leaves the cursor at 1.
          activeTable.currPartitionCnt = activeTable.currPartitionCnt % activeTable.numOfPartition;
          currPartitionCnt  = activeTable.currPartitionCnt++; // 각스레드가 파티션간 순서대로 진행함
          if (activeTable.currPartitionFileCnt[currPartitionCnt] >= ((Integer)activeTable.partitionFileCntList.get(currPartitionCnt)).intValue()) {
            increaseCnt++;
            continue;
          }
          this.currPartitionName = (String) activeTable.partitionNameList.get(currPartitionCnt);
        } // ---> 동기화 end
        // A new stream is opened for each partition this worker takes. Earlier streams stay open
        // until the final closeDPLStream, and the dirPathStream field refers to the newest one.
        makeDPLStream();        
        // partition file을 모두 읽기 전까지 
        while (true) {
          synchronized (activeTable) { // ---> 동기화 start
            if ((currFileCnt= activeTable.currPartitionFileCnt[currPartitionCnt]++) >= ((Integer)activeTable.partitionFileCntList.get(currPartitionCnt)).intValue()) {
              break;
            }
            importedFileCnt++;
          } // ---> 동기화 end
          if (expVersion >= 503){
            readFile = new ReadFileV2(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(),
                schemaName, tableName, importParam.isFileNameEncoding(), importParam.getBuffSize(), isGzipPack, currPartitionName,
                currFileCnt, isEncrypted);
          } else {
          readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(),
              schemaName, tableName, importParam.isFileNameEncoding(), importParam.getBuffSize(), isGzipPack, currPartitionName,
              currFileCnt, isEncrypted);
          }
          readFileList.add(readFile);
          super.importRows();
        }
        // Commits this partition's loaded rows before the next partition is claimed.
        commitRows();
      }
    }
    // Closes every reader and every stream that this run opened.
    closeDPLStream();
  }

  /**
   * The schema is impUserName, or schemaName when that is null. Parallel and partition settings
   * are sent only when the parameters report parallel direct path support. Parallel mode also
   * needs the option to be enabled and the table to have no long or LOB columns. An unpartitioned
   * table gets an empty partition name.
   */
  protected void makeDPLStream() throws SQLException {    
    MInternalDirPathMetaData dirPathMetaData = new  MInternalDirPathMetaData();

    dirPathMetaData.setSchema(impUserName != null ? impUserName:schemaName);
    dirPathMetaData.setTable(tableName);
    if (importParam.isSupportParallelDPL()) {
      if (importParam.isParallelDPL() 
          && (false == this.hasLongLob())) {
        dirPathMetaData.setParallelFlag(true); 
      }
      if (null == currPartitionName) {
        dirPathMetaData.setPartition("");
      } else {
        dirPathMetaData.setPartition(currPartitionName);        
      }
    }
    dirPathMetaData.setColumnCnt(colCnt);
    // Logging is always off, and the stream buffer is sized by maxBindSize.
    dirPathMetaData.setLogFlag(false);
    dirPathMetaData.setBufferSize(maxBindSize);
    // The metadata numbers columns from 1, while m_rgstrColNames is indexed from 0.
    for (int i= 0; i < colCnt; i++) {
      dirPathMetaData.setColumn(i+1 /*indexFromOne*/, this.m_rgstrColNames[i]);
    }

    dirPathStream = ((MInternalConnection)conn).createDirPathStream (dirPathMetaData);
    // Recorded so that closeDPLStream can close it together with any earlier streams.
    dplStreamList.add(dirPathStream);
  }

  /**
   * No commit or close happens here, because importRows commits and closes on its own path. Only
   * the worker whose addition makes the shared row total equal tableRowCount prints the summary.
   */
  protected void finImportRows() {
    if (importedFileCnt > 0) {
      synchronized (activeTable) { // ---> 동기화 start
        activeTable.importedRowCnt += this.importRowCount;
        if (activeTable.importedRowCnt == tableRowCount) {
          printImportMsg();
        }
      } // ---> 동기화 end
    }
    synchronized (activeTable) {
      activeTable.parallelCnt--;
    }
  }

  protected void printImportMsg() {
    String tmpTableName= tableName.replaceAll("\"", "");
    // The user name falls back to schemaName, and the STAT_INFO_ skip also requires the
    // quote-stripped table name to be exactly 24 characters.
    String tmpUserName = (impUserName != null ? impUserName:schemaName).replaceAll("\"", "");
    if ((tmpTableName.startsWith("STAT_INFO_")) && (tmpTableName.endsWith(tmpUserName))
        && (tmpTableName.length()==24)) {
      return;
    }

    StringBuffer str1 = new StringBuffer();
    StringBuffer str2 = new StringBuffer();

    str1.append("      [").append(t).append("] ");
    str1.append(tmpUserName).append(".").append(tmpTableName);
    if (hasException == false) {
      str2.append(activeTable.importedRowCnt).append("/").append(tableRowCount);
      str2.append(Messages.getString ("AbstractImportRows.1"));
    } else {
      str2.append(activeTable.importedRowCnt).append("/").append(tableRowCount);
      str2.append(Messages.getString ("AbstractImportRows.2"));
    }
    // Pads the line to 80 columns, or cuts str1 so that str1, the 5-character marker and str2
    // total 80. For example, with a 25-character str2, str1 keeps 50 characters.
    int len= 80 - str1.length() - str2.length();
    if (len > 0) {
      String space= Util.makeSpaceStr(' ', len);
      importFile.trace(new StringBuffer().append(str1).append(space).append(str2).toString(), true);
    } else {
      String space= "...\" ";
      int ofsTo= 80 - str2.length() - space.length();
      importFile.trace(new StringBuffer().append(str1.substring(0, ofsTo)).append(space).append(str2).toString(), true);       
    }
  }

  /**
   * Closes the current reader and clears the reference, so a second call does nothing.
   */
  protected void closeFile() throws IOException {
    if (readFile != null) {
      readFile.close();
      readFile = null;
    }
  }

  /**
   * Each loop takes the list size once and removes items from the front, closing readers before
   * streams. If a close throws, the remaining items stay in the lists.
   */
  protected void closeDPLStream() throws IOException {
    for (int i= 0, readFileCnt= readFileList.size(); i < readFileCnt; i++) {
      ReadFile readFile = (ReadFile) readFileList.remove(0);
      readFile.close();
    }    
    for (int i= 0, dplStreamCnt= dplStreamList.size(); i < dplStreamCnt; i++) {
      MInternalDirPathStream dplStream = (MInternalDirPathStream) dplStreamList.remove(0);
      dplStream.close();
    }    
  }

  /**
   * Reports, under the table lock, whether every file has been claimed: for an unpartitioned
   * table, when the shared file cursor has reached numOfTableFile, and otherwise when every
   * partition's cursor has reached its file count. Cursors grow past the counts on failed claims,
   * so the test is >= rather than ==. Claimed files may still be loading.
   */
  protected boolean isFinished() {
    int     finishedCnt = 0;
    boolean result      = false;
    synchronized (activeTable) { // ---> 동기화 start
      if (0 == activeTable.numOfPartition) {
        if (activeTable.currFileCnt >= activeTable.numOfTableFile) {
          result = true;
        }         
      } else {
        for (int i= 0; i< this.activeTable.numOfPartition; i++) {
          if (activeTable.currPartitionFileCnt[i] >= ((Integer)activeTable.partitionFileCntList.get(i)).intValue()) {
            finishedCnt++;
          }
        }
        if (finishedCnt == activeTable.numOfPartition) {
          result = true;          
        }
      }
    } // ---> 동기화 end
    return result;
  }
}
