/*
 * Extends the 4SP1 exporter for the v5 format. makeObject serializes each listed database object.
 * In script mode it also writes the object's DDL and any comment statements to the script. The
 * three export-mode hooks each build a v5 mode object with a new ExportQuery5 and start it.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.common.Utils;
import com.m.expimp.exporter.AbstractModeFull;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportMain;
import com.m.expimp.exporter.v4sp1.ExportInfo4SP1;
import com.m.msl.logger.MLogger;
import com.m.toolcom.dbobject.DbObject;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class ExportInfo5 extends ExportInfo4SP1 {

    public ExportInfo5(ExportMain exportMain) throws Exception {
    	super(exportMain);
    	MLogger.DEBUG("ExportInfo5");
    }
    
    /**
     * Objects are handled in list order. The list is raw, so an element that is not a DbObject
     * fails the cast with ClassCastException.
     */
    public void makeObject(List listObject, String owner) throws SQLException, IOException {
    	Table	aTable;
    	
    	for (int i = 0; i < listObject.size(); i++) {
    		DbObject dbObject = (DbObject) listObject.get(i); 
            if (dbObject instanceof Table) {
                aTable = (Table)dbObject;
                // Tables are serialized under their own schema name instead of owner, and
                // serializeTable runs after serializeObject.
                serializeObject(dbObject, aTable.getSchemaName());
            	serializeTable(aTable);
            } else {
            	serializeObject(dbObject, owner);
            }

            if (exportParam.isScript()) {
        		// Renamed indexes go to trace using the DDL form without a target version, instead
        		// of going to the script, and their comments are not printed.
        		if ((dbObject instanceof Index) && (((Index)dbObject).isRename())) {
            		exportFile.trace(dbObject.getDdlStmt(false) + "\n/", true);
        		} else {
        			// The DDL is built for the target server version given in the export
        			// parameters. Each statement is followed by a line holding a single slash.
        			exportFile.printToScript(dbObject.getDdlStmt(true, 1, Utils.toToolComTarget(exportParam.getExportServerVer())) + "\n/", true);
        			// Only tables, views and materialized views print comment statements. Other
        			// object types that report comments print nothing more.
        			if (dbObject.hasComments()) {
        				String comments;
        				if (dbObject instanceof Table) {
            				comments = getComments(((Table)dbObject).getCommentStmt());
            				exportFile.printToScript(comments, true);
        				} else if (dbObject instanceof View) {
        					comments = getComments(((View)dbObject).getCommentStmt());
        					exportFile.printToScript(comments, true);
        				} else if (dbObject instanceof MaterializedView) {
        					comments = getComments(((MaterializedView)dbObject).getCommentStmt());
        					exportFile.printToScript(comments, true);
        				}
        			}
        		}
            } else {
            	// Without script mode, only the object name is traced.
            	MLogger.TRACE("    Exporting " + dbObject.getName());
            }
    	}
    }

    protected void serializeObject(DbObject dbObject, String owner) throws IOException, SQLException {
    	super.serializeObject(dbObject, owner);
    }        
    
    /**
     * Unlike the user and table modes, the full mode also receives the export parameters.
     */
    protected void exportModeFull() throws Exception {
        AbstractModeFull modeFull = new ModeFull5(this, exportConn, new ExportQuery5(), exportParam);
        modeFull.start();
    }

    protected void exportModeUser() throws Exception {
    	MLogger.DEBUG("exportModeUser()");
        AbstractModeUser modeUser = new ModeUser5(this, exportConn, new ExportQuery5());
        modeUser.start();
    }

    protected void exportModeTable() throws Exception {
    	AbstractModeTable modeTable = new ModeTable5(this, exportConn, new ExportQuery5());
    	modeTable.start();
    }
}
