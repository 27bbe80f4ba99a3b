/* Stand-in for the maker's toolcom library: a table, with its CREATE TABLE statement, comments,
 * the row select and insert statements, and the counters of its row export. */
package com.m.toolcom.dbobject;

import java.util.ArrayList;
import java.util.List;

import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;

public class Table extends DbObject
{
	private static final int TYPE_LONG = 10;
	private static final int TYPE_LONG_RAW = 11;

	private Column[] columns = new Column[0];
	private boolean ivdColList;
	private String tsName;
	private boolean ivdTsName;
	private PhysAttr physAttr;
	private boolean ivdPhysAttr;
	private int property;
	private boolean ivdProperty;
	private int dop;
	private boolean rowMovement;
	private boolean ivdRowMovement;
	private boolean compression;
	private boolean ivdCompression;
	private boolean hasXMLTypeAsObject;

	private Partition[] partitions;
	private boolean ivdPartition;
	private LobColProp[] lobColProps;
	private boolean ivdColProp;

	private String dirName;
	private String accessParam;
	private String location;
	private boolean ivdExternal;

	private String iotType;
	private boolean ivdIotType;
	private String overflowTsName;
	private boolean ivdOverflowTsname;
	private int pctThreshold;
	private boolean ivdPctThreshold;
	private String includeColumn;
	private boolean ivdIncludeColumn;
	private String pkConstraint;
	private boolean ivdPkConstraint;
	private Column[] pkColumns;
	private boolean ivdPkColumns;

	private String flashbackTime;
	private String selectedPartition;
	private int fileCnt;
	private long rowCount;
	private int exportedPartitionCnt;

	/**
	 * @param schemaName quoted owner
	 * @param name quoted table name
	 */
	public Table(String schemaName, String name, int dbType)
	{
		super(schemaName, name, dbType);
	}

	public int getDbObjType()
	{
		return 12;
	}

	public String getSchemaObjName()
	{
		return qualify(schemaName, name);
	}

	// ---- columns ----

	public void setColumns(Column[] columns)
	{
		this.columns = columns == null ? new Column[0] : columns;
	}

	public Column[] getColumns()
	{
		return columns;
	}

	public void setIvdColList(boolean ivdColList)
	{
		this.ivdColList = ivdColList;
	}

