/*
 * Extends the 5SP1 export driver with optional encryption of the export file's header, object
 * records and table records. The constructor creates an Encryption only when the inherited
 * isEncrypted flag is set. writeExportInfo writes the header. makeObject writes each object's
 * record into the shared stream bos, reusing the inherited strBytes, lenBytes and lenShortBytes
 * buffers, and can also print DDL to a script. The inherited encryptionMode picks the path: below
 * 1 is plain serialization, odd values encrypt strings, and even values write them as UTF-16BE.
 * The mode hooks switch to the v6 mode and query classes.
 */
package com.m.expimp.exporter.v6;

import com.m.expimp.common.Encryption;
import com.m.expimp.common.Utils;
import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v5sp1.ExportInfo5SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.DbObject;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;

public class ExportInfo6 extends ExportInfo5SP1{

	/**
	 * Stays null unless isEncrypted was set in the constructor; writeExportInfo tests it to choose
	 * the encrypted or plain charset record.
	 */
	protected Encryption encryption;	
	
	public ExportInfo6(ExportMain exportMain) throws Exception {
		
		super(exportMain);
    	if(isEncrypted) {encryption = new Encryption(encryptionKey);}
		MLogger.DEBUG("ExportInfo6");
	}
	
	protected void writeExportInfo() throws IOException, SQLException{
		
    	if(MLogger.isTraceEnabled())MLogger.TRACE("begin");			

		// Header order is fixed: control info, then, only when encrypting, a 2-byte encryption
		// setting, then the charset record. A reader must consume the fields in this same order.
		writeControlInfo();
		if(encryption != null) {
			writeEncryptionInfo();
			writeEncryptedCharSetInfo();
		} else {
			writeCharSetInfo();
		}
    	if(MLogger.isTraceEnabled())MLogger.TRACE("end");			
	}
	
	protected void writeEncryptedCharSetInfo() throws IOException{
		
    	if(MLogger.isTraceEnabled())MLogger.TRACE("begin");			
		
		// Record layout: 4-byte NCHAR code, 4-byte length, then the charset name bytes.
		byte[] ncsBytes = new byte[4];
		Util.int2bytes(expNCharCode, ncsBytes, 0, 4);
		bos.write(ncsBytes);
		
		// For example, charset UTF8 with an even encryptionMode becomes 8 UTF-16BE bytes, so the
		// length field holds 8.
		if(encryptionMode % 2 == 1){strBytes = encryption.encrypt(expCharSet);}
		else{strBytes = expCharSet.getBytes("UTF-16BE");}
		Util.int2bytes(strBytes.length, lenBytes, 0, 4);
		bos.write(lenBytes);
		bos.write(strBytes);
    	if(MLogger.isTraceEnabled())MLogger.TRACE("end");			
	}

	protected void writeEncryptionInfo()throws IOException{
		
    	if(MLogger.isTraceEnabled())MLogger.TRACE("begin");			
		if(MLogger.isDebugEnabled())MLogger.DEBUG("export encyption information");

		// The 2-byte value comes from the export parameters, not from encryptionMode.
		Util.int2bytes(exportParam.getEncryption(), lenShortBytes, 0, 2);
		bos.write(lenShortBytes);
    	if(MLogger.isTraceEnabled())MLogger.TRACE("end");				
	}
		
	/**
	 * Writes each element's record in list order, then either prints its DDL to the script or only
	 * traces it. Every element must be a DbObject because of the cast.
	 */
	public void makeObject(List list, String schemaName) throws SQLException, IOException {

		for (int i = 0; i < list.size(); i++) {
			
			DbObject dbObject = (DbObject) list.get(i);
			// Tables use their own schema name instead of schemaName, and their object record is
			// followed by a table record.
			if(encryptionMode < 1){
				if(dbObject instanceof Table){
					Table table = (Table)dbObject;
					serializeObject(dbObject, table.getSchemaName());
					serializeTable(table);
				}else{
					serializeObject(dbObject, schemaName);					
				}			
			}else{
				if(dbObject instanceof Table){
					Table table = (Table)dbObject;
					serializeEncryptedObject(dbObject, table.getSchemaName());
					serializeEncryptedTable(table);						
				}else{
					serializeEncryptedObject(dbObject, schemaName);
				}			
			}
						
			if(exportParam.isScript()){
				// Renamed indexes go to the trace output with getDdlStmt(false) rather than into
				// the script.
				if(dbObject instanceof Index && ((Index)dbObject).isRename()){
					exportFile.trace(dbObject.getDdlStmt(false) + "\n/", true);
				}else{
					exportFile.printToScript(dbObject.getDdlStmt(true, 1, 
							Utils.toToolComTarget(exportParam.getExportServerVer())) + "\n/", true);
					// In the script, comment statements follow the DDL only for tables, views and
					// materialized views.
					if(dbObject.hasComments()) {
						if(dbObject instanceof Table) {
							String comments = getComments(((Table)dbObject).getCommentStmt());
							exportFile.printToScript(comments,true);
						} else if(dbObject instanceof View) {
							String comments = getComments(((View)dbObject).getCommentStmt());
							exportFile.printToScript(comments, true);
						} else if(dbObject instanceof MaterializedView) {
							String comments = getComments(((MaterializedView)dbObject).getCommentStmt());
							exportFile.printToScript(comments, true);
						}
					}
				}
			
			}else{
				MLogger.TRACE("    Exporting " + dbObject.getName());
			}
		}
	}
	

