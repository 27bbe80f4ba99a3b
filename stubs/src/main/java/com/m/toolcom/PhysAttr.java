/* Stand-in for the maker's toolcom library: physical attributes of a table, index or
 * materialized view, written as a DDL clause. */
package com.m.toolcom;

public class PhysAttr
{
	private int dbType;
	private int pctFree;
	private boolean ivdPctFree;
	private int iniTrans;
	private boolean ivdIniTrans;
	private boolean logging;
	private boolean ivdLogging;
	private String bufferPool;
	private boolean ivdBufferPool;

	public PhysAttr(int dbType)
	{
		this.dbType = dbType;
	}

	public void setPctFree(int pctFree)
	{
		this.pctFree = pctFree;
	}

	public void setIvdPctFree(boolean ivdPctFree)
	{
		this.ivdPctFree = ivdPctFree;
	}

	public void setIniTrans(int iniTrans)
	{
		this.iniTrans = iniTrans;
	}

	public void setIvdIniTrans(boolean ivdIniTrans)
	{
		this.ivdIniTrans = ivdIniTrans;
	}

	public void setLogging(boolean logging)
	{
		this.logging = logging;
	}

	public void setIvdLogging(boolean ivdLogging)
	{
		this.ivdLogging = ivdLogging;
	}

	public void setBufferPool(String bufferPool)
	{
		this.bufferPool = bufferPool;
	}

	public void setIvdBufferPool(boolean ivdBufferPool)
	{
		this.ivdBufferPool = ivdBufferPool;
	}

	/**
	 * "PCTFREE n INITRANS n LOGGING|NOLOGGING STORAGE (BUFFER_POOL x)", each part only when set
	 * valid; "" when none is.
	 */
	public String toDdl()
	{
		StringBuffer sb = new StringBuffer();
		if (ivdPctFree)
			sb.append(" PCTFREE ").append(pctFree);
		if (ivdIniTrans && iniTrans > 0)
			sb.append(" INITRANS ").append(iniTrans);
		if (ivdLogging)
			sb.append(logging ? " LOGGING" : " NOLOGGING");
		if (ivdBufferPool && bufferPool != null && bufferPool.trim().length() > 0)
			sb.append(" STORAGE (BUFFER_POOL ").append(bufferPool.trim()).append(")");
		return sb.length() == 0 ? "" : sb.substring(1);
	}
}
