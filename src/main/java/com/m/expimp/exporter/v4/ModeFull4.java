/*
 * Reuses ModeFull3 and overrides only schema object export, which it hands to a ModeUser4 built
 * from the same export info, connection and query.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.v3.ModeFull3;
import com.m.toolcom.dbobject.Schema;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class ModeFull4 extends ModeFull3 {
	public ModeFull4(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery, ParamManager exportParam) {
		super(exportInfo, exportConn, exportQuery, exportParam);
	}

	protected void exportSchemaObject(List listSchema) throws SQLException, IOException {
		AbstractModeUser modeUser = new ModeUser4(exportInfo, exportConn, exportQuery);
		// Every list element must be a Schema; any other type makes toArray throw
		// ArrayStoreException.
		modeUser.makeSchemaObjects((Schema[]) listSchema.toArray(new Schema[0]));

	}
}
