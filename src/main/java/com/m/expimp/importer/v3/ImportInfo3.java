/*
 * Imports one database object from its DDL text. In script mode the DDL and each non-blank comment
 * statement are first written to the script, each followed by a "/" line. For object types 2 and
 * 3, when index threads exist, the DDL is handed to an idle index thread and success is returned
 * without running it here. Otherwise the DDL runs on the shared statement, then each non-blank
 * comment statement. SQL errors become the return code: already-exists and already-defined codes
 * map to constants, and any other error returns its raw code. importPendDdls and importSchemaStats
 * do nothing in this class.
 */
package com.m.expimp.importer.v3;

import com.m.expimp.common.PSMUtil;
import com.m.expimp.importer.AbstractImportInfo;
import com.m.expimp.importer.ImportMain;
import com.m.expimp.importer.IndexThread;
import com.m.msl.logger.MLogger;

import java.sql.SQLException;

public class ImportInfo3 extends AbstractImportInfo {

	public ImportInfo3(ImportMain impMain) {
		super(impMain);
	}
	
	/* overriden methods from AbstractImportInfo.java */
	
    protected int importObject() {
		
    	if (importParam.isScript()) {
    		importFile.printToScript(objectDDL + "\n" + "/", true);
    		if (hasComment && objectComments != null) {
    			for (int i = 0; i < objectComments.length; i++) {
    				if (objectComments[i] == null || objectComments[i].trim().length() == 0) continue;
    				importFile.printToScript(objectComments[i] + "\n" + "/", true);
    			}
    		}
    	}

        // hand the DDL to a free index thread when index threads are running
        if ((dbObjectType == 3 ||
    		dbObjectType == 2) && 
    		m_rgIndexThread != null && m_rgIndexThread.length > 0) {         

			int nAvailIndexThread = -1;

    		// Polls every 500 ms until getAvailableIndexThread returns an index of 0 or more;
    		// there is no other way out, so the caller blocks while every index thread is busy. An
    		// interrupt is only logged and polling continues.
    		while (true) {
    			nAvailIndexThread = IndexThread.getAvailableIndexThread(m_rgIndexThread, true);
				if (nAvailIndexThread >= 0) {
					// The DDL is stored before the ready flag is raised. notify() needs the thread
					// object's monitor, so the flag and the wake-up share one synchronized block.
					m_rgIndexThread[nAvailIndexThread].setIndexDdl(objectDDL); 
     	        	synchronized (m_rgIndexThread[nAvailIndexThread]) {
						m_rgIndexThread[nAvailIndexThread].m_bIndexReady = true;
						m_rgIndexThread[nAvailIndexThread].notify();
     	        	}
     	        	return IMPORT_OBJECT_SUCCESS;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						MLogger.ERROR(e);
					}
				}
    		}    	
		}

		try {
			if (dbObjectType == 15) {
				// Escape processing is off only while this DDL runs; a failed executeUpdate skips
				// the call that turns it back on, leaving it off on this statement.
				stmt.setEscapeProcessing(false);
			}

			if (3 == importMode && 
				(dbObjectType == 15 || 
				dbObjectType == 16)) {
				// For types 15 and 16 in import mode 3, the PSM owner is rewritten to the import
				// user with double quotes removed, so a name such as "\"U1\"" is passed as U1.
				objectDDL = PSMUtil.changePSMOwner(objectDDL, userName.replace("\"", ""));
				if (importParam.isScript()) {
					importFile.printToScript("DLL Changed: " + objectDDL + "\n" + "/", true);
				}
			}

			stmt.executeUpdate(objectDDL);

			if (dbObjectType == 15) {
				stmt.setEscapeProcessing(true);
			}

			// Comment statements run only after the DDL succeeded. A failing comment goes to the
			// same handler and returns its error code, even though the object itself was created.
			if (hasComment && objectComments != null){
        		for (int i = 0; i < objectComments.length; i++) {
        		if (objectComments[i] == null || objectComments[i].trim().length() == 0) continue;
        		
        			stmt.executeUpdate(objectComments[i]);
        		}	
        	}
		} catch (SQLException sqle) {
			int errCode = sqle.getErrorCode();
			int nRet = errCode;
			boolean bTrace = true;
			
			// Error codes -7104 to -7097 are reported as already existing. With IGNORE set, only
			// the trace is suppressed and the code is still returned. -7183 and all other codes
			// are always traced.
			if ( errCode >= -7104 && errCode <= -7097) {
				// if IGNORE is yes no trace
				nRet = IMPORT_OBJECT_ALREADY_EXIST; 
				if (importParam.isIgnore()) {
					bTrace = false;
				}
			} else if (errCode  == -7183) {
				nRet = IMPORT_OBJECT_ALREADY_DEFINED;
			} else {
				nRet = errCode;
			}
			
			if (bTrace) {
				importFile.trace(Messages.getString("ImportInfo3.0") 
					+ Messages.getString("ImportInfo3.1") + errCode + ": " 
					+ sqle.getMessage() + " :\n" + objectDDL, true);
			}

			return nRet;		
    	}	    
		
		return IMPORT_OBJECT_SUCCESS;
	}
	
	protected void importPendDdls() {
		
	}
	
	protected void importSchemaStats() throws SQLException {
	}
}
