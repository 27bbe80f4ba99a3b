/*
 * Writes the binary export stream for one export run: a header, then one record per database
 * object, with the DDL optionally copied to a script. The constructor takes the file, parameters,
 * connection, output stream and mode from ExportMain and checks the encryption setting. start()
 * sets the character set, writes the header, runs the exporter for the chosen mode, and always
 * closes the export file afterwards. Subclasses supply the character set and the three mode
 * exporters, and these call makeObject to emit records. The scratch buffers lenBytes,
 * lenShortBytes and strBytes are shared fields that each write overwrites, so no caller may keep
 * their contents across calls.
 */
package com.m.expimp.exporter;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.Utils;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.AltDdl;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.DbObject;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract 
class AbstractExportInfo {

	protected FileManager exportFile;

	protected ParamManager exportParam;

	protected ConnManager exportConn;

	protected OutputStream bos;

	protected String expCharSet;

	/**
	 * Starts at -1 and is written to the header as it stands unless setExpCharSet assigns it.
	 */
	protected int expNCharCode = -1;

	protected int expMode;
    
    protected int serverVersion;

	/**
	 * Reused for every 4-byte length or count field written to bos.
	 */
	protected byte[] lenBytes = new byte[4];

	/**
	 * Reused for every 2-byte field, namely the comment flag and the owner length.
	 */
	protected byte[] lenShortBytes = new byte[2];

    /**
     * Holds the encoded bytes of whatever string is being written at the moment.
     */
    protected byte[] strBytes;
    
    /**
     * Byte length announced at the front of the header's control block.
     */
    private static final int CONTROL_INFO_LEN = 96;

    /**
     * Positive means the export is encrypted with encryptionKey, zero means it is not, and a
     * negative value stops construction.
     */
    protected int encryptionMode;

    protected String encryptionKey;

    protected boolean isEncrypted;

	/**
	 * The output stream is read from the FileManager once here, and every later write goes to that
	 * stream.
	 */
	public 
	AbstractExportInfo(ExportMain exportMain) throws Exception {
		if ( MLogger.isTraceEnabled() ) {
			MLogger.TRACE("begin");
		}
		this.exportFile  = exportMain.getExportFile();
		this.exportParam = exportMain.getExportParam();
		this.exportConn  = exportMain.getExportConn();
		this.bos         = exportFile.getBos();
		this.expMode     = exportMain.getExpMode();

        encryptionMode = exportParam.getEncryption();
        if(encryptionMode > 0) {
            encryptionKey = exportParam.getEncryptionKey();
            isEncrypted = true;
        }
        else if(encryptionMode < 0) {
            throw new Exception(Messages.get("ExportInfo.encryption.1"));
        }
		if ( MLogger.isTraceEnabled() ) {
			MLogger.TRACE("end");
		}
	}

	/**
	 * Header first, then objects, so the reader always meets the control and character-set blocks
	 * before any record; the finally closes the file even when a step throws.
	 */
	public void 
	start() throws Exception {
		if ( MLogger.isTraceEnabled() ) {
			MLogger.TRACE("begin");
		}

		try {
            setExpCharSet();
            writeExportInfo();
			exportMode();
		} finally {
            if( exportFile != null )  {
                exportFile.close();
            } 
		}
		if ( MLogger.isTraceEnabled() ) {
			MLogger.TRACE("end");
		}
	}

    protected abstract 
    void setExpCharSet() throws Exception;

    protected void 
    exportMode() throws Exception {
    	MLogger.DEBUG("exportMode()");

    	// Mode 0 runs the full export, 1 the user export and 2 the table export; any other value
    	// writes no objects and raises no error.
    	switch (expMode) {
    	case 0:
    		exportModeFull();    		
    		break;
    	case 1:
    		exportModeUser();
    		break;
    	case 2:
    		exportModeTable();
    		break;
		default:
			break;
    	}
    }
    
    protected abstract 
    void exportModeFull() throws Exception;
    
    protected abstract 
    void exportModeUser() throws Exception;
    
