/* Stand-in for the maker's toolcom library: one partition of a LOCAL partitioned index. */
package com.m.toolcom;

public class IndexLocalPartition
{
	private String name;
	private String tsName;

	/** @param name bare partition name */
	public IndexLocalPartition(String name)
	{
		this.name = name;
	}

	/** @param tsName bare (or quoted) tablespace name */
	public void setTablespaceName(String tsName)
	{
		this.tsName = tsName;
	}

	/** "PARTITION <name> [TABLESPACE <ts>]". */
	String toDdl(boolean removeQuotes)
	{
		StringBuffer sb = new StringBuffer("PARTITION ").append(Util.name(name, removeQuotes));
		if (!Util.isAbsent(tsName))
			sb.append(" TABLESPACE ").append(Util.name(tsName, removeQuotes));
		return sb.toString();
	}
}