	/**
	 * The columns in the order of the row select, of the insert and of the type bytes: column
	 * order without virtual columns, LONG and LONG RAW moved to the end.
	 */
	public Column[] getOrderedColumns()
	{
		List list = new ArrayList();
		List longs = new ArrayList();
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].isIvdVirtual())
				continue;
			int type = columns[i].getType();
			if (type == TYPE_LONG || type == TYPE_LONG_RAW)
				longs.add(columns[i]);
			else
				list.add(columns[i]);
		}
		list.addAll(longs);
		return (Column[]) list.toArray(new Column[0]);
	}

	/**
	 * "SELECT [<hint comment> ]c1, c2 FROM <schema>.<table> [PARTITION (<p>)][ <flashback>]".
	 * Nothing follows, so the caller can append a WHERE clause.
	 */
	public String getOrderedSelectAllQueryUsingHint(String hint, boolean geomAsBytes)
	{
		StringBuffer sb = new StringBuffer("SELECT ");
		if (hint != null && hint.trim().length() > 0)
			sb.append("/*").append(hint.trim()).append("*/ ");
		sb.append(getColumnNames(getOrderedColumns()));
		sb.append(" FROM ").append(qualify(schemaName, name));
		if (selectedPartition != null && selectedPartition.length() > 0)
			sb.append(" PARTITION (").append(quote(selectedPartition)).append(")");
		if (flashbackTime != null && flashbackTime.trim().length() > 0)
			sb.append(" ").append(flashbackTime.trim());
		return sb.toString();
	}

	/** "INSERT INTO <table> (c1, c2) VALUES (?, ?)", without the owner. */
	public String getOrderedPreparedInsertAllQuery(boolean geomAsBytes)
	{
		Column[] ordered = getOrderedColumns();
		StringBuffer sb = new StringBuffer("INSERT INTO ").append(name).append(" (");
		sb.append(getColumnNames(ordered)).append(") VALUES (");
		for (int i = 0; i < ordered.length; i++)
			sb.append(i == 0 ? "?" : ", ?");
		return sb.append(")").toString();
	}

	/** Estimated bytes per row: the column lengths, 8 for each LOB or LONG column. */
	public int getRowSize()
	{
		Column[] ordered = getOrderedColumns();
		int size = 0;
		for (int i = 0; i < ordered.length; i++)
		{
			switch (ordered[i].getType())
			{
				case 10 :
				case 11 :
				case 12 :
				case 13 :
				case 20 :
				case 21 :
				case 22 :
					size += 8;
					break;
				default :
					size += ordered[i].getLength();
			}
		}
		return size;
	}

	private static String getColumnNames(Column[] cols)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cols.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(cols[i].getName());
		}
		return sb.toString();
	}

	// ---- comments ----

	/** True when the table or any of its columns has a comment. */
	public boolean hasComments()
	{
		if (super.hasComments())
			return true;
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].hasComments())
				return true;
		}
		return false;
	}

	/** COMMENT ON TABLE, then COMMENT ON COLUMN for each commented column. */
	public String[] getCommentStmt()
	{
		List list = new ArrayList();
		String table = getOwnerName();
		if (super.hasComments())
			list.add("COMMENT ON TABLE " + table + " IS " + literal(comment));
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].hasComments())
				list.add("COMMENT ON COLUMN " + table + "." + columns[i].getName() + " IS "
						+ literal(columns[i].getComment()));
		}
		return (String[]) list.toArray(new String[0]);
	}

	// ---- physical attributes and options ----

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

	public PhysAttr getPhysAttr()
	{
		return physAttr;
	}

	public void setIvdPhysAttr(boolean ivdPhysAttr)
	{
		this.ivdPhysAttr = ivdPhysAttr;
	}

	/** @param property 0 normal, 1 temporary ON COMMIT DELETE ROWS, 2 temporary ON COMMIT PRESERVE ROWS */
	public void setProperty(int property)
	{
		this.property = property;
	}

	public void setIvdProperty(boolean ivdProperty)
	{
		this.ivdProperty = ivdProperty;
	}

	public void setDop(int dop)
	{
		this.dop = dop;
	}

	public void setRowMovement(boolean rowMovement)
	{
		this.rowMovement = rowMovement;
	}

	public void setIvdRowMovement(boolean ivdRowMovement)
	{
		this.ivdRowMovement = ivdRowMovement;
	}

	public void setCompression(boolean compression)
	{
		this.compression = compression;
	}

	public void setIvdCompression(boolean ivdCompression)
	{
		this.ivdCompression = ivdCompression;
	}

	/** Recorded only; XMLTYPE columns are selected and inserted like the other columns. */
	public void setHasXMLTypeAsObject(boolean hasXMLTypeAsObject)
	{
		this.hasXMLTypeAsObject = hasXMLTypeAsObject;
	}

	// ---- partitions and LOB storage ----

	public void setPartition(Partition[] partitions)
	{
		this.partitions = (partitions == null || partitions.length == 0) ? null : partitions;
	}

	/** The partitions, or null when the table has none. */
	public Partition[] getPartitions()
	{
		return partitions;
	}

	public int getPartitionCnt()
	{
		return partitions == null ? 0 : partitions.length;
	}

	public void setIvdPartition(boolean ivdPartition)
	{
		this.ivdPartition = ivdPartition;
	}

	/** True when some partition has subpartitions. */
	public boolean isIvdSubPartition()
	{
		for (int i = 0; partitions != null && i < partitions.length; i++)
		{
			SubPartition[] subs = partitions[i].getSubPartitions();
			if (subs != null && subs.length > 0)
				return true;
		}
		return false;
	}

	public void setLobColprop(LobColProp[] lobColProps)
	{
		this.lobColProps = lobColProps;
	}

	public void setIvdColProp(boolean ivdColProp)
	{
		this.ivdColProp = ivdColProp;
	}

	// ---- external table ----

	public void setDirName(String dirName)
	{
		this.dirName = dirName;
	}

	public void setAccessParam(String accessParam)
	{
		this.accessParam = accessParam;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public void setIvdExternal(boolean ivdExternal)
	{
		this.ivdExternal = ivdExternal;
	}

	public boolean isIvdExternal()
	{
		return ivdExternal;
	}

	// ---- index-organized table ----

	public void setIotType(String iotType)
	{
		this.iotType = iotType;
	}

	public void setIvdIotType(boolean ivdIotType)
	{
		this.ivdIotType = ivdIotType;
	}

	public boolean isIvdIotType()
	{
		return ivdIotType;
	}

	public void setOverflowTsName(String overflowTsName)
	{
		this.overflowTsName = overflowTsName;
	}

	public void setIvdOverflowTsname(boolean ivdOverflowTsname)
	{
		this.ivdOverflowTsname = ivdOverflowTsname;
	}

	public void setPctThreshold(int pctThreshold)
	{
		this.pctThreshold = pctThreshold;
	}

	public void setIvdPctThreshold(boolean ivdPctThreshold)
	{
		this.ivdPctThreshold = ivdPctThreshold;
	}

	/** @param includeColumn bare column name */
	public void setIncludeColumn(String includeColumn)
	{
		this.includeColumn = includeColumn;
	}

	public void setIvdIncludeColumn(boolean ivdIncludeColumn)
	{
		this.ivdIncludeColumn = ivdIncludeColumn;
	}

	/** @param pkConstraint quoted primary key name */
	public void setPkConstraint(String pkConstraint)
	{
		this.pkConstraint = pkConstraint;
	}

	public void setIvdPkConstraint(boolean ivdPkConstraint)
	{
		this.ivdPkConstraint = ivdPkConstraint;
	}

	public void setPkColumns(Column[] pkColumns)
	{
		this.pkColumns = pkColumns;
	}

	public void setIvdPkColumns(boolean ivdPkColumns)
	{
		this.ivdPkColumns = ivdPkColumns;
	}

	// ---- row export state ----

	/** @param flashbackTime e.g. " as of timestamp to_timestamp(...)", or null/"" for none */
	public void setFlashbackTime(String flashbackTime)
	{
		this.flashbackTime = flashbackTime;
	}

	public void setSelectedPartition(String selectedPartition)
	{
		this.selectedPartition = selectedPartition;
	}

	public String getSelectedPartition()
	{
		return selectedPartition;
	}

	public int getFileCnt()
	{
		return fileCnt;
	}

	public void setFileCnt(int fileCnt)
	{
		this.fileCnt = fileCnt;
	}

	public long getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(long rowCount)
	{
		this.rowCount = rowCount;
	}

	public int getExportedPartitionCnt()
	{
		return exportedPartitionCnt;
	}

	public void setExportedPartitionCnt(int exportedPartitionCnt)
	{
		this.exportedPartitionCnt = exportedPartitionCnt;
	}

	// ---- DDL ----

	public String getDdlStmt(boolean pretty, int dbType, int target)
	{
		boolean temporary = ivdProperty && (property == 1 || property == 2);
		boolean iot = ivdIotType && !ivdExternal;
		
		StringBuffer sb = new StringBuffer("CREATE ");
		if (temporary)
			sb.append("GLOBAL TEMPORARY ");
		sb.append("TABLE ").append(getOwnerName()).append(" (");
		if (ivdColList)
		{
			for (int i = 0; i < columns.length; i++)
			{
				if (i > 0)
					sb.append(", ");
				sb.append(columns[i].getDdlStmt(pretty, dbType, target));
			}
		}
		if (iot && ivdPkColumns && pkColumns != null && pkColumns.length > 0)
		{
			sb.append(", ");
			if (ivdPkConstraint && !isAbsent(pkConstraint))
				sb.append("CONSTRAINT ").append(pkConstraint).append(" ");
			sb.append("PRIMARY KEY (").append(getColumnNames(pkColumns)).append(")");
		}
		sb.append(")");

		if (temporary)
			sb.append(" ON COMMIT ").append(property == 1 ? "DELETE" : "PRESERVE").append(" ROWS");

		if (ivdExternal)
		{
			sb.append(" ").append("ORGANIZATION EXTERNAL (DEFAULT DIRECTORY ").append(quote(dirName));
			if (accessParam != null && accessParam.trim().length() > 0)
				sb.append(" ACCESS PARAMETERS (").append(accessParam.trim()).append(")");
			if (location != null)
				sb.append(" LOCATION (").append(literal(location)).append(")");
			sb.append(")");
		}
		else
		{
			StringBuffer attrs = new StringBuffer();
			// as given: quoted from the dictionary, a REMAP_TABLESPACE target as the user wrote it
			if (ivdTsName && !isAbsent(tsName))
				attrs.append(" TABLESPACE ").append(tsName);
			if (ivdPhysAttr && physAttr != null && !temporary)
			{
				String phys = physAttr.toDdl();
				if (phys.length() > 0)
					attrs.append(" ").append(phys);
			}
			if (iot)
			{
				sb.append(" ").append("ORGANIZATION INDEX").append(attrs);
				if (ivdPctThreshold && pctThreshold > 0)
					sb.append(" PCTTHRESHOLD ").append(pctThreshold);
				if (ivdIncludeColumn && !isAbsent(includeColumn))
					sb.append(" INCLUDING ").append(quote(includeColumn));
				boolean overflowTs = ivdOverflowTsname && !isAbsent(overflowTsName);
				if (overflowTs || (ivdIncludeColumn && !isAbsent(includeColumn)))
					sb.append(" OVERFLOW");
				if (overflowTs)
					sb.append(" TABLESPACE ").append(quote(overflowTsName));
			}
			else if (attrs.length() > 0)
			{
				sb.append(" ").append(attrs.substring(1));
			}
			if (ivdCompression && compression)
				sb.append(" ").append("COMPRESS");
			if (ivdColProp && lobColProps != null)
			{
				for (int i = 0; i < lobColProps.length; i++)
					sb.append(" ").append(lobColProps[i].toDdl());
			}
			if (ivdPartition && partitions != null)
				sb.append(" ").append(getPartitionClause());
		}
		if (dop > 1)
			sb.append(" ").append("PARALLEL ").append(dop);
		if (ivdRowMovement && rowMovement && !ivdExternal)
			sb.append(" ").append("ENABLE ROW MOVEMENT");
		return sb.toString();
	}

	/**
	 * "PARTITION BY <type> (<keys>) [INTERVAL (<expr>)] [SUBPARTITION BY <type> (<keys>)]
	 * (PARTITION …, …)", the type, keys and interval taken from the first partition.
	 */
	private String getPartitionClause()
	{
		Partition first = partitions[0];
		StringBuffer sb = new StringBuffer("PARTITION BY ").append(first.getPartType());
		sb.append(" (").append(join(first.getKeyCols())).append(")");
		if (first.getInterval() != null && first.getInterval().trim().length() > 0)
			sb.append(" INTERVAL (").append(first.getInterval().trim()).append(")");
		SubPartition sub = getFirstKeyedSubPartition();
		if (sub != null && sub.getSubType() != null && !"NONE".equalsIgnoreCase(sub.getSubType()))
		{
			sb.append(" SUBPARTITION BY ").append(sub.getSubType());
			sb.append(" (").append(join(sub.getSubKeyCols())).append(")");
		}
		sb.append(" (");
		for (int i = 0; i < partitions.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(partitions[i].toDdl());
		}
		return sb.append(")").toString();
	}

	/** The first subpartition that carries the subpartition key columns, or null. */
	private SubPartition getFirstKeyedSubPartition()
	{
		for (int i = 0; i < partitions.length; i++)
		{
			SubPartition[] subs = partitions[i].getSubPartitions();
			for (int j = 0; subs != null && j < subs.length; j++)
			{
				if (subs[j].getSubKeyCols() != null)
					return subs[j];
			}
		}
		return null;
	}

	private static String join(String[] names)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(names[i]);
		}
		return sb.toString();
	}
}