    protected abstract 
    void exportModeTable() throws Exception;
    
    /**
     * Objects not of type Table are recorded with a null owner, which serializeObject writes as a
     * zero-length owner.
     */
    public void
    makeObject(List objList) throws SQLException, IOException {
    	makeObject(objList, null);
    }
    
    /**
     * The owner goes into the AltDdl object, while schemaName becomes the record's owner field.
     */
    public void
    alterCurrentSchema(String schemaName, String owner) throws SQLException, IOException {
		List objList = new ArrayList();
		objList.add(new AltDdl(owner, 1));

    	makeObject(objList, schemaName);
    }
    
    public void 
    makeObject(DbObject dbObject) throws SQLException, IOException {
    	List objList = new ArrayList();
    	objList.add(dbObject);
    	makeObject(objList, null);
    }
    /**
     * A Table is recorded under its own schema name and then followed by its column and row block.
     * Other objects are recorded under ownerName, which may be null. In script mode the DDL is also
     * printed, ended by a line holding "/".
     */
    public void 
    makeObject(List objList, String ownerName) throws SQLException, IOException {

		DbObject    dbObject;
		Table       table;

		// Records are written in list order; any element that is not a DbObject fails the cast
		// with a ClassCastException.
		for (int i = 0; i < objList.size(); i++) {

			dbObject = (DbObject)objList.get(i);

			if ( dbObject instanceof Table ) {

				table = (Table)dbObject;
				serializeObject(dbObject, table.getSchemaName());
				serializeTable(table);

			} else {
				serializeObject(dbObject, ownerName);
			}     	

			if (exportParam.isScript()) {
				exportFile.printToScript( 
					new StringBuffer().append( dbObject.getDdlStmt(true, 1, Utils.toToolComTarget(exportParam.getExportServerVer())) )
						.append("\n/").toString(), true );

				// The table's comment statements follow its DDL in the script; the binary record
				// already holds them through serializeComment.
				if ( dbObject.hasComments() && dbObject instanceof Table ) {
					exportFile.printToScript( getComments(((Table)dbObject).getCommentStmt()), true );
				}
			} 
			else {
				if ( MLogger.isInfoEnabled() ) {
					MLogger.INFO( new StringBuffer().append("    Exporting ").append(dbObject.getName()).toString() );
				}     	
			}     
		}
    }

    /**
     * Unlike the list version, this one prints no table comments to the script and logs at TRACE
     * instead of INFO.
     */
    public void 
    makeObject(DbObject dbObject, String ownerName) throws SQLException, IOException {

		Table table;

		if ( dbObject instanceof Table ) {
			table = (Table)dbObject;
			serializeObject(dbObject, table.getSchemaName());
			serializeTable(table);
		} else {
			serializeObject(dbObject, ownerName);
		}     	

		if (exportParam.isScript()) {
			exportFile.printToScript( 
				new StringBuffer().append( dbObject.getDdlStmt(true, 1, Utils.toToolComTarget(exportParam.getExportServerVer())) )
				.append("\n/").toString(), true );
		} 
		else {
			MLogger.TRACE( new StringBuffer().append("    Exporting ").append(dbObject.getName()).toString() );
		}     
    }

    protected void
    writeControlInfo() throws IOException, SQLException {
        if ( MLogger.isTraceEnabled() ) {
            MLogger.TRACE("begin");
        }
        // Writes 96 as the 4-byte length prefix of the control block.
        Util.int2bytes(CONTROL_INFO_LEN, lenBytes, 0 , 4);
        bos.write(lenBytes);
        if ( MLogger.isDebugEnabled() ) {
            MLogger.DEBUG("control info len : "+CONTROL_INFO_LEN);
        }

		// export format version: major 6, minor 0
		strBytes = new byte[CONTROL_INFO_LEN];
		// The 96-byte buffer has the major version in bytes 0 to 3 and the minor version in bytes
		// 4 to 7; the rest stay zero.
		Util.int2bytes(6, strBytes, 0, 4);
		Util.int2bytes(0, strBytes, 4, 4);
        if ( MLogger.isDebugEnabled() ) {
            MLogger.DEBUG("export version : 6.0");
        }
        
        if ( MLogger.isTraceEnabled() ) {
            MLogger.TRACE("end");
        }
    }
    
