/* Stand-in for the maker's toolcom library: a table constraint, written as ALTER TABLE ... ADD
 * (or MODIFY for NOT NULL). */
package com.m.toolcom.dbobject;

import java.util.List;

public class Constraint extends DbObject
{
	private static final int CHECK = 1;
	private static final int PRIMARY_KEY = 2;
	private static final int UNIQUE = 3;
	private static final int REFERENTIAL = 4;
	private static final int NOT_NULL = 5;

	private String tableName;
	private int constType;
	private boolean enabled = true;
	private String condition;
	private boolean manualFlag;
	private String deleteRule;
	private boolean ivdDeleteRule;
	private boolean deferrable;
	private boolean ivdDeferrable;
	private boolean initDeferred;
	private boolean ivdInitDeferred;
	private List colList;
	private Constraint refConst;
	private boolean ivdRefOwner = true;

	/**
	 * @param name quoted constraint name
	 * @param schemaName quoted owner
	 * @param tableName quoted table name
	 * @param constType 1 CHECK, 2 PRIMARY KEY, 3 UNIQUE, 4 REFERENTIAL, 5 NOT NULL
	 */
	public Constraint(String name, String schemaName, String tableName, int constType, int dbType, int target)
	{
		super(schemaName, name, dbType, target);
		this.tableName = tableName;
		this.constType = constType;
	}

	public int getDbObjType()
	{
		return 2;
	}

	public int getConstraintType()
	{
		return constType;
	}

	/** Exactly <schema>.<name>, as the sorted merges compare it. */
	public String getFullName()
	{
		return schemaName + "." + name;
	}

	/** The bare table name. */
	public String getParamObjName()
	{
		return unquote(tableName);
	}

	/** <schema>.<table>. */
	public String getTableInfo()
	{
		return qualify(schemaName, tableName);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** The search condition of a CHECK constraint. */
	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	/** True for a user-named constraint, whose name is written. */
	public void setManualFlag(boolean manualFlag)
	{
		this.manualFlag = manualFlag;
	}

	/** @param deleteRule CASCADE or SET NULL */
	public void setDeleteRule(String deleteRule)
	{
		this.deleteRule = deleteRule;
	}

	public void setIvdDeleteRule(boolean ivdDeleteRule)
	{
		this.ivdDeleteRule = ivdDeleteRule;
	}

	public void setDeferrable(boolean deferrable)
	{
		this.deferrable = deferrable;
	}

	public void setIvdDeferrable(boolean ivdDeferrable)
	{
		this.ivdDeferrable = ivdDeferrable;
	}

	public void setInitDeferred(boolean initDeferred)
	{
		this.initDeferred = initDeferred;
	}

	public void setIvdInitDeferred(boolean ivdInitDeferred)
	{
		this.ivdInitDeferred = ivdInitDeferred;
	}

	/** @param colList quoted column names in key order */
	public void setColList(List colList)
	{
		this.colList = colList;
	}

	/** The referenced primary key or unique constraint of a foreign key. */
	public void setRefConst(Constraint refConst)
	{
		this.refConst = refConst;
	}

	public Constraint getRefConst()
	{
		return refConst;
	}

	/** False when the referenced table is in the same schema, so REFERENCES is not qualified. */
	public void setIvdRefOwner(boolean ivdRefOwner)
	{
		this.ivdRefOwner = ivdRefOwner;
	}

	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		StringBuffer sb = new StringBuffer("ALTER TABLE ");
		sb.append(qualify(ivdOwner ? schemaName : null, tableName));
		String constName = manualFlag ? "CONSTRAINT " + name + " " : "";
		switch (constType)
		{
			case NOT_NULL :
				String col = (colList != null && !colList.isEmpty()) ? (String) colList.get(0) : notNullColumn();
				sb.append(" MODIFY (").append(col).append(" ").append(constName).append("NOT NULL");
				appendState(sb);
				return sb.append(")").toString();
			case CHECK :
				sb.append(" ADD ").append(constName).append("CHECK (").append(condition).append(")");
				break;
			case PRIMARY_KEY :
				sb.append(" ADD ").append(constName).append("PRIMARY KEY (").append(join(colList)).append(")");
				break;
			case UNIQUE :
				sb.append(" ADD ").append(constName).append("UNIQUE (").append(join(colList)).append(")");
				break;
			case REFERENTIAL :
				sb.append(" ADD ").append(constName).append("FOREIGN KEY (").append(join(colList)).append(")");
				if (refConst != null)
				{
					sb.append(" REFERENCES ");
					sb.append(qualify(ivdRefOwner ? refConst.getSchemaName() : null, refConst.tableName));
					sb.append(" (").append(join(refConst.colList)).append(")");
				}
				if (ivdDeleteRule && deleteRule != null
						&& (deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL")))
					sb.append(" ON DELETE ").append(deleteRule);
				break;
			default :
				break;
		}
		appendState(sb);
		return sb.toString();
	}

	/** The column of a NOT NULL condition such as "C" IS NOT NULL, when no column list was set. */
	private String notNullColumn()
	{
		String cond = condition == null ? "" : condition.trim();
		if (cond.toUpperCase().endsWith(" IS NOT NULL"))
			return cond.substring(0, cond.length() - " IS NOT NULL".length()).trim();
		return cond;
	}

	/** [DEFERRABLE [INITIALLY DEFERRED]] [DISABLE]. */
	private void appendState(StringBuffer sb)
	{
		if (ivdDeferrable && deferrable)
		{
			sb.append(" DEFERRABLE");
			if (ivdInitDeferred && initDeferred)
				sb.append(" INITIALLY DEFERRED");
		}
		if (!enabled)
			sb.append(" DISABLE");
	}

	private static String join(List names)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; names != null && i < names.size(); i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(names.get(i));
		}
		return sb.toString();
	}
}
