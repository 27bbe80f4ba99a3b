/* Stand-in for the maker's toolcom library: a sequence, as CREATE SEQUENCE with its options and
 * its current position. */
package com.m.toolcom.dbobject;

import java.math.BigDecimal;

public class Sequence extends DbObject
{
	private long incrementBy;
	private boolean ivdIncrementBy;
	private BigDecimal minValue;
	private boolean ivdMinValue;
	private BigDecimal maxValue;
	private boolean ivdMaxValue;
	/** cycle_flag, Y or N. */
	private String cycle;
	private boolean ivdCycle;
	/** last_number; there is no flag for it, so it is written whenever it is set. */
	private BigDecimal start;
	private long cache;
	private boolean ivdCache;
	/** order_flag, Y or N. */
	private String order;
	private boolean ivdOrder;

	public Sequence(String schemaName, String name, int dbType)
	{
		super(schemaName, name, dbType);
	}

	public int getDbObjType()
	{
		return 9;
	}

	public void setIncrementBy(long incrementBy)
	{
		this.incrementBy = incrementBy;
	}

	public void setIvdIncrementBy(boolean ivdIncrementBy)
	{
		this.ivdIncrementBy = ivdIncrementBy;
	}

	public void setMinValue(BigDecimal minValue)
	{
		this.minValue = minValue;
	}

	public void setIvdMinValue(boolean ivdMinValue)
	{
		this.ivdMinValue = ivdMinValue;
	}

	public void setMaxValue(BigDecimal maxValue)
	{
		this.maxValue = maxValue;
	}

	public void setIvdMaxValue(boolean ivdMaxValue)
	{
		this.ivdMaxValue = ivdMaxValue;
	}

	public void setCycle(String cycle)
	{
		this.cycle = cycle;
	}

	public void setIvdCycle(boolean ivdCycle)
	{
		this.ivdCycle = ivdCycle;
	}

	public void setStart(BigDecimal start)
	{
		this.start = start;
	}

	public void setCache(long cache)
	{
		this.cache = cache;
	}

	public void setIvdCache(boolean ivdCache)
	{
		this.ivdCache = ivdCache;
	}

	public void setOrder(String order)
	{
		this.order = order;
	}

	public void setIvdOrder(boolean ivdOrder)
	{
		this.ivdOrder = ivdOrder;
	}

	/**
	 * CREATE SEQUENCE <name> [START WITH n] [INCREMENT BY n] [MINVALUE n] [MAXVALUE n]
	 * [CYCLE|NOCYCLE] [CACHE n|NOCACHE] [ORDER|NOORDER]
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE SEQUENCE ").append(getOwnerName());
		if (start != null)
			sb.append(" START WITH ").append(start.toPlainString());
		if (ivdIncrementBy)
			sb.append(" INCREMENT BY ").append(incrementBy);
		if (ivdMinValue && minValue != null)
			sb.append(" MINVALUE ").append(minValue.toPlainString());
		if (ivdMaxValue && maxValue != null)
			sb.append(" MAXVALUE ").append(maxValue.toPlainString());
		if (ivdCycle)
			sb.append("Y".equals(cycle) ? " CYCLE" : " NOCYCLE");
		// The engine takes CACHE only from 2 up; a size of 0 or 1 means no cache.
		if (ivdCache)
			sb.append(cache > 1 ? " CACHE " + cache : " NOCACHE");
		if (ivdOrder)
			sb.append("Y".equals(order) ? " ORDER" : " NOORDER");
		return sb.toString();
	}
}
