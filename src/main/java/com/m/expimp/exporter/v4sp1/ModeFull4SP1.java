/*
 * Runs a full-database export with the ModeFull3 flow, changing two steps. Schema-level objects
 * are exported by a ModeUser4SP1 that shares this mode's exportInfo, connection and query objects.
 * For consistent exports, a flashback timestamp clause is read from the server and stored in
 * exportParam.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.v3.ModeFull3;
import com.m.msl.logger.MLogger;
import com.m.toolcom.dbobject.Schema;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ModeFull4SP1 extends ModeFull3 {
    /**
     * Constructor
     *
     * @param exportInfo
     *            Object Info object.
     * @param connection
     *            Connection manager.
     * @param exportQuery
     *            Query Manager.
     * @param exportParam
     *            Parameter manager.
     */
    public ModeFull4SP1(AbstractExportInfo exportInfo, ConnManager connection, AbstractExportQuery exportQuery,
                        ParamManager exportParam) {
        super(exportInfo, connection, exportQuery, exportParam);
    }


    protected void exportSchemaObject(List listSchema) throws SQLException, IOException {
        // The list must hold only Schema elements; toArray into Schema[] fails on any other
        // element type.
        AbstractModeUser modeUser = new ModeUser4SP1(this.exportInfo, this.exportConn, this.exportQuery);
        modeUser.makeSchemaObjects((Schema[]) listSchema.toArray(new Schema[0]));
    }


    @Override
    protected void exportTablespaces() throws SQLException, IOException {
        // Delegates unchanged to ModeFull3.
        super.exportTablespaces();
    }


    protected void setFlashbackTime() throws SQLException {
        if( MLogger.isTraceEnabled() ) {
            MLogger.TRACE();
        }

        // Non-consistent exports leave the flashback setting in exportParam untouched.
        if( !exportParam.isConsistent() ) {
            return;
        }

        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(exportQuery.getSqlFlashbackTime());
            // Only the first row's first column is used; if there is no row, no clause is set.
            if( rs.next() ) {
                String time = rs.getString(1);
                // The time string is embedded verbatim inside quotes, and the format mask expects
                // year-month-day plus 24-hour time.
                exportParam.setFlashBackTime(" as of timestamp to_timestamp('" + time + "', 'YYYY-MM-DD HH24:MI:SS')");

                if( MLogger.isInfoEnabled() ) {
                    MLogger.INFO("Set FLASHBACK Time : " + time);
                }
            }

        } finally {
            // Close failures are swallowed so they cannot replace an exception thrown by the query
            // itself.
            if( rs != null ) {
                try {
                    rs.close();
                } catch( SQLException ex ) {
                    // NOP
                }
            }

            if( stmt != null ) {
                try {
                    stmt.close();
                } catch( SQLException ex ) {
                    // NOP
                }
            }
        }

    } // setFlashbackTime()

}
