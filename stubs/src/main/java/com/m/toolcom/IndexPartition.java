/* Stand-in for the maker's toolcom library: the partitioning of an index, written as its LOCAL
 * or GLOBAL PARTITION BY clause. */
package com.m.toolcom;

import java.util.ArrayList;
import java.util.List;

public class IndexPartition
{
	private int locality;
	private int partType;
	private List partKeyColList;
	private List partitionDesc = new ArrayList();
	private boolean removeDoubleQuotation;

	/**
	 * @param locality 1 LOCAL, 2 GLOBAL
	 * @param partType 1 RANGE, 2 LIST, 3 HASH, 4 other
	 */
	public IndexPartition(int locality, int partType)
	{
		this.locality = locality;
		this.partType = partType;
	}

	/** The live list of IndexLocalPartition / IndexGlobalPartition entries. */
	public List getPartitionDesc()
	{
		return partitionDesc;
	}

	public void setPartitionDesc(List partitionDesc)
	{
		this.partitionDesc = partitionDesc == null ? new ArrayList() : partitionDesc;
	}

	/** @param partKeyColList quoted key column names */
	public void setPartKeyColList(List partKeyColList)
	{
		this.partKeyColList = partKeyColList;
	}

	public void setRemoveDoubleQuotation(boolean removeDoubleQuotation)
	{
		this.removeDoubleQuotation = removeDoubleQuotation;
	}

	/**
	 * "LOCAL [(PARTITION …, …)]", "GLOBAL PARTITION BY RANGE|HASH (<keys>) (PARTITION …, …)", or ""
	 * for a global partitioning that cannot be written.
	 */
	public String toDdl()
	{
		StringBuffer parts = new StringBuffer();
		for (int i = 0; i < partitionDesc.size(); i++)
		{
			Object desc = partitionDesc.get(i);
			String ddl;
			if (desc instanceof IndexLocalPartition)
				ddl = ((IndexLocalPartition) desc).toDdl(removeDoubleQuotation);
			else if (desc instanceof IndexGlobalPartition)
				ddl = ((IndexGlobalPartition) desc).toDdl(removeDoubleQuotation);
			else
				continue;
			if (parts.length() > 0)
				parts.append(", ");
			parts.append(ddl);
		}
		if (locality == 1)
			return parts.length() == 0 ? "LOCAL" : "LOCAL (" + parts + ")";
		if (locality != 2 || (partType != 1 && partType != 3) || parts.length() == 0)
			return "";
		StringBuffer keys = new StringBuffer();
		for (int i = 0; partKeyColList != null && i < partKeyColList.size(); i++)
		{
			if (i > 0)
				keys.append(", ");
			keys.append(Util.name((String) partKeyColList.get(i), removeDoubleQuotation));
		}
		return "GLOBAL PARTITION BY " + (partType == 1 ? "RANGE" : "HASH") + " (" + keys + ") (" + parts + ")";
	}
}
