/* Stand-in for the maker's toolcom library: a materialized view log, as CREATE MATERIALIZED VIEW
 * LOG ON <master> with its storage, WITH and NEW VALUES clauses. */
package com.m.toolcom.dbobject;

import com.m.toolcom.PhysAttr;

public class MaterializedViewLog extends DbObject
{
	private String tsName;
	private boolean ivdTsName;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	/** The log table's duration (0 normal, 1 and 2 temporary); no log clause depends on it. */
	private int property;
	private boolean ivdProperty;
	private boolean withRowid;
	private boolean withPrimaryKey;
	private boolean withFilterCols;
	private boolean withSequence;
	private boolean ivdWith;
	private boolean includeNewVal;
	/** The filter columns. */
	private Column[] columns;

	/** The log is named after its master table. */
	public MaterializedViewLog(String schemaName, String masterName, int dbType)
	{
		super(schemaName, masterName, dbType);
	}

	/** 19: the comment is never written, and the reader expects a comment block for 12/14/20/22. */
	public int getDbObjType()
	{
		return 19;
	}

	public String getMasterName()
	{
		return name;
	}

	/** Prefix the master table with its schema. */
	public void setIvdLogOwner(boolean ivdLogOwner)
	{
		setIvdOwner(ivdLogOwner);
	}

	public void setTsName(String tsName)
	{
		this.tsName = tsName;
	}

	public void setIvdTsName(boolean ivdTsName)
	{
		this.ivdTsName = ivdTsName;
	}

	public void setPhysAttr(PhysAttr physAttr)
	{
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean ivdPhysAttr)
	{
		this.ivdPhysAttr = ivdPhysAttr;
	}

	public void setProperty(int property)
	{
		this.property = property;
	}

	public void setIvdProperty(boolean ivdProperty)
	{
		this.ivdProperty = ivdProperty;
	}

	public void setWithRowid(boolean withRowid)
	{
		this.withRowid = withRowid;
	}

	public boolean isWithRowid()
	{
		return withRowid;
	}

	public void setWithPrimaryKey(boolean withPrimaryKey)
	{
		this.withPrimaryKey = withPrimaryKey;
	}

	public boolean isWithPrimaryKey()
	{
		return withPrimaryKey;
	}

	public void setWithFilterCols(boolean withFilterCols)
	{
		this.withFilterCols = withFilterCols;
	}

	public boolean isWithFilterCols()
	{
		return withFilterCols;
	}

	public void setWithSequence(boolean withSequence)
	{
		this.withSequence = withSequence;
	}

	public boolean isWithSequence()
	{
		return withSequence;
	}

	public void setIvdWith(boolean ivdWith)
	{
		this.ivdWith = ivdWith;
	}

	public void setIncludeNewVal(boolean includeNewVal)
	{
		this.includeNewVal = includeNewVal;
	}

	public void setColumns(Column[] columns)
	{
		this.columns = columns;
	}

	/**
	 * CREATE MATERIALIZED VIEW LOG ON <master> [<physical attributes>] [TABLESPACE <ts>]
	 * [WITH ROWID, PRIMARY KEY, SEQUENCE [(<filter cols>)]] INCLUDING|EXCLUDING NEW VALUES
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE MATERIALIZED VIEW LOG ON ").append(getOwnerName());
		if (ivdPhysAttr && physAttr != null)
		{
			String attr = physAttr.toDdl();
			if (attr.length() > 0)
				sb.append(" ").append(attr);
		}
		if (ivdTsName && !isAbsent(tsName))
			sb.append(" TABLESPACE ").append(tsName);
		if (ivdWith)
		{
			StringBuffer with = new StringBuffer();
			if (withRowid)
				with.append(", ROWID");
			if (withPrimaryKey)
				with.append(", PRIMARY KEY");
			if (withSequence)
				with.append(", SEQUENCE");
			String items = with.length() > 0 ? with.substring(1) : "";
			if (withFilterCols)
				items += View.columnList(columns);
			if (items.length() > 0)
				sb.append(" WITH").append(items);
		}
		sb.append(includeNewVal ? " INCLUDING" : " EXCLUDING").append(" NEW VALUES");
		return sb.toString();
	}
}
