/*
 * Full-mode exporter that adds nothing to ModeFull5. Its constructor passes the export info,
 * connection manager, query and parameters straight through.
 */
package com.m.expimp.exporter.v5sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v5.ModeFull5;

public class ModeFull5SP1 extends ModeFull5{

	public ModeFull5SP1(AbstractExportInfo exportInfo, ConnManager exportConn,
			AbstractExportQuery exportQuery, ParamManager exportParam) {
		super(exportInfo, exportConn, exportQuery, exportParam);
	}

}
