/*
 * Mutable holder for one table's import progress: file, partition and row counts, the parallel
 * count, and the current partition and file position; both lists start empty.
 */
package com.m.expimp.importer.v3;

import java.util.ArrayList;

public class ActiveTableInfo {
	public int numOfTableFile = 0;
	public int numOfPartition = 0;
	public int numOfPartitionFile = 0;
	public ArrayList partitionNameList = null;
	public ArrayList partitionFileCntList = null;
	public long importedRowCnt = 0;
	public long maxRowCnt = 0;

	public int parallelCnt = 0;

	public String currPartitionName = null;
	public int currFileCnt = 0;
	public int currPartitionCnt = 0;
	public int[] currPartitionFileCnt = null;

	public ActiveTableInfo() {
		partitionNameList = new ArrayList();
		partitionFileCntList = new ArrayList();
	}
}
