/* Stand-in for the maker's toolcom library: one partition of a GLOBAL partitioned index. */
package com.m.toolcom;

import java.util.List;

public class IndexGlobalPartition
{
	private int partType;
	private String name;
	private List tsNames;
	private String bound;

	/** @param partType 1 RANGE, 3 HASH */
	public IndexGlobalPartition(int partType)
	{
		this.partType = partType;
	}

	/** @param name bare partition name */
	public void setPartitionName(String name)
	{
		this.name = name;
	}

	/** @param tsNames bare tablespace names; the first one is used */
	public void setTablespaceNames(List tsNames)
	{
		this.tsNames = tsNames;
	}

	/** @param bound high value of a RANGE partition */
	public void setBound(String bound)
	{
		this.bound = bound;
	}

	/** "PARTITION <name> [VALUES LESS THAN (<bound>)] [TABLESPACE <ts>]". */
	String toDdl(boolean removeQuotes)
	{
		StringBuffer sb = new StringBuffer("PARTITION ").append(Util.name(name, removeQuotes));
		if (partType == 1 && bound != null && bound.trim().length() > 0)
			sb.append(" VALUES LESS THAN (").append(bound.trim()).append(")");
		String tsName = (tsNames == null || tsNames.isEmpty()) ? null : (String) tsNames.get(0);
		if (!Util.isAbsent(tsName))
			sb.append(" TABLESPACE ").append(Util.name(tsName, removeQuotes));
		return sb.toString();
	}
}
