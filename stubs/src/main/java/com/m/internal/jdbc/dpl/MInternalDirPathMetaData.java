/* Stand-in for the server's JDBC driver internals: the description of a direct-path load - the
 * target schema and table, its columns by position, and the buffer size after which the buffered
 * rows are sent. The engine has no partitions, no unlogged or parallel loading, so the partition
 * and the log and parallel flags are kept but change nothing. */
package com.m.internal.jdbc.dpl;

public class MInternalDirPathMetaData {

	private String schema;
	private String table;
	private String[] columns = new String[0];
	private int bufferSize;
	private boolean logFlag;
	private boolean parallelFlag;
	private String partition;

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setColumnCnt(int columnCnt) {
		columns = new String[columnCnt];
	}

	/** Names the column at a position (from 1). */
	public void setColumn(int position, String name) {
		columns[position - 1] = name;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setLogFlag(boolean logFlag) {
		this.logFlag = logFlag;
	}

	public void setParallelFlag(boolean parallelFlag) {
		this.parallelFlag = parallelFlag;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}

	String getSchema() {
		return schema;
	}

	String getTable() {
		return table;
	}

	String[] getColumns() {
		return columns;
	}

	int getBufferSize() {
		return bufferSize;
	}
}
