/*
 * Imports one table's exported data files with a prepared INSERT, as one of several workers
 * sharing an ActiveTableInfo. Workers claim file indices from counters in that shared object under
 * its lock, so each index goes to one worker only. For a partitioned table they walk the
 * partitions round-robin and re-prepare the INSERT with a PARTITION clause for each partition.
 * Each claimed file is opened as a ReadFile or ReadFileV2, and the parent class's importRows loads
 * its rows. finImportRows commits, closes, adds this worker's rows to the table total, prints the
 * summary when that total reaches the expected count, and gives back the worker's slot in
 * parallelCnt.
 */
package com.m.expimp.importer.v5sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ReadFile;
import com.m.expimp.common.ReadFileV2;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v4.ImportRows4;
import com.m.internal.jdbc.MInternalPreparedStatement;
import com.m.toolcom.Util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;

public class ImportRows5SP1 extends ImportRows4 {
  protected int                      numOfTableFile      = 0;
  protected int                      numOfPartition      = 0;
  protected int                      numOfPartitionFile  = 0;
  protected ArrayList                partitionNameList   = null;
  protected ArrayList                partitionFileCntList= null;
  
  /**
   * Partition being loaded, or null for an unpartitioned table; it is passed to every reader
   * together with currFileCnt and is used by addPartitionClause.
   */
  protected String                   currPartitionName   = null;
  /**
   * Index of the file claimed last from a shared counter; it is read before the bound check, so
   * after the final failed claim it holds a value at or past the file count.
   */
  protected int                      currFileCnt         = 0;
  protected int                      currPartitionCnt    = 0;
  /**
   * Number of files this worker actually claimed; while it is zero, finImportRows adds nothing to
   * the table's row total and prints nothing.
   */
  protected int                      importedFileCnt     = 0;

  public ImportRows5SP1(FileManager importFile, ParamManager importParam, int t, Connection conn,
      boolean[] threadActive, boolean charConv, int[] colDataTypes, long tableRowCount, String impUserName,
      String schemaName, String tableName, String expCharSet, String expNCharSet, String impCharSet, String insertDml,
      int tableRowSize, boolean isGzipPack, ActiveTableInfo activeTable, int expMajorVersion, int expMinorVersion) {
    super(importFile, importParam, t, conn, threadActive, charConv, colDataTypes, tableRowCount, impUserName,
        schemaName, tableName, expCharSet, expNCharSet, impCharSet, insertDml, tableRowSize, isGzipPack, expMajorVersion,
        expMinorVersion);
    this.activeTable = activeTable;
    // Counts this worker among the table's parallel workers; finImportRows decrements it again, so
    // every constructed instance must reach finImportRows. Both hold the table's lock, as the
    // table's other workers change the count too.
    synchronized (activeTable) {
      this.activeTable.parallelCnt++;
    }
  }

  /**
   * Prepares the table-level INSERT. For a partitioned table, importRows replaces this statement
   * for each partition.
   */
  protected void iniImportRows() throws SQLException, IOException {
    changeCurrentSchema();
    colCnt = colDataTypes.length;
    bindedSize = tableRowSize;
    pstmt = (MInternalPreparedStatement) conn.prepareStatement(insertDml);
    checkLargeCol();
  }

  protected void changePreparedStatement() throws SQLException {
    // Called only after currPartitionName has been set; with a null name addPartitionClause would
    // return null.
    String newInsertDml = addPartitionClause();
    pstmt = (MInternalPreparedStatement) conn.prepareStatement(newInsertDml);
  }

  /**
   * Inserts a PARTITION clause after the first occurrence of the table name with a space on each
   * side. For table T, partition P1 and DML "INSERT INTO T VALUES (?)", from is " T " and the
   * result is "INSERT INTO T PARTITION(P1) VALUES (?)". replaceFirst reads from as a regular
   * expression and to as a replacement pattern.
   */
  protected String addPartitionClause() {
    String        newInsertDml  = null;
    StringBuffer  from= null;
    StringBuffer  to  = null;
    
    if (currPartitionName != null) {
      from= new StringBuffer();
      to  = new StringBuffer(); 
      from.append(" ").append(tableName).append(" ");
      to.append(from).append("PARTITION(").append(currPartitionName).append(") ");
      newInsertDml = insertDml.toString().replaceFirst(from.toString(), to.toString());
    }

    return newInsertDml;
  }
  
