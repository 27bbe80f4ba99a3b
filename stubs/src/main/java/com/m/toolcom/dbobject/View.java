/* Stand-in for the maker's toolcom library: a view, as CREATE OR REPLACE FORCE VIEW with its column
 * list and query, plus its table and column comments. */
package com.m.toolcom.dbobject;

import java.util.ArrayList;
import java.util.List;

public class View extends DbObject
{
	/** The view query (all_views.text). */
	private String text;
	/** Always 0 from the callers; no clause depends on it. */
	private int flag;
	private Column[] columns;
	private boolean ivdColList;

	public View(String schemaName, String name, String text, int dbType)
	{
		super(schemaName, name, dbType);
		this.text = text;
	}

	public int getDbObjType()
	{
		return 14;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public void setColumns(Column[] columns)
	{
		this.columns = columns;
	}

	public void setIvdColList(boolean ivdColList)
	{
		this.ivdColList = ivdColList;
	}

	/** True also when only a column has a comment. */
	public boolean hasComments()
	{
		return super.hasComments() || hasColumnComments(columns);
	}

	/**
	 * CREATE OR REPLACE FORCE VIEW <name> [(<cols>)] AS <query>. FORCE, because views come before
	 * the program units and materialized views they may use.
	 */
	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("CREATE OR REPLACE FORCE VIEW ").append(getOwnerName());
		if (ivdColList)
			sb.append(columnList(columns));
		sb.append(" AS ").append(text);
		return sb.toString();
	}

	/** COMMENT ON TABLE <view> IS '...', then COMMENT ON COLUMN <view>.<col> IS '...' per column. */
	public String[] getCommentStmt()
	{
		return commentStmts("TABLE", getOwnerName(), super.hasComments() ? comment : null, columns);
	}

	/** " (<c1>, <c2>, ...)", or "" with no columns. */
	static String columnList(Column[] columns)
	{
		if (columns == null || columns.length == 0)
			return "";
		StringBuffer sb = new StringBuffer(" (");
		for (int i = 0; i < columns.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(columns[i].getName());
		}
		return sb.append(")").toString();
	}

	static boolean hasColumnComments(Column[] columns)
	{
		if (columns != null)
			for (int i = 0; i < columns.length; i++)
				if (columns[i].hasComments())
					return true;
		return false;
	}

	/** The object comment (if not null) and the column comments, as separate statements. */
	static String[] commentStmts(String kind, String objName, String objComment, Column[] columns)
	{
		List<String> list = new ArrayList<String>();
		if (objComment != null)
			list.add("COMMENT ON " + kind + " " + objName + " IS " + literal(objComment));
		if (columns != null)
			for (int i = 0; i < columns.length; i++)
				if (columns[i].hasComments())
					list.add("COMMENT ON COLUMN " + objName + "." + columns[i].getName() + " IS "
						+ literal(columns[i].getComment()));
		return list.toArray(new String[0]);
	}
}
