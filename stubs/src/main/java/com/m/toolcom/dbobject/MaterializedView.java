/* Stand-in for the maker's toolcom library: a materialized view, as CREATE MATERIALIZED VIEW with
 * its build, refresh and rewrite options and query, plus its comments. */
package com.m.toolcom.dbobject;

import com.m.toolcom.PhysAttr;

public class MaterializedView extends DbObject
{
	private Column[] columns;
	private boolean ivdColList;
	private boolean onPrebuiltTable;
	private boolean reducedPrecision;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	private int dop;
	private boolean build;
	/** IMMEDIATE or DEFERRED. */
	private String buildMode;
	private boolean neverRefresh;
	private boolean refresh;
	/** FAST, COMPLETE or FORCE. */
	private String autoFast;
	private boolean onCommit;
	private boolean startWith;
	/** SYSDATE or a quoted date literal. */
	private String strStartWith;
	/** The NEXT interval expression. */
	private String autoFun;
	private boolean withRowid;
	private boolean ivdWithRowId;
	private boolean enableQueryRewrite;
	private String selectQuery;

	public MaterializedView(String schemaName, String name, int dbType)
	{
		super(schemaName, name, dbType);
	}

	public int getDbObjType()
	{
		return 20;
	}

	public void setColumns(Column[] columns)
	{
		this.columns = columns;
	}

	public void setIvdColList(boolean ivdColList)
	{
		this.ivdColList = ivdColList;
	}

	public void setOnPrebuiltTable(boolean onPrebuiltTable)
	{
		this.onPrebuiltTable = onPrebuiltTable;
	}

	public void setReducedPrecision(boolean reducedPrecision)
	{
		this.reducedPrecision = reducedPrecision;
	}

	public void setPhysAttr(PhysAttr physAttr)
	{
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean ivdPhysAttr)
	{
		this.ivdPhysAttr = ivdPhysAttr;
	}

	public void setDop(int dop)
	{
		this.dop = dop;
	}

	public void setBuild(boolean build)
	{
		this.build = build;
	}

	public void setBuildMode(String buildMode)
	{
		this.buildMode = buildMode;
	}

	public void setNeverRefresh(boolean neverRefresh)
	{
		this.neverRefresh = neverRefresh;
	}

	public void setRefresh(boolean refresh)
	{
		this.refresh = refresh;
	}

	public void setAutoFast(String autoFast)
	{
		this.autoFast = autoFast;
	}

	public void setOnCommit(boolean onCommit)
	{
		this.onCommit = onCommit;
	}

	public void setStartWith(boolean startWith)
	{
		this.startWith = startWith;
	}

	public void setStrStartWith(String strStartWith)
	{
		this.strStartWith = strStartWith;
	}

	public void setAutoFun(String autoFun)
	{
		this.autoFun = autoFun;
	}

	public void setWithRowid(boolean withRowid)
	{
		this.withRowid = withRowid;
	}

	public void setIvdWithRowId(boolean ivdWithRowId)
	{
		this.ivdWithRowId = ivdWithRowId;
	}

	public void setEnableQueryRewrite(boolean enableQueryRewrite)
	{
		this.enableQueryRewrite = enableQueryRewrite;
	}

	public void setSelectQuery(String selectQuery)
	{
		this.selectQuery = selectQuery;
	}

	/** True also when only a column has a comment. */
	public boolean hasComments()
	{
		return super.hasComments() || View.hasColumnComments(columns);
	}

	/**
	 * CREATE MATERIALIZED VIEW <name> [(<cols>)] [ON PREBUILT TABLE [WITH REDUCED PRECISION]]
	 * [<physical attributes>] [PARALLEL n] [BUILD <mode>] [NEVER REFRESH | REFRESH [<method>]
	 * ON COMMIT|ON DEMAND [START WITH <date>] [NEXT <interval>] [WITH ROWID]]
	 * ENABLE|DISABLE QUERY REWRITE AS <query>
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE MATERIALIZED VIEW ").append(getOwnerName());
		if (ivdColList)
			sb.append(View.columnList(columns));
		if (onPrebuiltTable)
		{
			sb.append(" ON PREBUILT TABLE");
			if (reducedPrecision)
				sb.append(" WITH REDUCED PRECISION");
		}
		if (ivdPhysAttr && physAttr != null)
		{
			String attr = physAttr.toDdl();
			if (attr.length() > 0)
				sb.append(" ").append(attr);
		}
		if (dop > 1)
			sb.append(" PARALLEL ").append(dop);
		if (build && buildMode != null)
			sb.append(" BUILD ").append(buildMode);
		if (neverRefresh)
		{
			sb.append(" NEVER REFRESH");
		}
		else if (refresh)
		{
			sb.append(" REFRESH");
			if (autoFast != null)
				sb.append(" ").append(autoFast);
			sb.append(onCommit ? " ON COMMIT" : " ON DEMAND");
			if (startWith && strStartWith != null)
				sb.append(" START WITH ").append(strStartWith);
			if (autoFun != null)
				sb.append(" NEXT ").append(autoFun);
			if (ivdWithRowId && withRowid)
				sb.append(" WITH ROWID");
		}
		sb.append(enableQueryRewrite ? " ENABLE" : " DISABLE").append(" QUERY REWRITE");
		sb.append(" AS ").append(selectQuery);
		return sb.toString();
	}

	/** COMMENT ON MATERIALIZED VIEW <name> IS '...', then one COMMENT ON COLUMN per column. */
	public String[] getCommentStmt()
	{
		return View.commentStmts("MATERIALIZED VIEW", getOwnerName(), super.hasComments() ? comment : null,
			columns);
	}
}