	/**
	 * Serializes a single object the same way as the list form. Its script output is only the DDL,
	 * with no renamed-index case and no comment statements.
	 */
	public void makeObject(DbObject dbObject, String schemaName) throws SQLException, IOException {
		if(encryptionMode < 1){
			if(dbObject instanceof Table){
				Table table = (Table)dbObject;
				serializeObject(dbObject, table.getSchemaName());
				serializeTable(table); 
			}else{
				serializeObject(dbObject, schemaName);
			}
			
		}else{
			if(dbObject instanceof Table){
				Table table = (Table)dbObject;
				serializeEncryptedObject(dbObject, table.getSchemaName());
				serializeEncryptedTable(table);							
			}else{
				serializeEncryptedObject(dbObject, schemaName);
			}
			
		}
		
		if(exportParam.isScript()){
			exportFile.printToScript(dbObject.getDdlStmt(true, 1, 
					Utils.toToolComTarget(exportParam.getExportServerVer())) + "\n/", true);
		}else{
			MLogger.TRACE("    Exporting " + dbObject.getName());
		}
	}

	/**
	 * Record layout: object type in one write, 2-byte has-comments flag, 2-byte schema length and
	 * bytes, then 4-byte length-prefixed name, DDL, user info, table info and comment. Even
	 * encryptionMode uses the inherited plain DDL and comment writers.
	 */
	protected void serializeEncryptedObject(DbObject dbObject, String schemaName)
			throws IOException, SQLException {
		
		bos.write(dbObject.getDbObjType());
		
		Util.int2bytes(dbObject.hasComments() ? 1 : 0, lenShortBytes, 0, 2);
		bos.write(lenShortBytes);		

		// A null schema is written as length 0 with no bytes; schema HR would give length 4 in
		// UTF-16BE.
		if(schemaName != null){
			if(encryptionMode % 2 == 1){strBytes = encryption.encrypt(schemaName);}
			else{strBytes = schemaName.getBytes("UTF-16BE");}
			Util.int2bytes(strBytes.length, lenShortBytes, 0, 2);
			bos.write(lenShortBytes);
			bos.write(strBytes);	
		}else{
			Util.int2bytes(0, lenShortBytes, 0, 2);
			bos.write(lenShortBytes);						
		}
		
		if(encryptionMode % 2 == 1){strBytes = encryption.encrypt(dbObject.getName());}
		else{strBytes = dbObject.getName().getBytes("UTF-16BE");}
		Util.int2bytes(strBytes.length, lenBytes, 0, 4);
		bos.write(lenBytes);
		bos.write(strBytes);
		
		if(encryptionMode % 2 == 1){serializeEncryptedDDL(dbObject);}
		else{serializeDDL(dbObject);}
		
		if(encryptionMode % 2 == 1){strBytes = encryption.encrypt(dbObject.getUserInfo());}
		else{strBytes = dbObject.getUserInfo().getBytes("UTF-16BE");}
		Util.int2bytes(strBytes.length, lenBytes, 0, 4);
		bos.write(lenBytes);
		bos.write(strBytes);		

		if(encryptionMode % 2 == 1){strBytes = encryption.encrypt(dbObject.getTableInfo());}
		else{strBytes = dbObject.getTableInfo().getBytes("UTF-16BE");	}
		Util.int2bytes(strBytes.length, lenBytes, 0, 4);
		bos.write(lenBytes);
		bos.write(strBytes);				

		if(encryptionMode % 2 == 1){serializeEncryptedComment(dbObject);}
		else{serializeComment(dbObject);}		
	}
	
	/**
	 * Writes a 4-byte length and the encrypted comment only for a table, view or materialized view
	 * that has comments; in every other case nothing is written.
	 */
	protected void serializeEncryptedComment(DbObject dbObject) throws IOException {
		if(dbObject.hasComments()) {
			if(dbObject instanceof Table) {
				strBytes = encryption.encrypt(getComments(((Table)dbObject).getCommentStmt()));
				Util.int2bytes(strBytes.length, lenBytes, 0, 4);
				bos.write(lenBytes);
				bos.write(strBytes);				
			} else if(dbObject instanceof View) {
				strBytes = encryption.encrypt(getComments(((View)dbObject).getCommentStmt()));
				Util.int2bytes(strBytes.length, lenBytes, 0, 4);
				bos.write(lenBytes);
				bos.write(strBytes);
			} else if(dbObject instanceof MaterializedView) {
				strBytes = encryption.encrypt(getComments(((MaterializedView)dbObject).getCommentStmt()));
				Util.int2bytes(strBytes.length, lenBytes, 0, 4);
				bos.write(lenBytes);			
				bos.write(strBytes);
			}
		}
	}
	
