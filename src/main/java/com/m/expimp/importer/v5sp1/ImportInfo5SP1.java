/*
 * Extends the v4 object importer with partition-aware table reading, scheduling of row-loading
 * threads and statistics import. importInfo walks the exported objects: it flags the file as
 * statistics when an object name matches STAT_INFO_ for its schema, loads table rows after table
 * DDL, and keeps synonyms for the end. Between other objects it calls parallelImportForTable,
 * which starts extra loaders in idle slots. Threads share the threadActive array as both flags and
 * monitor, and getNextImportRowsIdx picks the running table that has files left. importSchemaStats
 * later feeds each recorded statistics table to DBMS_STATS and drops it.
 */
package com.m.expimp.importer.v5sp1;

import com.m.expimp.importer.ImportMain;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v4.ImportInfo4;
import com.m.expimp.importer.v6.ImportRows6;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.DbObject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class ImportInfo5SP1 extends ImportInfo4{

	// {schema, stat table} of every statistics table whose rows were loaded.
	private ArrayList statTables = new ArrayList();

	public ImportInfo5SP1(ImportMain importMain){
		super(importMain);
	}

	protected void importTableRows(){
		if (importFile.isStatistics()){
			// Recorded before the rows load so importSchemaStats can use the table later;
			// duplicates are not filtered.
			statTables.add(new String[] {schemaName, objectName});
		}
		super.importTableRows();
	}
	
	/**
	 * 테이블 정보를 읽고 Parallel 관련 정보 설정
	 * @throws IOException 
	 */
	@Override
	protected void readTableInfo() throws IOException {
		if (MLogger.isTraceEnabled()){
			MLogger.TRACE("start"); //$NON-NLS-1$
		}
		
		super.readTableInfo();
		
		int value = 0;
		int len = 0;
		
		// A new ActiveTableInfo replaces the previous table's. After the v3 fields comes a 4-byte
		// partition count, then either a 4-byte file count when it is 0, or for each partition a
		// 4-byte name length, a UTF-16BE name of that many bytes and a 4-byte file count. A
		// negative count reads nothing more.
		activeTable = new ActiveTableInfo();
		
		bis.read(lenBytes);
		value = Util.byte2int(lenBytes, 0, 4);
		activeTable.numOfPartition = value;
		
		if (MLogger.isDebugEnabled()){
			MLogger.DEBUG("Number of Partition : "+value); //$NON-NLS-1$
		}
		
		if (0 == activeTable.numOfPartition){
			bis.read(lenBytes);
			value = Util.byte2int(lenBytes, 0, 4);
			activeTable.numOfTableFile = value;
		}
		else if (0 < activeTable.numOfPartition){
			int i = 0;
			for ( i = 0; i < activeTable.numOfPartition; i++){
				bis.read(lenBytes);
				len = Util.byte2int(lenBytes, 0, 4);
				strBytes = new byte[len];
				bis.read(strBytes);
				String partitionName = new String(strBytes, "UTF-16BE"); //$NON-NLS-1$
				
				bis.read(lenBytes);
				value = Util.byte2int(lenBytes, 0, 4);
				
				activeTable.partitionNameList.add(partitionName);
				activeTable.partitionFileCntList.add(new Integer(value));
			}
			// One counter per partition, starting at 0, which getNextImportRowsIdx compares with
			// partitionFileCntList.
			activeTable.currPartitionFileCnt = new int[activeTable.numOfPartition];
		}
		
		if (MLogger.isTraceEnabled()){
			MLogger.TRACE("end"); //$NON-NLS-1$
		}
	}
	
	/**
	 * 가져올 객체정보를 읽어 import 수행
	 * @throws IOException
	 * @throws Exception
	 */
	protected void importInfo() throws IOException, Exception{
		ArrayList pendingSynonymDdlList = new ArrayList();
		
		while(next()){
			// The statistics flag is set before the skip checks and is never cleared in this
			// method, so later objects in the file keep it.
			if ((true == objectName.startsWith("\"STAT_INFO_"))
					&& (true == objectName.endsWith(schemaName.replace("\"","")+"\""))){
				importFile.setStatistics(true);
			}

			if (skipImportInfo()){
				MLogger.DEBUG("Skipping "+DbObject.getDbObjType(dbObjectType)+" "+((schemaName == null)?"":schemaName+".")+objectName);
				continue;
			}
			
			// Objects for which userInfoChanged returns false are passed over without setting
			// existImportData.
			if (false == userInfoChanged()){
				continue;
			}

			switch (dbObjectType){
				case 9:
					// Type 9 calls waitForThread before importing and, unlike the default case,
					// never starts extra loaders.
					waitForThread();
					printProgress(dbObjectType);
					importObject();
					break;
				case 10: // synonym은 마지막에 일괄 처리
					pendingSynonymDdlList.add(objectDDL);
					// continue bypasses existImportData; the DDL is kept in file order for
					// importPendDdls after the loop.
					continue;
				case 12: // table
					printProgress(12);
					// Rows load when the table was created, or when it already existed and ignore
					// is on. Any other status, including skipped, already-defined or a raw error
					// code, loads no rows.
					switch (importObject()){
						case IMPORT_OBJECT_SUCCESS:
							importTableRows();
							break;
						case IMPORT_OBJECT_ALREADY_EXIST:
							if (false == importParam.isIgnore()){
								MLogger.INFO("Table already exist: "+objectDDL);
								break;
							}
							importTableRows();
							break;
						default:
							break;
					}
					break;
				default:
					// Extra loaders start only in non-DPL or parallel-DPL mode; plain DPL mode
					// never starts them.
					if ((false == importParam.isDPL())
							|| (true == importParam.isParallelDPL())){
						parallelImportForTable();
					}
					waitForThread();
					printProgress(dbObjectType);
					importObject();
					break;
			}
			existImportData = true;
		}

		if ((true == importParam.isParallelDPL())
				|| (false == importParam.isDPL())){
			// After all objects are read, one last scheduling pass fills idle slots under the same
			// mode rule.
			parallelImportForTable();
		}

		if (0 != pendingSynonymDdlList.size()){
			// Synonyms run last as one batch, after waitForThread.
			waitForThread();
			printProgress(10);
			importPendDdls(pendingSynonymDdlList);
		}
		
		if (false == existImportData){
			setErrorMsg();						
		}
	}
	
	/**
	 * table의 Parallel 정보들을 설정
	 * 일반적인 path, 수행 import job thread, parallel import job thread 중
	 * 적절한 thread를 생성한다.
	 * @return
	 * @throws InterruptedException
	 */
	protected int parallelImportForTable() throws InterruptedException {
		
		int inactiveThrIdx = 0;
		int activeThrIdx = 0;
		int activeCnt = 0;

		// Holding threadActive, it finds the first idle slot and asks getNextImportRowsIdx for a
		// running table with work left. It then starts a new loader in that slot, copying the
		// table's settings and sharing its ActiveTableInfo. With no idle slot it waits on
		// threadActive, which releases the lock until notified. The loop ends only when
		// getNextImportRowsIdx returns threadCnt.
		while(true)
		{
			synchronized(threadActive)
			{
				for(inactiveThrIdx = 0; inactiveThrIdx < threadCnt; inactiveThrIdx++)
				{
					if(false == threadActive[inactiveThrIdx])
					{
						break;
					}
				}
				
				if(inactiveThrIdx < threadCnt)
				{
					activeThrIdx = getNextImportRowsIdx();		
					if(threadCnt <= activeThrIdx)
					{
						break;
					}					
					
					// DPL mode가 아니거나 subpartition이 있으면 일반 import thread 사용
					if((false == importParam.isParallelDPL()
							&& false == importParam.isDPL())
							|| true == hasSubpartition)
					{
						// Used when both DPL flags are off or the table has subpartitions;
						// otherwise ImportRows5SP1DPL is used with maxBindSize.
						importRows[inactiveThrIdx] = new ImportRows6(importFile, importParam
								, inactiveThrIdx, tableConn[inactiveThrIdx]
								, threadActive
								, charConv, importRows[activeThrIdx].getColDataTypes()
								, importRows[activeThrIdx].getTableRowCount()
								, importRows[activeThrIdx].getImpUserName(), importRows[activeThrIdx].getSchemaName()
								, importRows[activeThrIdx].getTableName(), expCharSet, expNCharSet, impCharSet
								, importRows[activeThrIdx].getInsertDml(), importRows[activeThrIdx].getTableRowSize()
								, importRows[activeThrIdx].isGzipPack(), importRows[activeThrIdx].getActiveTable(), expMajorVersion, expMinorVersion);
					}
					else
					{
						importRows[inactiveThrIdx] = new ImportRows5SP1DPL(importFile, importParam
								, inactiveThrIdx, tableConn[inactiveThrIdx]
								, threadActive
								, charConv, importRows[activeThrIdx].getColDataTypes()
								, importRows[activeThrIdx].getTableRowCount()
								, importRows[activeThrIdx].getImpUserName(), importRows[activeThrIdx].getSchemaName()
								, importRows[activeThrIdx].getTableName(), expCharSet, expNCharSet, impCharSet
								, importRows[activeThrIdx].getInsertDml(), importRows[activeThrIdx].getTableRowSize()
								, importParam.getMaxBindSize(), importRows[activeThrIdx].isGzipPack(), importRows[activeThrIdx].getActiveTable(), expMajorVersion, expMinorVersion);
					}
					importRows[inactiveThrIdx].setImportMain(importMain);
					new Thread(importRows[inactiveThrIdx]).start();
					
					// The slot is marked active while the lock is still held, so no other pass can
					// choose it for a second loader.
					threadActive[inactiveThrIdx] = true;
				}
				else
				{
					threadActive.wait();
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * thread 수에 따른 index를 반환
	 * 	nextImportRowIdx : 적절한 index를 반환 또는 없을 경우 threadCnt 반환
	 * 	activeThrIdx : 각 thread에 대한 index
	 * 	prevParallelCnt : parallelCnt에 따른 우선순위를 위한 값 받는 변수
	 * 	currParallelCnt : 현재 thread 테이블의 parallelCnt
	 * @return
	 */
	protected int getNextImportRowsIdx(){
		// Returns the active slot whose table has files left and the lowest parallelCnt below
		// threadCnt; on ties the earlier slot wins. Example: threadCnt 4, slots 0 and 2 busy with
		// work and parallelCnt 2 and 1 gives 2. With no such slot the result is threadCnt.
		int nextImportRowIdx = threadCnt;
		int activeThrIdx = 0;
		int prevParallelCnt = threadCnt;
		int currParallelCnt = 0;
		ActiveTableInfo activeTable = null;
		int inactiveCnt = 0;
		int activeCnt = 0;
		int i = 0;
		
		for (activeThrIdx = 0; activeThrIdx < threadCnt; activeThrIdx++){
			if (true == threadActive[activeThrIdx]){
				activeTable = importRows[activeThrIdx].getActiveTable();
				importRows[activeThrIdx].checkLargeCol();
				
				// In parallel-DPL mode, a table whose loader reports hasLongLob is never given to
				// another thread.
				if ((true == importParam.isParallelDPL())
						&& (true == importRows[activeThrIdx].hasLongLob())){
					inactiveCnt++;
					continue;
				}
				
				if (0 == activeTable.numOfPartition){
					if(activeTable.currFileCnt >= activeTable.numOfTableFile){
						inactiveCnt++;
						continue;
					}
					
					currParallelCnt = activeTable.parallelCnt;
				}
				else{
					// A partitioned table still has work if any partition's counter is below its
					// file count.
					for (i = 0; i < activeTable.numOfPartition; i++){
						if (activeTable.currPartitionFileCnt[i] < 
							((Integer)activeTable.partitionFileCntList.get(i)).intValue()){
							break;
						}
					}
					
					if (i == activeTable.numOfPartition){
						inactiveCnt++;
						continue;
					}
					
					currParallelCnt = activeTable.parallelCnt;
				}

				if (currParallelCnt < prevParallelCnt){
					nextImportRowIdx = activeThrIdx;
					prevParallelCnt = currParallelCnt;
				}
				activeCnt++;
			}
			else{
				inactiveCnt++;
			}
		}

		if (inactiveCnt == threadCnt){
			return inactiveCnt;
		}
		else{
			return nextImportRowIdx;
		}
	}

	/**
	 * Schema statictics information을 Database에 저장한다.
	 * @throws SQLException
	 */
	protected void importSchemaStats() throws SQLException{
		// Once their rows are loaded, statistics are imported from each stat table (objectName),
		// and that table is then dropped.
		waitForThread();
		// objectName is overwritten with each stat table name because importStatInfo and
		// dropStatTable read it, and after the loop it holds the last one. An exception stops the
		// loop, so later tables are neither imported nor dropped.
		for (int i = 0; i < statTables.size(); i++){
			String[] statTable = (String[]) statTables.get(i);
			String impUserName = seekImpUserName(statTable[0]);
			objectName = statTable[1];
			importStatInfo(impUserName);
			dropStatTable(impUserName);
		}
	}

	/**
	 * Import Schema 별 Statictics 정보를 Database에 저장
	 * @throws SQLException
	 */
	private void importStatInfo(String impUserName) throws SQLException{
		// The owner and stat table name are passed as bind parameters to
		// DBMS_STATS.IMPORT_SCHEMA_STATS.
		CallableStatement cstmt = mainConn.prepareCall("BEGIN DBMS_STATS.IMPORT_SCHEMA_STATS(?, ?); END;");
		cstmt.setString(1, impUserName);
		cstmt.setString(2, objectName);
		cstmt.executeQuery();
		cstmt.close();
	}
	
	/**
	 * Backup Statistics Table 삭제
	 * @throws SQLException
	 */
	private void dropStatTable(String impUserName) throws SQLException{
		// Called only after importStatInfo succeeds for the same table, so the statistics are read
		// before the table is dropped.
		CallableStatement cstmt = mainConn.prepareCall("BEGIN DBMS_STATS.DROP_STAT_TABLE(?, ?); END;");
		cstmt.setString(1, impUserName);
		cstmt.setString(2, objectName);
		cstmt.executeQuery();
		cstmt.close();
	}
}
