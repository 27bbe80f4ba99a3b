/* Stand-in for the maker's toolcom library: an index, written as CREATE INDEX, or as ALTER INDEX
 * ... RENAME TO for a rename record. */
package com.m.toolcom.dbobject;

import java.util.List;

import com.m.toolcom.IndexPartition;
import com.m.toolcom.PhysAttr;

public class Index extends DbObject
{
	private String tableSchema;
	private String tableName;
	private boolean ivdTableOwner = true;
	private List colList;
	private boolean ivdColList;
	private String tsName;
	private boolean ivdTablespace;
	private int indexType;
	private boolean ivdIndexType;
	private boolean isReverse;
	private boolean ivdReverse;
	private boolean isLogging;
	private boolean ivdLogging;
	private boolean isParallel;
	private boolean ivdParallel;
	private int paralValue;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	private boolean partitioned;
	private boolean isLocal;
	private boolean ivdLocal;
	private boolean ivdPartitioned;
	private IndexPartition indexPartition;
	private boolean removeDoubleQuotation;
	private boolean rename;
	private String newIndexName;

	/**
	 * @param schemaName quoted index owner
	 * @param name quoted index name
	 * @param tableSchema quoted table owner ("" for a rename record)
	 * @param tableName quoted table name ("" for a rename record)
	 */
	public Index(String schemaName, String name, String tableSchema, String tableName, int dbType)
	{
		super(schemaName, name, dbType);
		this.tableSchema = tableSchema;
		this.tableName = tableName;
	}

	public int getDbObjType()
	{
		return 3;
	}

	public String getTableSchema()
	{
		return tableSchema;
	}

	public String getTableName()
	{
		return tableName;
	}

	/** <table owner>.<table>, or "" for a rename record. */
	public String getTableInfo()
	{
		if (isAbsent(tableName))
			return "";
		return qualify(tableSchema, tableName);
	}

	public void setIvdTableOwner(boolean ivdTableOwner)
	{
		this.ivdTableOwner = ivdTableOwner;
	}

	/** @param colList entries such as "\"COL\" ASC", "\"COL\" DESC" or an expression */
	public void setColList(List colList)
	{
		this.colList = colList;
	}

	public void setIvdColList(boolean ivdColList)
	{
		this.ivdColList = ivdColList;
	}

	public void setTsName(String tsName)
	{
		this.tsName = tsName;
	}

	public void setIvdTablespace(boolean ivdTablespace)
	{
		this.ivdTablespace = ivdTablespace;
	}

	/** @param indexType 2 UNIQUE, 4 BITMAP, 5 R-TREE, 6 XML; anything else a normal index */
	public void setIndexType(int indexType)
	{
		this.indexType = indexType;
	}

	public void setIvdIndexType(boolean ivdIndexType)
	{
		this.ivdIndexType = ivdIndexType;
	}

	public void setIsReverse(boolean isReverse)
	{
		this.isReverse = isReverse;
	}

	public void setIvdReverse(boolean ivdReverse)
	{
		this.ivdReverse = ivdReverse;
	}

	public void setIsLogging(boolean isLogging)
	{
		this.isLogging = isLogging;
	}

	public void setIvdLogging(boolean ivdLogging)
	{
		this.ivdLogging = ivdLogging;
	}

	public void setIsParallel(boolean isParallel)
	{
		this.isParallel = isParallel;
	}

	public void setIvdParallel(boolean ivdParallel)
	{
		this.ivdParallel = ivdParallel;
	}

	public void setParalValue(int paralValue)
	{
		this.paralValue = paralValue;
	}

	public void setPhysAttr(PhysAttr physAttr)
	{
		this.physAttr = physAttr;
	}

	public void setIvdPhysAttr(boolean ivdPhysAttr)
	{
		this.ivdPhysAttr = ivdPhysAttr;
	}

	public void setPartitioned(boolean partitioned)
	{
		this.partitioned = partitioned;
	}

	public void setIsLocal(boolean isLocal)
	{
		this.isLocal = isLocal;
	}

	public void setIvdLocal(boolean ivdLocal)
	{
		this.ivdLocal = ivdLocal;
	}

	public void setIvdPartitioned(boolean ivdPartitioned)
	{
		this.ivdPartitioned = ivdPartitioned;
	}

	public void setIndexPartition(IndexPartition indexPartition)
	{
		this.indexPartition = indexPartition;
	}

	public IndexPartition getIndexPartition()
	{
		return indexPartition;
	}

	public boolean isRemoveDoubleQuotation()
	{
		return removeDoubleQuotation;
	}

	public void setRename(boolean rename)
	{
		this.rename = rename;
	}

	public boolean isRename()
	{
		return rename;
	}

	/** @param newIndexName quoted name the index is renamed to */
	public void setNewIndexName(String newIndexName)
	{
		this.newIndexName = newIndexName;
	}

	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		if (rename)
			return "ALTER INDEX " + getOwnerName() + " RENAME TO " + newIndexName;

		StringBuffer sb = new StringBuffer("CREATE ");
		// R-TREE (5) and XML (6) indexes are written as normal indexes.
		if (ivdIndexType && indexType == 2)
			sb.append("UNIQUE ");
		else if (ivdIndexType && indexType == 4)
			sb.append("BITMAP ");
		sb.append("INDEX ").append(getOwnerName());
		sb.append(" ON ").append(qualify(ivdTableOwner ? tableSchema : null, tableName)).append(" (");
		for (int i = 0; ivdColList && colList != null && i < colList.size(); i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(colList.get(i));
		}
		sb.append(")");
		if (ivdReverse && isReverse)
			sb.append(" REVERSE");
		// as given: quoted from the dictionary, a REMAP_TABLESPACE target as the user wrote it
		if (ivdTablespace && !isAbsent(tsName))
			sb.append(" TABLESPACE ").append(tsName);
		if (ivdPhysAttr && physAttr != null)
		{
			String phys = physAttr.toDdl();
			if (phys.length() > 0)
				sb.append(" ").append(phys);
		}
		if (ivdLogging)
			sb.append(isLogging ? " LOGGING" : " NOLOGGING");
		if (ivdParallel)
		{
			if (isParallel || paralValue > 0)
				sb.append(paralValue > 0 ? " PARALLEL " + paralValue : " PARALLEL");
			else
				sb.append(" NOPARALLEL");
		}
		if (ivdPartitioned && indexPartition != null)
		{
			String part = indexPartition.toDdl();
			if (part.length() > 0)
				sb.append(" ").append(part);
		}
		else if (ivdPartitioned && ivdLocal && partitioned && isLocal)
		{
			sb.append(" LOCAL");
		}
		return sb.toString();
	}
}
