/*
 * Reads table-level metadata from the database through prepared statements built on the query
 * texts from exportQuery, and turns the rows into Constraint, Partition, SubPartition, LobColProp
 * and index column data. Constraints are handed to exportInfo.makeObject, while partition, LOB and
 * index data are attached to the Table or Index passed in. It extends ModeTable3 and overrides its
 * protected steps, sharing the inherited conn, exportQuery, exportParam and exportFile.
 * exportTableRefConsts calls setRefConst for every referential row, and setTablePartition calls
 * setTableSubPartition once per partition.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Entity;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v3.ModeTable3;
import com.m.msl.logger.MLogger;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ModeTable4 extends ModeTable3 {
	

	public ModeTable4(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	
	
	
	/**
	 * Exports the non-referential constraints of one table, mapping the type text to a code: CHECK
	 * becomes 1, PRIMARY KEY 2, UNIQUE 3 and NOT NULL 5; any other type is skipped. Nothing is
	 * read when constraint export is off in the export parameters.
	 */
	protected void exportTableConsts(Table table) throws SQLException, IOException{
		
		MLogger.DEBUG("table name : "+ table.getName());
		if(!exportParam.isConstraint()) return;
		
		int constType = -1;
		
		String sql = exportQuery.getSqlConstraint();	
		String sqlCondition = "   and table_name = ? "; 

		// escape single quotes so MessageFormat keeps them
		sql = sql.replaceAll("'", "''");
		
		// MessageFormat puts the condition in place of {0}, which adds one bind slot. The base
		// query must supply the first slot, because schema and table name are bound as parameters
		// 1 and 2.
		sql = MessageFormat.format(sql, sqlCondition);
		
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString( 1, table.getParamSchema() );
		pstmt.setString( 2, table.getParamName() );
		ResultSet rs = pstmt.executeQuery();
		
		// The trace header is written once, and only when at least one row exists; the do-while
		// then handles that already-fetched first row before advancing.
		if ( rs.next() ) {
			exportFile.trace(Messages.getString("ModeTable4.0"), true);
			
			do {							
				String schemaName = rs.getString( 5 );
				String constName = rs.getString( 1 );
				String objectName = rs.getString( 2 );
				
				String tmp = rs.getString(3);
				if(tmp.equals("CHECK")) {
					constType = 1;
				} 
				else if (tmp.equals("PRIMARY KEY")) {
					// Inside a do-while, continue jumps to the rs.next() condition, so a skipped
					// row does not stall the loop.
					if(table.isIvdIotType()) continue;
					constType = 2;
				} 
				else if(tmp.equals("UNIQUE")) {
					constType = 3;
				}
				else if(tmp.equals("NOT NULL")) {
					// A NOT NULL row is dropped when inline not-null constraints are in use or the
					// table is of the IOT kind.
					if (useInlineNotNullConstraint ||  table.isIvdIotType() ) continue; 
					constType = 5;
				}
				else {
					continue;
				}
				
				// The object name goes through applyRemapTable, so the constraint names the target
				// table and not the source one.
				Constraint constraint = new Constraint( constName , schemaName, applyRemapTable(objectName), constType, 1, 3);
				constraint.setIvdOwner(false);
				// Only the exact text ENABLED enables the constraint; any other status, including
				// a different letter case, leaves it disabled.
				if ( rs.getString( 4 ).equals( "ENABLED" ) ) constraint.setEnabled( true );
				else constraint.setEnabled( false );
				
				constraint.setCondition( rs.getString( 6 ) );
				constraint.setManualFlag( rs.getString( 7 ).equals( "Y" ) );
				setConstColumn( constraint );
				if ( constType == 4 ) setRefConst( constraint );
				
				exportInfo.makeObject( constraint, constraint.getSchemaName() );
				
			} while ( rs.next() );
		}
        pstmt.close();
	}
	
	/**
	 * Exports the referential constraints of a whole batch of tables with one query, each row
	 * fully rebuilt and completed by setRefConst. Like exportTableConsts, it returns at once when
	 * constraint export is off.
	 */
	protected void exportTableRefConsts(Entity[] tables) throws SQLException, IOException {
		if(!exportParam.isConstraint()) return;
		
		// The appended text starts with a where clause, so the base referential query must not
		// carry its own.
		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstraint());
		
		sb.append(" where con_type = 'REFERENTIAL' ");
        sb.append("   and owner||'.'||table_name in (");
        
        // Writes one placeholder per table, comma separated; for three tables the list reads "( ?,
        // ?, ?)".
        for (int i = 0; i < tables.length; i++) {
        	if (i > 0) {
        		sb.append(","); 
        	}        	
        	sb.append(" ?");			
		}
        sb.append(")");
        sb.append( " order by constraint_name " );
        
        PreparedStatement pstmt = conn.prepareStatement(sb.toString());        
        
        for (int i = 0; i < tables.length; i++) {
        	// Each placeholder takes "schema.table", matching the owner||'.'||table_name
        	// expression in the filter.
        	pstmt.setString(i+1, tables[i].getParamSchemaName()+"."+tables[i].getParamTableName());
		}       
        ResultSet rs = pstmt.executeQuery();
        
        if (rs.next()) {
            exportFile.trace(Messages.getString("ModeTable4.1"), true);
            do {
                String schemaName = rs.getString( 5 );
                String constName = rs.getString( 1 );
                String objectName = rs.getString( 2 );
                
                Constraint constraint = new Constraint( constName, schemaName, applyRemapTable(objectName), 4, 1, 3 );
				constraint.setIvdOwner(false);                
                if ( rs.getString( 4 ).equals( "ENABLED" ) ) constraint.setEnabled( true );
                else constraint.setEnabled( false );
                
                constraint.setCondition( rs.getString( 6 ) );
                constraint.setManualFlag( rs.getString( 7 ).equals( "Y" ) );
                
                // Only CASCADE and SET NULL are recorded; any other rule leaves the constraint's
                // delete rule unset.
                String deleteRule = rs.getString( 8 );
                if ( (deleteRule.equals( "CASCADE" ))  || (deleteRule.equals( "SET NULL" )) ) {
                    constraint.setDeleteRule( deleteRule );
                    constraint.setIvdDeleteRule( true );
                }
                setConstColumn( constraint ); 
                setRefConst( constraint );
                
                exportInfo.makeObject( constraint, constraint.getSchemaName() );
            } while ( rs.next() );
        }

        pstmt.close();			
	}
	
	
	/**
	 * Looks up the key a referential constraint points to and attaches it as the constraint's
	 * referenced constraint. Each row overwrites the previous one, so with several rows the last
	 * one wins.
	 */
	protected void setRefConst( Constraint constraint ) throws SQLException{
		
		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
		
		// Where
		sb.append("   and a.owner = ? ");
        sb.append("   and a.constraint_name = ? ");
        sb.append("   and a.table_name = ? ");
        
        PreparedStatement pstmt = conn.prepareStatement( sb.toString() );
        pstmt.setString( 1, constraint.getParamSchema() );
        pstmt.setString( 2, constraint.getParamName() );
        pstmt.setString( 3, constraint.getParamObjName() );
        
        ResultSet rs = pstmt.executeQuery();
        
        // Declared outside the loop, so a row that is neither PRIMARY KEY nor UNIQUE keeps the
        // previous row's code, or -1 on the first row.
        int constType = -1;
        while ( rs.next() ) {
            String schemaName = rs.getString( 6 );
            String constName = rs.getString( 1 );
            String objectName = rs.getString( 2 );
            
            String tmp = rs.getString(3);
	        if ( tmp.equals( "PRIMARY KEY" ) ) {
	        	constType = 2;
	        } else if ( tmp.equals( "UNIQUE" ) ) {
	        	constType = 3;
	        }        
	        
            Constraint refConst = new Constraint( constName, schemaName, applyRemapTable(objectName), constType, 1, 3 );
			if ( rs.getString( 4 ).equals( "ENABLED" ) ) refConst.setEnabled( true );
			else refConst.setEnabled( false );
			
			refConst.setCondition( rs.getString( 5 ) );
			setConstColumn( refConst );
			constraint.setRefConst( refConst );
						
            // The referenced owner is marked as not needed when both constraints share a schema.
            if ( constraint.getSchemaName().equals( schemaName ) ) constraint.setIvdRefOwner( false );
        }

        pstmt.close();
	}
	
	/**
	 * Collects the partitions of one table from a result whose first column is the table name,
	 * comparing each row's name with this table's. Rows that sort before the table are skipped,
	 * equal ones are kept, and the first row that sorts after ends the scan. For table B with rows
	 * A, B, C: A is skipped, B is added and C stops the loop.
	 */
	protected void setTablePartition( Table table ) throws SQLException{
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTablePartitionTable());
		pstmt.setString( 1, table.getParamSchema() );
		pstmt.setString( 2, table.getParamName() );
		ResultSet rs = pstmt.executeQuery();

		List partitions = new ArrayList();
		String tableName = table.getName();
		while ( rs.next() ) {
			String curName = rs.getString( 1 );
			String partName = rs.getString( 2 );
			String highValue = rs.getString( 3 );
			
			String tsName = rs.getString( 5 );
			int pctFree = rs.getInt( 6 );
			int iniTrans = rs.getInt( 7 );
			String partitioningType = rs.getString(8);
			int comp = tableName.compareTo( curName );
			if ( comp == 0 ) {
				List colList = getTablePartColumn( table );
				// iniTrans and pctFree become strings by concatenation, for example 10 becomes
				// "10", and the tablespace is remapped. The partition column list is read again
				// for every partition.
				Partition partition = new Partition((String[]) colList.toArray(new String[]{}),  partitioningType, partName, highValue, iniTrans + "", pctFree + "", applyRemapTablespace(tsName));
				partition.setSubPartition( setTableSubPartition(table.getParamSchema(), table.getParamName(), partName) );
				partitions.add( partition );
			} else if ( comp < 0 ) {
				rs.previous();
				break;
			}
		}
		// The table is marked as partitioned only when at least one partition matched.
		if ( partitions.size() > 0 ) {
			table.setPartition( (Partition[])partitions.toArray(new Partition[]{}) );
			table.setIvdPartition(true);
		}
		pstmt.close();
	}

	// Reads the sub-partitions of one partition; errors are ignored
	protected SubPartition[] setTableSubPartition(String schemaName, String tableName, String partName){
		PreparedStatement pstmt = null;
		List subPartitions = null;
		try {
			pstmt = conn.prepareStatement(exportQuery.getSqlTableSubPartitions(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			pstmt.setString( 1, schemaName );
			pstmt.setString( 2, tableName.replaceAll("\"", "") );
			pstmt.setString( 3, partName.replaceAll("\"", "") );			

			ResultSet rs = pstmt.executeQuery();
			boolean isFirst = true;
			subPartitions = new ArrayList();
			List subPartColNames = setTableSubPartColumns(tableName.replaceAll("\"", ""), schemaName);
			while ( rs.next() ) {
				String subPartitioningType = rs.getString( 1 );
				String subPartName = rs.getString( 2 );
				String bound = rs.getString( 3 );
				String iniTrans = rs.getString( 4 );
				String pctFree = rs.getString( 5 );
				String tsName = rs.getString( 6 );
				
				// Only the first sub-partition carries the sub-partition column names; every later
				// one gets null.
				SubPartition subPartition = new SubPartition(subPartitioningType, subPartName, bound, iniTrans, pctFree, applyRemapTablespace(tsName), isFirst ? (String[])subPartColNames.toArray(new String[]{}) : null);
				isFirst = false;
				
				subPartitions.add( subPartition );
			}
		} catch (Exception e) {
			
		} finally{
			try {
				if(pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				
			}
		}
		return (SubPartition[])subPartitions.toArray(new SubPartition[0]);
	}

	
	/**
	 * Reads LOB column properties for one table. It drops the first and last character of the
	 * schema and table names before binding, so a quoted "SCOTT" is bound as SCOTT.
	 */
	protected void setTableLobColProp( Table table, String schemaName ) throws SQLException {
		// Script
		StringBuffer sb = new StringBuffer(exportQuery.getTableLobColProp());
		
		// Where
		sb.append("    and a.table_name = ? ");
		
		PreparedStatement pstmt = conn.prepareStatement( sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, 
				ResultSet.CONCUR_READ_ONLY );
		pstmt.setString( 1, schemaName.substring( 1, schemaName.length() - 1 ) );
		pstmt.setString( 2, table.getName().substring( 1, table.getName().length() - 1 ) );
				
		ResultSet rs = pstmt.executeQuery();
		boolean rsRow = rs.next();
		ArrayList lobColProp = new ArrayList();
		while ( rsRow ) {
			String tableName = rs.getString( 1 );
			String columnName = rs.getString( 2 );
			String segmentName = rs.getString( 3 );
			String tsName = rs.getString( 4 );
			String inRow = rs.getString( 5 );			
			
			// Rows are taken in order until the first one whose table name differs from
			// table.getName(); the rest are not read.
			if ( !tableName.equals( table.getName() ) ) break;
			lobColProp.add( new LobColProp( columnName, inRow.equalsIgnoreCase( "YES" ), segmentName, tsName ) );
			rsRow = rs.next();
		}
		// The property array and flag are set only when at least one LOB column was found.
		if ( lobColProp.size() > 0 ) {
			table.setLobColprop( (LobColProp[])lobColProp.toArray( new LobColProp[]{} ) );
			table.setIvdColProp( true );
			lobColProp.clear();
		}
		
		pstmt.close();		
	}
	
		
	/**
	 * Replaces the index's column list with the rows returned for this index and marks it as set,
	 * even when no rows come back.
	 */
	protected void setIndexColumn( Index index, String tableName ) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement( exportQuery.getSqlIndColTable() );
		// Every name is bound with its double quotes removed, the table by its source name; in the
		// index column list an expression replaces the column name and direction when one is present.
		pstmt.setString( 1, index.getSchemaName().replaceAll( "\"", "" ) );
		pstmt.setString( 2, index.getName().replaceAll( "\"", "" ) );
		pstmt.setString( 3, index.getTableSchema().replaceAll( "\"", "" ) );
		pstmt.setString( 4, tableName );
		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		while ( rs.next() ) {
			String colName = rs.getString( 1 );
			String desc = rs.getString( 2 );
			String expression = rs.getString( 4 );
			if ( null != expression && expression.length() > 0 ) {
				list.add( expression );
			} else {
				// Without an expression, the name and direction are joined by a space, so ID with
				// DESC becomes "ID DESC".
				list.add( colName + " " + desc );
			}
		}
		pstmt.close();
		index.setColList( list );
		index.setIvdColList( true );
	}	
}