    /**
     * Layout is a 4-byte nchar code, then a 4-byte length, then the character set name in
     * UTF-16BE. For example, "UTF8" encodes to 8 bytes, so the length field is 8.
     */
    protected void
    writeCharSetInfo() throws IOException {
        if ( MLogger.isTraceEnabled() ) {
            MLogger.TRACE("begin");
        }
        
        byte[] ncsBytes = new byte[4];
        Util.int2bytes(expNCharCode, ncsBytes, 0 , 4);
        bos.write(ncsBytes);
        if ( MLogger.isDebugEnabled() ) {
            MLogger.DEBUG("export nchar code : "+expNCharCode);
        }
        
        // If setExpCharSet left expCharSet null, this line throws a NullPointerException.
        strBytes = expCharSet.getBytes("UTF-16BE");
		Util.int2bytes(strBytes.length, lenBytes, 0 , 4);
        bos.write(lenBytes);
        bos.write(strBytes);
        if ( MLogger.isDebugEnabled() ) {
            MLogger.DEBUG("export char set : "+strBytes);
        }
        
        if ( MLogger.isTraceEnabled() ) {
            MLogger.TRACE("end");
        }
    }

    /**
     * The control block must come before the character-set block, because that is the order the
     * header is laid out in.
     */
    protected void
    writeExportInfo() throws IOException, SQLException {
        if ( MLogger.isTraceEnabled() ) {
            MLogger.TRACE("begin");
        }
        writeControlInfo();       
        writeCharSetInfo(); 
        
        if ( MLogger.isTraceEnabled() ) {
            MLogger.TRACE("end");
        }
    }

    /**
     * Record layout: a type byte, a 2-byte comment flag, an owner given as a 2-byte length plus
     * bytes (a null owner gives length 0 and no bytes), then the name, DDL, user info and table
     * info, each as a 4-byte length plus UTF-16BE bytes. The comment field is present only for a
     * Table, View or MaterializedView that has comments, so the reader has to use the flag to know
     * whether to read it.
     */
    protected void 
    serializeObject(DbObject dbObject, String ownerName) throws IOException, SQLException {

    	// OutputStream.write(int) writes only the low 8 bits, so the object type takes exactly one
    	// byte.
    	bos.write(dbObject.getDbObjType());

		// The flag is 1 when the object has comments and 0 otherwise; it tells the reader whether
		// a comment field ends the record.
		Util.int2bytes(dbObject.hasComments() ? 1 : 0, lenShortBytes, 0 , 2);
		bos.write(lenShortBytes);

		if ( ownerName == null ) {
			Util.int2bytes(0 , lenShortBytes, 0 , 2);
			bos.write(lenShortBytes);
		} else {
			// UTF-16BE takes two bytes per character for common characters, so owner "HR" gets a
			// length of 4.
			strBytes =  ownerName.getBytes("UTF-16BE");
			Util.int2bytes(strBytes.length , lenShortBytes, 0 , 2);
			bos.write(lenShortBytes);
			bos.write(strBytes);
		}

		strBytes = dbObject.getName().getBytes("UTF-16BE");
		Util.int2bytes(strBytes.length, lenBytes, 0 , 4);
		bos.write(lenBytes);
		bos.write(strBytes);

		// The DDL sits between the name and the user info; changing this order would break the
		// reader.
		serializeDDL(dbObject);

		strBytes = dbObject.getUserInfo().getBytes("UTF-16BE");
		Util.int2bytes(strBytes.length, lenBytes, 0 , 4);
		bos.write(lenBytes);
		bos.write(strBytes);

        strBytes = dbObject.getTableInfo().getBytes("UTF-16BE");
        Util.int2bytes(strBytes.length, lenBytes, 0, 4);
        bos.write(lenBytes);
        bos.write(strBytes);

		serializeComment(dbObject);

    }
    
