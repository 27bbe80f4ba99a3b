/*
 * Full-database export mode for v5. It reuses ModeFull4SP1 but routes both schema object export
 * and schema statistics export through a ModeUser5.
 */
package com.m.expimp.exporter.v5;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.v4sp1.ModeFull4SP1;
import com.m.toolcom.dbobject.Schema;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class ModeFull5 extends ModeFull4SP1 {
    public ModeFull5(AbstractExportInfo exportInfo, ConnManager exportConn, 
            AbstractExportQuery exportQuery, ParamManager exportParam) {
        super(exportInfo, exportConn, exportQuery, exportParam);
    }

    /**
     * A new ModeUser5 is made on each call, sharing this mode's export info, connection and query.
     * The raw list must hold only Schema elements, or toArray throws ArrayStoreException.
     */
    protected void exportSchemaObject(List listSchema) throws SQLException, IOException {
    	AbstractModeUser modeUser = new ModeUser5(exportInfo, exportConn, exportQuery);
        modeUser.makeSchemaObjects((Schema[])listSchema.toArray(new Schema[0]));
    }

    protected void exportSchemaStats(List listSchema, AbstractModeTable modeTable) throws SQLException, IOException {
    	AbstractModeUser modeUser = new ModeUser5(exportInfo, exportConn, exportQuery);
        // The given table mode is passed on, so statistics export can use it.
        modeUser.exportSchemaStats((Schema[])listSchema.toArray(new Schema[0]), modeTable);
    }

}
