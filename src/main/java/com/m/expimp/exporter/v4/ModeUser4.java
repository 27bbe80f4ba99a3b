package com.m.expimp.exporter.v4;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v3.ModeUser3;
import com.m.msl.logger.MLogger;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * User mode export class for version 4.
 */
public class ModeUser4 extends ModeUser3
{
	/**
	 * Constructor.
	 * @param exportInfo export information
	 * @param exportConn database connection information for export
	 * @param exportQuery query information for export
	 */
	public ModeUser4( 
		AbstractExportInfo exportInfo, ConnManager exportConn,
		AbstractExportQuery exportQuery)
	{
		super( exportInfo, exportConn, exportQuery);
	}
	
	
	/**
	 * Exports constraints.
	 * @param schema owner to export
	 * @exception SQLException query error
	 * @exception IOException file write error
	 */
	protected void exportConstraints( Schema schema) 
		throws SQLException, IOException
	{
		if ( !exportParam.isConstraint()) return;
		
		String sql = exportQuery.getSqlConstraint();
		// MessageFormat treats a single quote as an escape, so every quote in the query is doubled
		// first to keep SQL literals intact. The format call then fills the {0} placeholder with
		// an empty string.
		sql = sql.replaceAll("'", "''");
		sql = MessageFormat.format(sql, "");
		
		PreparedStatement pstmt = conn.prepareStatement( sql);
		// The query takes one bind parameter, the schema's parameter name.
		pstmt.setString( 1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();
		
		int constType = -1;
		List constList = new ArrayList();
		while ( rs.next())
		{
			String schemaName = rs.getString( 5);
			String constName = rs.getString(1);
			String objectName = rs.getString(2);
			String constraintTypeStr = rs.getString(3);
			
			// Type codes are 1 for CHECK, 2 for PRIMARY KEY, 3 for UNIQUE and 5 for NOT NULL. Rows
			// of any other type are skipped.
			if ( constraintTypeStr.equals("CHECK") ) {
				constType = 1;
			} else if ( constraintTypeStr.equals("UNIQUE") ) {
				constType = 3;
			} else if ( constraintTypeStr.equals("PRIMARY KEY") ) {
				constType = 2;
			} else if ( constraintTypeStr.equals("NOT NULL") ) {
				// With inline NOT NULL in use, these constraints are written with the columns and
				// not exported as separate objects.
				if ( useInlineNotNullConstraint) {
					continue;
				} else {
					constType = 5;
				}
			} else {
				continue;
			}
			
			// Make Constraint object and set attribute.
			Constraint constraint = new Constraint( constName, schemaName, 
				applyRemapTable(objectName), constType, 
				1, 3);
			
			// Not owner referenced table.
			constraint.setIvdOwner( false);
			
			// Enabled
			if (rs.getString( 4).equals("ENABLED")) {
				constraint.setEnabled( true);
			} else {
				constraint.setEnabled( false);
			}
			
			// Conditional statement
			constraint.setCondition( rs.getString( 6));
			
			// Manual generated (invisible constraint.)
			constraint.setManualFlag( rs.getString( 7).equals( "Y"));
			
			// Add to result list.
			constList.add( constraint);
		}
		
		pstmt.close();
		
		if ( constList.size() > 0 ) 
		{
			// Nothing is traced or handed to exportInfo when the schema has no matching
			// constraints.
			exportFile.trace( Messages.getString( "ModeUser4.0"), true);
			
			Schema[] schemas = new Schema[1] ;
			schemas[0] = schema ;
			
			// Passing -1 selects the non-referential branch of the column query.
			setOwnConstColumn( -1, constList, schemas);
			exportInfo.makeObject( constList, schema.getName());
		}
	}
	
	
	/**
	 * Set column list that belongs to constraints.<p>
	 * Only set column list without tablespace information.
	 * @param constType constraint type to be available (4 selects referential constraints, any other value the rest)
	 * @param constList constraints
	 * @param schemas owner names to export
	 * @exception SQLException query error
	 */
	protected void setOwnConstColumn( 
		int constType, List constList, Schema[] schemas)
		throws SQLException
	{
		// Generate SQL query SQL.
		StringBuffer sb = new StringBuffer( exportQuery.getSqlOwnConstCol());
		// One "?" is added per schema, and each is bound in array order as parameter i+1.
		sb.append( "  where b.owner in (");
		for ( int i = 0; i < schemas.length; i++ ) 
		{
			if (i > 0) sb.append( ",");
			sb.append( " ?");
		}
		sb.append( ") ");
		sb.append( "    and b.owner = a.owner ");
		sb.append( "    and b.constraint_name = a.constraint_name ");
		// Only 4 selects referential constraints. Every other value, including -1, selects the
		// rest.
		if (constType == 4) {
			sb.append( "    and b.con_type = 'REFERENTIAL' ");
		} else {
			sb.append( "    and b.con_type != 'REFERENTIAL' ");
		}
		// This ordering must match the order of constList. The loop below walks the cursor once,
		// merge-join style, and does not rescan it.
		sb.append( "  order by b.owner, b.constraint_name, a.position ");
		
		// Execute query.
		PreparedStatement pstmt = conn.prepareStatement(
			sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		// Set parameters.
		for ( int i = 0; i < schemas.length; i++ ) 
			pstmt.setString( i+1, schemas[i].getParamName());
		
		// Execute query.
		ResultSet rs = null;
		rs = pstmt.executeQuery();
		
		String curName, colName;
		List colList;
		
		// Get column list belonged to constraints.
		int constCnt = constList.size();
		// For each constraint, rows whose name sorts before it are skipped, and equal rows add a
		// column. The first row that sorts after it is pushed back so the next constraint can read
		// it. A constraint with no rows gets an empty list.
		for ( int i = 0; i < constCnt; i++ ) 
		{
			Constraint constraint = (Constraint)constList.get( i);
			String fullName = constraint.getFullName();
			colList = new ArrayList();
			
			while (rs.next()) 
			{
				curName = rs.getString( 1);
				colName = rs.getString( 2);
				
				int comp = fullName.compareTo( curName);
				if (comp == 0) {
					colList.add( colName);
				} else if (comp < 0) {
					rs.previous();
					break;
				}
			}
			
			constraint.setColList( colList);
		}
				
		pstmt.close();
	}
	
	
	/**
	 * Exports referential constraints
	 * @param schemas owner names to export
	 * @exception SQLException query error
	 * @exception IOException file write error
	 */
	public void exportRefConstraints( Schema[] schemas)
		throws SQLException, IOException
	{
		// If don't want to export constraints or there is no referenced
		// owner, return immediately.
		if ( !exportParam.isConstraint() || schemas.length == 0) return;
		
		// This routine make the same interface for common part.
		StringBuffer sb = new StringBuffer( exportQuery.getSqlRefConstraint());
		sb.append( "  where owner in ( ");
		for ( int i = 0; i < schemas.length; i++ ) {
			if ( i > 0 ) sb.append( ",");
			sb.append( " ?");
		}
		sb.append( ") ");
		sb.append( "    and con_type = 'REFERENTIAL' ");
		sb.append( "  order by owner, constraint_name");
		
		PreparedStatement pstmt = conn.prepareStatement( sb.toString());
		MLogger.DEBUG( "Export query for ref constraint : " + sb.toString());
		for ( int i = 0; i < schemas.length; i++ ) {
			MLogger.DEBUG("\t ref constraint owner [" + i + "] : " + schemas[i].getParamName());
			pstmt.setString( i+1, schemas[i].getParamName());
		}
		
		ResultSet rs = pstmt.executeQuery();
		
		// Type 4 marks referential constraints, the value setOwnConstColumn tests for.
		int constType = 4;
		List constList = new ArrayList();
		while ( rs.next()) 
		{
			String schemaName = rs.getString(5);
			String constName = rs.getString(1);
			String objectName = rs.getString(2);
			
			// Make Constraint object and set attribute.
			Constraint constraint = new Constraint( constName, schemaName, 
				applyRemapTable(objectName), constType, 
				1, 3);
			
			// Not owner referenced tables.
			constraint.setIvdOwner( false);
			
			// Enabled
			if (rs.getString( 4).equals("ENABLED")) {
				constraint.setEnabled( true);
			} else {
				constraint.setEnabled( false);
			}
			
			// Conditional statement
			constraint.setCondition( rs.getString( 6));
			
			// Manually generated.
			constraint.setManualFlag( rs.getString( 7).equals( "Y"));
			
			// Setting delete_rule
			String deleteRule = rs.getString( 8);
			// Only CASCADE and SET NULL are recorded. Any other delete rule leaves the
			// constraint's delete rule unset.
			if ( deleteRule.equals( "CASCADE") || deleteRule.equals( "SET NULL")) {
				constraint.setDeleteRule( deleteRule);
				constraint.setIvdDeleteRule( true);
			}
			
			// Add to result list.
			constList.add( constraint);
		}
		
		pstmt.close();
		
		if ( constList.size() > 0 ) {
			exportFile.trace( Messages.getString( "ModeUser4.1"), true);
			
			// Setting own constraint list
			setOwnConstColumn( 4, constList, schemas);
			
			// Setting referenced column and set referenced column list.
			setRefConst( constList, schemas);
			setRefConstCol( constList, schemas);
		}
		
		// Add to export objects.
		for ( int i = 0; i < constList.size(); i++ ) {
			Constraint temp = (Constraint)constList.get( i);
			exportInfo.makeObject( temp, temp.getSchemaName());
		}
	}
	
	
	/**
	 * Set column list that belongs to referenced constraints.<p>
	 * For referential constraints.
	 * @param constList constraint list to export.
	 * @param schemas owner names to export
	 * @exception SQLException query errors
	 */
	protected void setRefConstCol( List constList, Schema[] schemas )
		throws SQLException
	{
		/*** Prepare query and set parameters ***/
		// Prepare SQL query.
		StringBuffer sb = new StringBuffer( exportQuery.getSqlRefConstCol());
		sb.append( "   and a.owner in (");
		for ( int i = 0; i < schemas.length; i++ ) {
			if ( i > 0 ) sb.append( ",");
			sb.append( " ?");
		}
		sb.append( ") ");
		sb.append( " order by a.owner, a.constraint_name, " +
		          "b.owner, b.constraint_name,           c.position ");
		
		// Prepare and set variables.
		PreparedStatement pstmt = conn.prepareStatement(
			sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		for ( int i = 0; i < schemas.length; i++ ) {
			pstmt.setString( i+1, schemas[i].getParamName());
		}
		
		// Execute query.
		ResultSet rs = pstmt.executeQuery();
		
		// Get column list belong to referenced constraints.
		for ( int i = 0; i < constList.size(); i++ ) 
		{
			Constraint constraint = (Constraint)constList.get( i);
			Constraint refConst = constraint.getRefConst();
			
			// Constraints without a referenced constraint do not advance the cursor, so their rows
			// stay for the next constraint.
			if ( refConst != null ) 
			{
				List colList = new ArrayList();
				// The key joins the constraint's full name and the referenced constraint's full
				// name with ".". Column 1 of the query must produce the same form so the
				// comparisons line up.
				String fullName = constraint.getFullName() + "." + refConst.getFullName();
				while ( rs.next()) 
				{
					// Get current owner and constraint_name.
					String curName = rs.getString( 1);
					String colName = rs.getString( 2);
					
					int comp = fullName.compareTo( curName);
					if ( comp == 0 ) {
						colList.add( colName);
					} else if ( comp < 0) {
						rs.previous();
						break;
					}
				}
				
				refConst.setColList( colList);
			}
		}
		
		pstmt.close();
	}
	
	
	/**
	 * Set referenced constraint name.<p>
	 * For referential constraints.
	 * @param constList constraint list to export
	 * @param schemas owner names to export
	 * @exception SQLException query error
	 */
	protected void setRefConst( List constList, Schema[] schemas )
		throws SQLException
	{
		/*** Prepare query and set parameters ***/
		// Prepare SQL query.
		StringBuffer sb = new StringBuffer( exportQuery.getSqlRefConst());
		// The appended clause and "order by" must keep a leading space, because the query text is
		// concatenated directly.
		sb.append( "   and a.owner in (");
		for ( int i = 0; i < schemas.length; i++ ) {
			if ( i > 0 ) sb.append( ",");
			sb.append( " ?");
		}
		sb.append( ")");
		sb.append( "order by a.owner, a.constraint_name ");
		
		// Prepare and set parameters.
		PreparedStatement pstmt = conn.prepareStatement( sb.toString(), 
			ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		for ( int i = 0; i < schemas.length; i++ ) {
			pstmt.setString( i+1, schemas[i].getParamName());
		}
		
		// Execute query
		ResultSet rs = pstmt.executeQuery();
		
		String curName, tmp;
		int constType = -1;
		
		// Get referenced constraints and add these to the constraints
		// (their columns are set by setRefConstCol()).
		for ( int i = 0; i < constList.size(); i++ ) 
		{
			Constraint constraint = (Constraint)constList.get( i);
			String fullName = constraint.getFullName();
			
			while ( rs.next())
			{
				curName = rs.getString( 7);
				String schemaName = rs.getString(6);
				String constName = rs.getString(1);
				String objectName = rs.getString(2);
				
				// Unlike the other merge loops, this uses equality. The first row for a different
				// constraint is pushed back, so rows must come in exactly the order of constList.
				if ( ! fullName.equals( curName)) {
					rs.previous();
					break;
				}
				
				// Set type value.
				tmp = rs.getString( 3);
				// Type 2 is PRIMARY KEY and type 3 is UNIQUE. Any other value keeps the type set
				// by the previous row.
				if ( tmp.equals( "PRIMARY KEY")) {
					constType = 2;
				} else if ( tmp.equals( "UNIQUE")) {
					constType = 3;
				}
				
				// Make Constraint object and set attribute.
				Constraint refConst = new Constraint( constName, schemaName, 
					objectName, constType, 1, 
					3);
				
				// Enabled
				if ( rs.getString( 4).equals("ENABLED") ) {
					refConst.setEnabled( true);
				} else {
					refConst.setEnabled( false);
				}
				
				// Conditional statement.
				refConst.setCondition( rs.getString( 5));
				
				// Set referenced constraint.
				constraint.setRefConst( refConst);
				
				// Judge this reference is self or not.
				if ( constraint.getSchemaName().equals(schemaName)) {
					constraint.setIvdRefOwner( false);
				}
			}
		}	
		
		pstmt.close();
	}
	
	
	/**
	 * Set partition information (with subpartitions) to the tables.
	 * @param tables tables of the schema, in table name order
	 * @param schema owner of the tables
	 * @throws SQLException query error
	 */
	protected void setTablePartition( Table[] tables, Schema schema) throws SQLException
	{
		// Prepare query.
		StringBuffer sb = new StringBuffer( exportQuery.getSqlTablePartition());
		// Tables must arrive in table name order so this cursor can be merged against the array.
		// Within a table, partitions come in partition_no order.
		sb.append( " order by a.table_name, b.partition_no ");
		
		PreparedStatement pstmt = conn.prepareStatement(
			sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString( 1, schema.getParamName());
		
		ResultSet rs = pstmt.executeQuery();
		
		Table table = null;
		String tableName;
		
		// Get partition information about tables.
		int tableCnt = tables.length;
		for ( int i = 0; i < tableCnt; i++ ) 
		{
			table = tables[i];
			tableName = table.getName();
			
			// Temporary variable for table.
			List partitions = new ArrayList();
				
			// Temporary variable for query value.
			String curName, partName, highValue, tsName, partitioningType;
			int pctFree, iniTrans ;
			
			while ( rs.next()) 
			{
				// Get current name when start and you need.
				curName = rs.getString( 1);
				partName = rs.getString( 2);
				highValue = rs.getString( 3);
				tsName = rs.getString( 5);
				pctFree = rs.getInt( 6);
				iniTrans = rs.getInt( 7);
				partitioningType = rs.getString(8) ;
				// Column 9 is read but not used.
				rs.getString(9) ;
				
				int comp = tableName.compareTo( curName);
				if ( comp == 0 ) {
					// Set partition attribute.
					List colList = getTablePartColumn(table, schema) ;
					Partition partition = 
						new Partition( 
								(String[])colList.toArray( new String[0]), partitioningType, partName,
								highValue, "" + iniTrans, "" + pctFree,applyRemapTablespace(tsName)) ;

					// Each partition runs its own subpartition query, so a table with N partitions
					// issues N extra queries.
					partition.setSubPartition( setTableSubPartition( schema.getParamName(), tableName, partName)) ;
					partitions.add( partition);
				} else if ( comp < 0 ) {
					// Not contained, back!
					rs.previous();
					break;
				}
			}
		
			// Add table object to export object.
			if ( partitions.size() > 0 ) {
				table.setPartition( (Partition[])partitions.toArray( new Partition[0]));
				table.setIvdPartition( true);
			}
		}
		
		pstmt.close();
	}
	
	/**
	 * Get subpartition of partition
	 * @param schemaName owner name
	 * @param tableName table name
	 * @param partitionName partition name
	 * @return subpartitions of the partition
	 * @throws SQLException query error
	 */
	protected SubPartition[] setTableSubPartition(
			String schemaName, 
			String tableName, 
			String partitionName
	) throws SQLException {
		String       sql  = exportQuery.getSqlTableSubPartitions() ;
		PreparedStatement pstmt = conn.prepareStatement(
			sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString( 1, schemaName);
		// Double quotes are stripped because the names are held in quoted form, while the bind
		// values must be the bare names.
		pstmt.setString( 2, tableName.replaceAll( "\"", ""));
		pstmt.setString( 3, partitionName.replaceAll( "\"", ""));
		
		// execute query
		ResultSet rs = pstmt.executeQuery();
		// Only the first subpartition gets the subpartition column names. The rest get null.
		boolean isFirst = true;
		
		ArrayList subPartitions = new ArrayList();
		List subPartColNames = setTableSubPartColumns(tableName.replaceAll("\"", ""), schemaName);
		
		while(rs.next()) {
			String subPartitioningType = rs.getString(1);
			String subPartName = rs.getString(2);
			String bound = rs.getString(3);
			String iniTrans = rs.getString(4);
			String pctFree = rs.getString(5);
			String tsName = rs.getString(6);
			
			// Only the first subpartition carries the subpartition column names.
			SubPartition subPartition = new SubPartition(
				subPartitioningType, subPartName, bound, iniTrans, pctFree, 
				applyRemapTablespace(tsName), 
				isFirst ? (String[])subPartColNames.toArray( new String[0]) : null
			);
					
			isFirst = false;
			subPartitions.add(subPartition);
		}
		
		pstmt.close();
		return (SubPartition[])subPartitions.toArray( new SubPartition[0]);
	}
	
	
	/**
	 * Export normal indexes.
	 * also export primary key indexes, reverse indexes, and function based indexes.
	 * @param schema owner to export
	 * @exception SQLException query error
	 * @exception IOException file write error
	 */
	protected void exportNormalIndexes( Schema schema)
		throws SQLException, IOException
	{
		/**
		 * Export Index condition.
		 */	
		if ( !exportParam.isIndex()) return;
		
		/**
		 * Query for get Indexes belong to owners.
		 */
		StringBuffer sb = null; 
		PreparedStatement pstmt = null;
		ResultSet rs = null;
				
		// In case of index on table.
		sb = new StringBuffer( exportQuery.getSqlIndexes() );
		// The "order by index_name" must match the order setIndexColumn expects in its own cursor.
		sb.append( "   and a.owner = ?" ) ;
		sb.append( "  order by a.index_name ");
		pstmt = conn.prepareStatement( sb.toString());
		
		// Set parameters.
		pstmt.setString(1, schema.getParamName());

		rs = pstmt.executeQuery();
		
		List list = new ArrayList();
		
		String indexSchema = schema.getName() ;
		while (rs.next())
		{
			// Get temporary values and set values to index object.
			String indexName = rs.getString( 3);
			String tableName = rs.getString( 1);
			String tableSchema = rs.getString( 8);
			
			String defaultTsName = rs.getString(6);
			// When column 6 holds exactly two double quotes, the tablespace name is taken from
			// column 12 instead.
			if (defaultTsName.equals("\"\"")) {
				defaultTsName = rs.getString(12);
			}
						
			// Make Index object and set attribute.
			Index index = new Index( indexSchema, indexName, tableSchema,
				applyRemapTable(tableName), 1);
			
			// Don't move to owner table.
			index.setIvdTableOwner( false);
			
			// Don't move to own schema.
			index.setIvdOwner( false);
			
			// Set tablespace name (default).
			index.setTsName( applyRemapTablespace(defaultTsName));
			index.setIvdTablespace( true);
			
			// Set type attributes.
			String indexUniqueString = rs.getString( 2);
			String indexTypeString = rs.getString( 11);
			// UNIQUE sets type 2 first. An R-TREE or XML index type then overrides it with 5 or 6.
			if ( indexUniqueString.equals( "UNIQUE")) {
				index.setIndexType( 2);
			}
			
			if (indexTypeString.startsWith("R-TREE")) {
				index.setIndexType( 5);
			} else if (indexTypeString.startsWith("XML")) {
				index.setIndexType( 6);
			}
			
			index.setIvdIndexType( true);
			
			// Check index reverse or not.
			if ( indexTypeString.toUpperCase().endsWith("/REV") ) {
				index.setIsReverse( true);
				index.setIvdReverse( true);
			}
			
			// Set logging.
			if ( exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase( "Y")) {
				index.setIsLogging( false);
			} else {
				if ( rs.getString( 7).equals("LOGGING")) {
					index.setIsLogging( true);
				}
			}
			index.setIvdLogging( true);
			
			// Make phisical-attribute object.
			PhysAttr physAttr = new PhysAttr( 1);
			physAttr.setPctFree( rs.getInt( 4));
			physAttr.setIvdPctFree( true);
			physAttr.setIniTrans( rs.getInt( 5));
			physAttr.setIvdIniTrans( true);
			index.setPhysAttr( physAttr);
			index.setIvdPhysAttr( true);
			
			// Set local/global index information.
			if ( rs.getString( 10).equals("YES")) {
				index.setPartitioned( true);
				index.setIsLocal( true);
			}
			index.setIvdLocal( true);
			index.setIvdPartitioned( true);

			// Add index to result list.
			list.add( index);
		}
		
		pstmt.close();
			
		Index[] indexes = (Index[])list.toArray( new Index[0]);
		
		// Get column information and add these to index object.
		if ( indexes.length > 0 ) {
			exportFile.trace( Messages.getString( "ModeUser4.2"), true);
			setIndexColumn( indexes, schema);
			// Add index to export object.
			exportInfo.makeObject( list, schema.getName());
		}
	}
	
	
	/**
	 * Set index column and/or function-expression based index information<p>
	 * @param indexes List of Index objects
	 * @param schema owner name to export
	 * @exception SQLException query error
	 */
	protected void setIndexColumn( Index[] indexes, Schema schema)
		throws SQLException
	{
		PreparedStatement pstmt = conn.prepareStatement( 
			exportQuery.getSqlIndColUser(), ResultSet.TYPE_SCROLL_INSENSITIVE,
			ResultSet.CONCUR_READ_ONLY);
		// The cursor is read in index name order to line up with the index array, which follows
		// the same ordering from exportNormalIndexes.
		pstmt.setString( 1, schema.getParamName());
		
		// Execute query. (call rs.previous(). thus it must use cursor)
		ResultSet rs = pstmt.executeQuery();
		
		// Temporary variables.
		List list;
		String indexName, curName, colName, desc, expression;
		
		// Set column information to each index object.
		int indexCnt = indexes.length;
		for( int i = 0; i < indexCnt; i++ ) 
		{
			Index index = indexes[i];
			indexName = index.getName();
			list = new ArrayList();
			while( rs.next()) 
			{
				colName = rs.getString( 1);
				desc = rs.getString( 2);
				curName = rs.getString( 3);
				expression = rs.getString( 4);
				
				int comp = indexName.compareTo( curName);
				if(comp == 0) {
					// A non-empty expression, as in a function-based index, replaces the column
					// name and sort direction.
					if ( null != expression && expression.length() > 0 ) {
						list.add( expression);
					} else {
						list.add( colName + " " + desc);
					}
				} else if (comp < 0) {
					rs.previous();
					break;
				}
			}
			
			// set column list
			index.setColList( list);
			index.setIvdColList( true);
		}
		
		pstmt.close();
	}
	
	
	/**
	 * Get lob column property of table
	 * @param Table[] tables : table array
	 * @param Schema schema    : database schema
	 * @throws SQLException
	 */
	protected void setTableLobColProp( Table[] tables, Schema schema)
	throws SQLException
	{
		// SQLを組み立てる

		StringBuffer sb = new StringBuffer(exportQuery.getTableLobColProp()) ;
		// Tables must be in table name order for the merge loop below.
		sb.append("  order by a.table_name") ;
		
		PreparedStatement pstmt = conn.prepareStatement(
			sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString( 1, schema.getParamName()) ;
		
		ResultSet rs = pstmt.executeQuery() ;

		ArrayList lobColProp = new ArrayList() ;
		// 繰り返し利用するバリアブル
		String tableName ;
		String curName, columnName, segmentName, tableSpaceName, inRowStr ;
		
		Table table = null ;
		int tableCnt = tables.length ;
	
		// 各テーブルのLobColPropを取り出す。
		for ( int i = 0; i < tableCnt; i++ ) 
		{
			table = tables[i] ;
			tableName = table.getName() ;
			
			while( rs.next() )
			{
				// カレントテーブル名を取り出す。
				curName   = rs.getString( 1) ;
				columnName = rs.getString(2) ;
				segmentName = rs.getString(3) ;
				tableSpaceName = rs.getString(4) ;
				inRowStr = rs.getString(5) ;
				
				int comp = tableName.compareTo( curName);
				if ( comp == 0 ) {
					// 比較対象の名称が一致する。
					// 指定されたテーブルのLobColPropを取り出す
					lobColProp.add(
						new LobColProp(columnName, inRowStr.equalsIgnoreCase("YES"), segmentName, tableSpaceName)
					) ;
					
				} else if ( comp < 0 ) {
					// When a later table name is reached, the collected properties are attached
					// before stepping back. The list is cleared so the next table starts empty.
					if (lobColProp.size() > 0) {
						// テーブルにlob_col_propを設定する。
						table.setLobColprop(
							(LobColProp[])lobColProp.toArray(new LobColProp[0])
						) ;
						table.setIvdColProp(true) ;
						
						// オブジェクト配列を再利用のためクリアする
						lobColProp.clear() ;
					}
					
					// 次のテーブル名を未だ利用していないので、カーソルを戻しておく
					rs.previous() ;
					break;
					
				} else {
					// 次のループを迎える。
					continue ;
				}
			}
			
			// 残りのLobColPropを設定する。
			if (lobColProp.size() > 0) {
				// テーブルにlob_col_propを設定する。
				table.setLobColprop(
					(LobColProp[])lobColProp.toArray(new LobColProp[0])
				) ;
				table.setIvdColProp(true) ;
				
				// オブジェクト配列を再利用のためクリアする
				lobColProp.clear() ;
			}
		}
		pstmt.close() ;
	}
}