    /**
     * Uses the same getDdlStmt arguments as the script output, so the binary record and the script
     * carry the same DDL text.
     */
    protected void
    serializeDDL(DbObject dbObject) throws IOException {
        
		strBytes = dbObject.getDdlStmt(true, 1, Utils.toToolComTarget(exportParam.getExportServerVer())).getBytes("UTF-16BE");
		Util.int2bytes(strBytes.length, lenBytes, 0 , 4);
		bos.write(lenBytes);
		bos.write(strBytes);
    }
    
    protected void serializeComment(DbObject dbObject) throws IOException {
    	
    	if (dbObject.hasComments()) {
			if (dbObject instanceof Table) {
				strBytes = getComments(((Table)dbObject).getCommentStmt()).getBytes("UTF-16BE");  //$NON-NLS-1$
				Util.int2bytes(strBytes.length, lenBytes, 0, 4);
				bos.write(lenBytes);
				bos.write(strBytes);
			} else if (dbObject instanceof View) {
				strBytes = getComments(((View)dbObject).getCommentStmt()).getBytes("UTF-16BE");  //$NON-NLS-1$
				Util.int2bytes(strBytes.length, lenBytes, 0, 4);
				bos.write(lenBytes);
				bos.write(strBytes);
			} else if (dbObject instanceof MaterializedView) {
				strBytes = getComments(((MaterializedView)dbObject).getCommentStmt()).getBytes("UTF-16BE");  //$NON-NLS-1$
				Util.int2bytes(strBytes.length, lenBytes, 0, 4);
				bos.write(lenBytes);
				bos.write(strBytes);
			}
        } 
    }
    
    /**
     * Ends each statement with a line holding "/". For example, ["A","B"] gives "A\n/\nB\n/\n",
     * and an empty array gives "".
     */
    protected String
    getComments(String[] comments) {

		StringBuffer sb = new StringBuffer();

		for (int j = 0; j < comments.length; j++) {
		    sb.append(comments[j]);
		        sb.append("\n/\n");
	        }
		 
		return sb.toString();
    }

    /**
     * Layout is a 4-byte column count, then one type byte per column, then the insert statement as
     * a 4-byte length plus UTF-16BE bytes, then a 4-byte row size and an 8-byte row count. For 3
     * columns, 7 bytes come before the statement's length.
     */
    protected void
    serializeTable(Table table) throws IOException, UnsupportedEncodingException {

		byte[] longBytes = new byte[8];

		Column[] columns = table.getOrderedColumns();
		int colCnt = columns.length;
		Util.int2bytes(colCnt, lenBytes, 0, 4);
		bos.write(lenBytes);
		
		MLogger.TRACE( new StringBuffer().append("Column types for").append(table.getSchemaObjName()).toString() );
		
		for (int i = 0; i < colCnt; i++) {
            int columnType = columns[i].getType();
            // Only the low 8 bits of each column type are written.
            bos.write(columnType);
            MLogger.TRACE( new StringBuffer().append("\tColumnType[").append(i).append("]=").append(columnType).toString() );
		}

		// The geometry-as-bytes parameter decides which form of the prepared insert is built.
		String sql = table.getOrderedPreparedInsertAllQuery(exportParam.isGeometryAsBytes());
        strBytes = sql.getBytes("UTF-16BE");
        Util.int2bytes(strBytes.length, lenBytes, 0, 4);
        bos.write(lenBytes);
        bos.write(strBytes);


		Util.int2bytes(table.getRowSize(), lenBytes, 0, 4);
		bos.write(lenBytes);

		// The row count takes 8 bytes, unlike the other counts, which take 4.
		Util.long2bytes(table.getRowCount(), longBytes, 0, 8);
		bos.write(longBytes);

    }

	public 
	FileManager getExportFile() {
		return exportFile;
	}

	public
	ParamManager getExportParam() {
		return exportParam;
	}

	public
	int getExpMode() {
		return expMode;
	}
}
