/*
 * Full-mode export that keeps its parent's behavior except for schema objects, which it passes to
 * a ModeUser6 built from the same export info, connection and query.
 */
package com.m.expimp.exporter.v6;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.v5sp1.ModeFull5SP1;
import com.m.toolcom.dbobject.Schema;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class ModeFull6 extends ModeFull5SP1 {

	/**
	 * @param exportInfo
	 * @param exportConn
	 * @param exportQuery
	 * @param exportParam
	 */
	public ModeFull6(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery, ParamManager exportParam) {
		super(exportInfo, exportConn, exportQuery, exportParam);
	}

	protected void exportSchemaObject(List listSchema) throws SQLException, IOException {
		AbstractModeUser modeUser = new ModeUser6(exportInfo, exportConn, exportQuery);
		// The raw List is copied into a Schema array, so a non-Schema element would make toArray
		// throw ArrayStoreException.
		modeUser.makeSchemaObjects((Schema[]) listSchema.toArray(new Schema[0]));
	}
}