  protected void importRows() throws SQLException, IOException, BadPaddingException {
    // Unpartitioned table: each pass claims the next file index of the table. The post-increment
    // under the lock gives every index to one worker only, and the counter keeps growing past
    // numOfTableFile as workers find no file left.
    if (0 == activeTable.numOfPartition) {
      while (true) {
        synchronized (activeTable) { // ---> 동기화 start
          if ((currFileCnt= activeTable.currFileCnt++) >= activeTable.numOfTableFile) {
            break;
          }
          importedFileCnt++;
        } // ---> 동기화 end
        // Export version 503 and later are read with ReadFileV2; earlier exports are read with
        // ReadFile.
        if (expVersion >= 503) {
          readFile = new ReadFileV2(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(),
              schemaName, tableName, importParam.isFileNameEncoding(), importParam.getBuffSize(), isGzipPack, currPartitionName,
              currFileCnt, isEncrypted);          
        } else {
          readFile = new ReadFile(hasBlob, hasClob, hasNclob, hasLong, hasLongraw, importParam.getDirName(),
              schemaName, tableName, importParam.isFileNameEncoding(), importParam.getBuffSize(), isGzipPack, currPartitionName,
              currFileCnt, isEncrypted);
        }
        // Loads every row of the current reader through pstmt, then closes the file before the
        // next claim.
        super.importRows();
        closeFile();
      }
    } else if (activeTable.numOfPartition > 0) {
      // Counts how often this worker has met an exhausted partition; the loop ends when the count
      // reaches numOfPartition.
      int     increaseCnt = 0;
      while (true) {
        synchronized (activeTable) { // ---> 동기화 start
          if (increaseCnt == activeTable.numOfPartition) {
            break;
          }
          // Wraps the shared partition cursor so that all workers share one round-robin. With 3
          // partitions and the cursor at 3, this worker takes partition 0 and leaves the cursor at
          // 1 for the next worker.
          activeTable.currPartitionCnt = activeTable.currPartitionCnt % activeTable.numOfPartition;
          currPartitionCnt  = activeTable.currPartitionCnt++; // 각스레드가 파티션간 순서대로 진행함
          if (activeTable.currPartitionFileCnt[currPartitionCnt] >= ((Integer)activeTable.partitionFileCntList.get(currPartitionCnt)).intValue()) {
            increaseCnt++;
            continue;
          }
          currPartitionName = (String) activeTable.partitionNameList.get(currPartitionCnt);
        } // ---> 동기화 end
        // Re-prepares pstmt with this partition's clause; closePreparedStatement releases it once
        // the partition's files run out.
        changePreparedStatement();
        // partition file을 모두 읽기 전까지 
        while (true) {
          synchronized (activeTable) { // ---> 동기화 start
            // Same claim as in the unpartitioned loop, but from this partition's own counter, so
            // several workers can load files of one partition at the same time.
            if ((currFileCnt= activeTable.currPartitionFileCnt[currPartitionCnt]++) >= ((Integer)activeTable.partitionFileCntList.get(currPartitionCnt)).intValue()) {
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
          super.importRows();
          closeFile();
        }
        closePreparedStatement();
      }
    }
  }

  /**
   * committed becomes true after the commit step whether or not a commit ran, so only an exception
   * from the commit itself zeroes the rows. An exception while closing the reader or the statement
   * is only printed.
   */
  protected void finImportRows() {
    boolean committed = false;
    try {
      if (conn != null && loadSuccessful == true) {
        conn.commit();
      }
      committed = true;
      if (readFile != null) readFile.close();
      if (pstmt    != null) pstmt.close();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (SQLException e) {
      e.printStackTrace();
      // A failed commit loses this worker's rows: they are not counted as imported, and the
      // import ends with errors.
      if (!committed) {
        importRowCount = 0;
        hasException = true;
        importMain.setHasError(true);
      }
    }
    // Only the worker whose addition makes the shared total equal tableRowCount prints the
    // summary; if the totals never match, no summary is printed.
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

  /**
   * Called after each file in importRows; readFile still refers to the closed reader afterwards.
   */
  protected void closeFile() throws SQLException, IOException {
    if (readFile != null) readFile.close();
  }


  /**
   * Nulls pstmt after closing it, so the close in finImportRows is skipped after the partitioned
   * path.
   */
  protected void closePreparedStatement() throws SQLException {
    if (pstmt != null) {
      pstmt.close();
      pstmt = null;
    }
  }

  protected void printImportMsg() {
    // Quotes are stripped before names are matched and printed. A table named STAT_INFO_ whose
    // name ends with the user name gets no line.
    String tmpTableName= tableName.replaceAll("\"", "");
    String tmpUserName = impUserName.replaceAll("\"", "");
    if ((tmpTableName.startsWith("STAT_INFO_")) && (tmpTableName.endsWith(tmpUserName))) {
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
    // Pads the line to 80 columns, with the name on the left and the row counts and message on the
    // right.
    int len= 80 - str1.length() - str2.length();
    if (len > 0) {
      String space= Util.makeSpaceStr(' ', len);
      importFile.trace(new StringBuffer().append(str1).append(space).append(str2).toString(), true);
    } else {
      // When the line is too long, str1 is cut so that it, the 5-character marker and str2 fill
      // exactly 80 columns. For example, with a 30-character str2, str1 keeps its first 45
      // characters.
      String space= "...\" ";
      int ofsTo= 80 - str2.length() - space.length();
      importFile.trace(new StringBuffer().append(str1.substring(0, ofsTo)).append(space).append(str2).toString(), true);       
    }
  }

}
