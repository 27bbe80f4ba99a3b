/*
 * Writes database objects into an export for one server-version family, building on ExportInfo4.
 * The full, user and table export modes are each handed to an SP1 mode class, and each gets a
 * fresh ExportQuery4SP1. makeObject walks an object list and serializes each object. In script
 * mode it also prints each object's DDL, terminated by a "/" line. serializeDDL writes the DDL
 * into the binary stream as a 4-byte length followed by UTF-16BE text, using the inherited
 * strBytes, lenBytes and bos.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.common.Utils;
import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v4.ExportInfo4;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.DbObject;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class ExportInfo4SP1 extends ExportInfo4 {
    /**
     * Constructor
     *
     * @param parent
     * @throws Exception
     *             if error occurs.
     */
    public ExportInfo4SP1(ExportMain parent) throws Exception {
        super(parent);

        MLogger.DEBUG("ExportInfo4SP1");
    }


    /**
     * serialize or generate script.
     *
     * @param objects
     *            object list.
     * @param userName
     *            object's user name.
     * @throws SQLException
     *             SQLException.
     * @throws IOException
     *             I/O error.
     */
    public void makeObject(List objects, String userName) throws SQLException, IOException {
        DbObject curObj = null;

        // Objects are handled strictly in list order, so the script and the binary stream keep the
        // same sequence.
        for( int i=0; i < objects.size(); i++ ) {
            curObj = (DbObject)objects.get(i);
            // A table is serialized under its own schema name instead of userName, and then gets
            // the extra serializeTable pass; all other objects use userName.
            if( curObj instanceof Table ) {
                serializeObject(curObj, ((Table)curObj).getSchemaName());
                serializeTable((Table)curObj);
            } else {
                serializeObject(curObj, userName);
            }

            // Outside script mode, nothing is printed per object except a trace log line.
            if(exportParam.isScript()) {
                if( curObj instanceof Index) {
                    // A renamed index goes through trace with getDdlStmt(false) instead of
                    // printToScript.
                    if( ((Index)curObj).isRename() ) {
                        exportFile.trace(curObj.getDdlStmt(false) + "\n/", true);
                    } else {
                        exportFile.printToScript(curObj.getDdlStmt(true, 1, Utils.toToolComTarget(exportParam.getExportServerVer())) + "\n/", true);
                        if( curObj.hasComments() && (curObj instanceof Table) ) {
                            exportFile.printToScript(getComments(((Table)curObj).getCommentStmt()), true);
                        }
                    }
                } else {
                    // The DDL target is derived from the export server version, so the same object
                    // can print different DDL for different target versions.
                    exportFile.printToScript(curObj.getDdlStmt(true, 1, Utils.toToolComTarget(exportParam.getExportServerVer())) + "\n/", true);
                    if( curObj.hasComments() && (curObj instanceof Table) ) {
                        exportFile.printToScript(getComments(((Table)curObj).getCommentStmt()), true);
                    }
                }
            } else {
                MLogger.TRACE("    Exporting " + curObj.getName());
            }
        }
    } // makeObject()


    @Override
    protected void serializeObject( DbObject dbObj, String username ) throws IOException, SQLException {
        super.serializeObject(dbObj, username);
    }


    @Override
    protected void serializeDDL( DbObject dbObj ) throws IOException {
        // Index DDL uses the overloads without a server-version target: false for renamed indexes,
        // true otherwise.
        if( dbObj instanceof Index ) {
            if( ((Index)dbObj).isRename() ) {
                strBytes = dbObj.getDdlStmt(false).getBytes("UTF-16BE");
            } else {
                strBytes = dbObj.getDdlStmt(true).getBytes("UTF-16BE");
            }
        } else {
            strBytes = dbObj.getDdlStmt( true, 1, Utils.toToolComTarget(exportParam.getExportServerVer())).getBytes("UTF-16BE");
        }

        // The prefix holds the byte count, not the character count: a 10-character statement in
        // the BMP encodes to 20 bytes in UTF-16BE.
        Util.int2bytes(strBytes.length, lenBytes, 0, 4);
        // The length goes out before the text, so a reader can know how many bytes belong to this
        // record.
        bos.write(lenBytes);
        bos.write(strBytes);
    } // serializeDDL()


    /**
     * export database level information
     *
     * @throws Exception
     *             SQLException and if error occurs.
     */
    protected void exportModeFull() throws Exception {
        // Only full mode receives exportParam in its constructor; user and table modes take three
        // arguments.
        AbstractModeFull mode = new ModeFull4SP1(this, this.exportConn, new ExportQuery4SP1(), this.exportParam);
        mode.start();
    }

    @Override
    protected void exportModeUser() throws Exception {
        MLogger.DEBUG("exportModeUser()");
        AbstractModeUser mode = new ModeUser4SP1(this, this.exportConn, new ExportQuery4SP1());
        mode.start();
    }

    @Override
    protected void exportModeTable() throws Exception {
        AbstractModeTable mode = new ModeTable4SP1(this, this.exportConn, new ExportQuery4SP1());
        mode.start();
    }

}
