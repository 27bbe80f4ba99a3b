/* Stand-in for the maker's toolcom library: one subpartition of a table partition. */
package com.m.toolcom;

public class SubPartition
{
	private String subType;
	private String name;
	private String bound;
	private String tsName;
	private String[] subKeyCols;

	/**
	 * @param subType subpartitioning type (RANGE, LIST, HASH)
	 * @param name quoted subpartition name
	 * @param bound high value or value list, raw
	 * @param iniTrans not used in the subpartition clause
	 * @param pctFree not used in the subpartition clause
	 * @param tsName tablespace, quoted or bare
	 * @param subKeyCols subpartition key columns; only the first subpartition carries them
	 */
	public SubPartition(String subType, String name, String bound, String iniTrans, String pctFree,
			String tsName, String[] subKeyCols)
	{
		this.subType = subType;
		this.name = name;
		this.bound = bound;
		this.tsName = tsName;
		this.subKeyCols = subKeyCols;
	}

	public String getSubType()
	{
		return subType;
	}

	/** The key columns, or null on every subpartition but the first. */
	public String[] getSubKeyCols()
	{
		return subKeyCols;
	}

	/** "SUBPARTITION <name> [VALUES …] [TABLESPACE <ts>]". */
	public String toDdl()
	{
		StringBuffer sb = new StringBuffer("SUBPARTITION ").append(Util.quote(name));
		if (bound != null && bound.trim().length() > 0)
		{
			if ("RANGE".equalsIgnoreCase(subType))
				sb.append(" VALUES LESS THAN (").append(bound.trim()).append(")");
			else if ("LIST".equalsIgnoreCase(subType))
				sb.append(" VALUES (").append(bound.trim()).append(")");
		}
		if (!Util.isAbsent(tsName))
			sb.append(" TABLESPACE ").append(Util.quote(tsName));
		return sb.toString();
	}
}