	/**
	 * Always encrypts; the caller uses it only for odd encryptionMode.
	 */
	protected void serializeEncryptedDDL(DbObject dbObject) throws IOException {

		strBytes = encryption.encrypt(dbObject.getDdlStmt(true, 1, Utils.toToolComTarget(exportParam.getExportServerVer())));
		Util.int2bytes(strBytes.length, lenBytes, 0, 4);
		bos.write(lenBytes);
		bos.write(strBytes);
	}

	

	/**
	 * Table record: column count and types, insert query, row size, 8-byte row count, gzip and
	 * subpartition flags, partition count, then file counts. There is one file count for the whole
	 * table when there are no partitions, otherwise one per partition after its name.
	 */
	protected void serializeEncryptedTable(Table table) throws IOException, UnsupportedEncodingException {
		
		byte []    longBytes = new byte[8];
		
		Column []  columns = table.getOrderedColumns();
		int columnCnt = columns.length; 
		
		Util.int2bytes(columnCnt, lenBytes, 0, 4);		
		bos.write(lenBytes);			
				
		// Each column type goes out as a single write, with no length prefix, so the reader takes
		// exactly columnCnt entries.
		for(int i=0; i<columnCnt; i++){	 
			 int type = columns[i].getType();
			 
			 bos.write(type);
		}
			
		// Unlike the other strings, the insert query is encrypted for encryptionMode 1 and 2 and
		// written as UTF-16BE from 3 on. So mode 2 encrypts the query while writing names as
		// UTF-16BE, and mode 3 does the reverse.
		if(encryptionMode < 3){strBytes = encryption.encrypt(table.getOrderedPreparedInsertAllQuery(exportParam.isGeometryAsBytes()));}
		else{strBytes = table.getOrderedPreparedInsertAllQuery(exportParam.isGeometryAsBytes()).getBytes("UTF-16BE");}
		Util.int2bytes(strBytes.length, lenBytes, 0, 4);
		bos.write(lenBytes);
		bos.write(strBytes);			

		Util.int2bytes(table.getRowSize(), lenBytes, 0, 4);
		bos.write(lenBytes);
		
		Util.long2bytes(table.getRowCount(), longBytes, 0, 8);
		bos.write(longBytes);		
		
		// This local shadows the shared lenBytes field. It is sized 2 for the two flags and
		// replaced by a 4-byte array before the partition fields.
		byte[] lenBytes = new byte[2];
		Util.int2bytes((exportParam.isGzipPack() ? 1 : 0), lenBytes, 0, 2);
		bos.write(lenBytes);
		
		Util.int2bytes((table.isIvdSubPartition() ? 1 : 0), lenBytes, 0, 2);
		bos.write(lenBytes);
		
    	Partition [] partitions = table.getPartitions();
		int partitionCnt = table.getPartitionCnt();
		
		lenBytes = new byte[4];
		Util.int2bytes(partitionCnt, lenBytes, 0, 4);
		bos.write(lenBytes);
		
		// With a null partition array, one file count covers the table. Otherwise the loop expects
		// the array to hold at least getPartitionCnt() entries.
		if(null == partitions) {
			int fileCnt = table.getFileCnt();
			Util.int2bytes(fileCnt, lenBytes, 0, 4);
			bos.write(lenBytes);
		}else{
			for(int i=0; i<partitionCnt; i++) {
				Partition    partition = partitions[i];
    			
				if(encryptionMode % 2 == 1){strBytes = encryption.encrypt( partition.getPatitionName());}
				else{strBytes = partition.getPatitionName().getBytes("UTF-16BE");}
    			
				Util.int2bytes(strBytes.length, lenBytes, 0, 4);
				bos.write(lenBytes);
				bos.write(strBytes);
	
				int fileCnt = partition.getFileCnt();
				
				Util.int2bytes(fileCnt, lenBytes, 0, 4);
				bos.write(lenBytes);    			
			}
					
		}
	}
	
	/**
	 * The three mode hooks use the v6 mode classes, each with a new ExportQuery6; only full mode
	 * also receives exportParam.
	 */
	protected void exportModeFull() throws Exception {
		
		AbstractModeFull modeFull = new ModeFull6(this, exportConn, new ExportQuery6(), exportParam);
		modeFull.start();
	}

		
	protected void exportModeUser() throws Exception {
		MLogger.DEBUG("exportModeUser()");
		AbstractModeUser modeUser = new ModeUser6(this, exportConn, new ExportQuery6());
		modeUser.start();
	}
	
	protected void exportModeTable() throws Exception{
		
		AbstractModeTable modeTable = new ModeTable6(this, exportConn, new ExportQuery6());
		modeTable.start();
	}
}
