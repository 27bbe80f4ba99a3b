/* Stand-in for the maker's toolcom library: one table partition, with its export counters. */
package com.m.toolcom;

public class Partition
{
	private String[] keyCols;
	private String partType;
	private String name;
	private String bound;
	private String iniTrans;
	private String pctFree;
	private String tsName;
	private String interval;
	private SubPartition[] subPartitions;
	private int fileCnt;
	private long rowCnt;

	/**
	 * @param keyCols quoted partition key columns
	 * @param partType partitioning type (RANGE, LIST, HASH)
	 * @param name quoted partition name
	 * @param bound high value or value list, raw
	 * @param iniTrans INITRANS as text
	 * @param pctFree PCTFREE as text
	 * @param tsName tablespace, quoted or bare
	 */
	public Partition(String[] keyCols, String partType, String name, String bound, String iniTrans,
			String pctFree, String tsName)
	{
		this.keyCols = keyCols;
		this.partType = partType;
		this.name = name;
		this.bound = bound;
		this.iniTrans = iniTrans;
		this.pctFree = pctFree;
		this.tsName = tsName;
	}

	/**
	 * As above, with the interval expression of an interval-partitioned table (null if none). The
	 * eighth value is passed as null by every caller and is not used.
	 */
	public Partition(String[] keyCols, String partType, String name, String bound, String iniTrans,
			String pctFree, String tsName, String unused, String interval)
	{
		this(keyCols, partType, name, bound, iniTrans, pctFree, tsName);
		this.interval = interval;
	}

	/** The quoted partition name. */
	public String getPatitionName()
	{
		return name;
	}

	public void setPatitionName(String name)
	{
		this.name = name;
	}

	public void setSubPartition(SubPartition[] subPartitions)
	{
		this.subPartitions = subPartitions;
	}

	public SubPartition[] getSubPartitions()
	{
		return subPartitions;
	}

	public String[] getKeyCols()
	{
		return keyCols;
	}

	public String getPartType()
	{
		return partType;
	}

	public String getInterval()
	{
		return interval;
	}

	public int getFileCnt()
	{
		return fileCnt;
	}

	public void setFileCnt(int fileCnt)
	{
		this.fileCnt = fileCnt;
	}

	public void setRowCnt(long rowCnt)
	{
		this.rowCnt = rowCnt;
	}

	/**
	 * "PARTITION <name> [VALUES LESS THAN (…) | VALUES (…)] [TABLESPACE ts] [PCTFREE n INITRANS n]
	 * [(SUBPARTITION …, …)]"; a HASH partition takes only its tablespace.
	 */
	public String toDdl()
	{
		boolean hash = "HASH".equalsIgnoreCase(partType);
		StringBuffer sb = new StringBuffer("PARTITION ").append(Util.quote(name));
		if (!hash && bound != null && bound.trim().length() > 0)
		{
			if ("LIST".equalsIgnoreCase(partType))
				sb.append(" VALUES (").append(bound.trim()).append(")");
			else
				sb.append(" VALUES LESS THAN (").append(bound.trim()).append(")");
		}
		if (!Util.isAbsent(tsName))
			sb.append(" TABLESPACE ").append(Util.quote(tsName));
		if (!hash)
		{
			if (isNumber(pctFree))
				sb.append(" PCTFREE ").append(pctFree.trim());
			if (isNumber(iniTrans) && Integer.parseInt(iniTrans.trim()) > 0)
				sb.append(" INITRANS ").append(iniTrans.trim());
		}
		if (subPartitions != null && subPartitions.length > 0)
		{
			sb.append(" (");
			for (int i = 0; i < subPartitions.length; i++)
			{
				if (i > 0)
					sb.append(", ");
				sb.append(subPartitions[i].toDdl());
			}
			sb.append(")");
		}
		return sb.toString();
	}

	private static boolean isNumber(String s)
	{
		return s != null && s.trim().matches("\\d{1,9}");
	}
}
