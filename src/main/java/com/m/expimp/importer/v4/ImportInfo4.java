/*
 * Runs one exported object's DDL on the target connection, extending the v3 importer. importObject
 * first writes the DDL and its non-blank comments to the script in script mode. It then skips
 * statistics data unless statistics import is requested. DDL of types 3 and 2 is handed to a free
 * index thread; other DDL is rewritten by type and run on the shared statement. SQL errors become
 * a status code: already-exists errors are silenced under the ignore option, and all others are
 * traced with the type 21 password masked.
 */
package com.m.expimp.importer.v4;

import com.m.expimp.common.Base64Coder;
import com.m.expimp.common.PSMUtil;
import com.m.expimp.importer.ImportMain;
import com.m.expimp.importer.IndexThread;
import com.m.expimp.importer.v3.ImportInfo3;
import com.m.msl.logger.MLogger;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImportInfo4 extends ImportInfo3{

	/**
	 * @param importMain
	 */
	public ImportInfo4(ImportMain importMain){
		super(importMain);
	}
	
	/**
	 * DB Object DDL을 실행 (script 모드이면 script에도 출력)
	 */
    protected int importObject(){
   		
    	// Script output comes before any skip or execution, so an object is written to the script
    	// even if running it later fails; files flagged as statistics are not written.
    	if (importParam.isScript() && false == importFile.isStatistics()){
   			importFile.printToScript(objectDDL+"\n/", true);
   			if (hasComment && objectComments != null){
   				for (int i = 0 ; i < objectComments.length; i++){
   					if (objectComments[i] != null){
   						if (objectComments[i].trim().length() != 0){
   							importFile.printToScript(objectComments[i]+"\n/", true);
   		   				}
   					}
   				}
   			}
   		}
		// A statistics file is only processed when statistics import is requested; otherwise
		// nothing runs and the caller gets IMPORT_OBJECT_SKIPPED.
		if ((false == importParam.isStatistics()) && importFile.isStatistics()){
			return IMPORT_OBJECT_SKIPPED;
		}
		// 객체 타입 3, 2는 사용 가능한 index thread에 DDL을 넘겨 생성
		if (((3 == dbObjectType) || (2 == dbObjectType))
				&& (null != m_rgIndexThread)
				&& (0 < m_rgIndexThread.length)){
			int nAvailIndexThread = -1;
			// Polls for a free index thread every 500 ms with no limit, so this call blocks until
			// one is free; an interrupt is only logged and polling goes on.
			while (true){
				nAvailIndexThread = IndexThread.getAvailableIndexThread(m_rgIndexThread, true);
				if (0 <= nAvailIndexThread){
					// The DDL is set before the ready flag is raised under the thread's monitor.
					// Success here only means the DDL was handed off; this method never sees its
					// outcome.
					m_rgIndexThread[nAvailIndexThread].setIndexDdl(objectDDL);
					synchronized (m_rgIndexThread[nAvailIndexThread]){
						m_rgIndexThread[nAvailIndexThread].m_bIndexReady = true;
						m_rgIndexThread[nAvailIndexThread].notify();
					}
					return IMPORT_OBJECT_SUCCESS;
				}
				else{
					try {
						Thread.sleep(500);
					} 
					catch (InterruptedException e) {
						MLogger.ERROR(e);
					}					
				}
			}
		}
		else{
			try{
				if( 21 == dbObjectType ) {
					StringBuffer	sb = new StringBuffer("");
					String 	identifiedBy = "IDENTIFIED BY '";
					// Example: for DDL holding IDENTIFIED BY 'X' USING, the text X is
					// Base64-decoded and its first occurrence is replaced by the decoded text.
					// Both strings are quoted so regex characters in them are taken literally.
					int beginIndex = objectDDL.indexOf(identifiedBy);
					// Only a positive index triggers decoding, so a match at the very start of the
					// DDL is left as it is.
					if( beginIndex > 0 ) {
						beginIndex += identifiedBy.length();
						int endIndex = objectDDL.indexOf("' USING");
						String encodedPassword = objectDDL.substring(beginIndex, endIndex);
						String decodedPassword = null;
						byte [] decodedByte = null;
						decodedByte = Base64Coder.decodeLines(encodedPassword);
						decodedPassword = new String(decodedByte);
						objectDDL = objectDDL.replaceFirst(Pattern.quote(encodedPassword), Matcher.quoteReplacement(decodedPassword));
					}
					sb.append(objectDDL);
					String impUserName = seekImpUserName(userName);
					// fromUser가 connect 정보와 다른 경우 dblink_owner  지정
					String connectedUser = "\""+importParam.getUserName().toUpperCase()+"\"";
					if( ! connectedUser.equals(impUserName) ) {
						if( objectDDL.indexOf("PUBLIC") < 0 ) {
							sb.append(" DBLINK_OWNER IS ");
							sb.append(  impUserName);
						}
					}
					objectDDL = sb.toString();
				}
				
				// escape processing 없이 실행하고, server version 8 이상이면 wrapping 키워드 제거
				if(15 == dbObjectType) {
					// Escape processing stays off only for type 15 and is turned back on after the
					// run, or in the catch below when the update throws.
					stmt.setEscapeProcessing(false);
					// Only the first occurrence of wrapping, in any letter case, is removed, and
					// only when it is not at index 0.
					if( serverVersion >= 8 && objectDDL.toLowerCase().indexOf("wrapping") > 0)
						objectDDL = objectDDL.replaceFirst("(?i)wrapping", "");
				}
				
				if((3 == importMode) && ((15 == dbObjectType)
                                             || (16 == dbObjectType))){
                                // In import mode 3, the owner in type 15 and 16 DDL is changed to
                                // userName with its double quotes stripped before execution.
                                objectDDL = PSMUtil.changePSMOwner(objectDDL,userName.replace("\"", ""));
                                if(importParam.isScript()){
                                        importFile.printToScript("DLL Changed: "+objectDDL+"\n/",true);
                                }
				}
				
				stmt.executeUpdate(objectDDL);
				if( 15 == dbObjectType )
					stmt.setEscapeProcessing(true);
				
				// Comments run only after the main DDL succeeds; if one fails, control jumps to
				// the catch and the remaining comments are not run.
				if (hasComment && objectComments != null){
					
					for (int i = 0 ; i < objectComments.length; i++){
						if (objectComments[i] != null){
							if (objectComments[i].trim().length() == 0){
								continue;
							}
							stmt.executeUpdate(objectComments[i]);
						}
					}
				}
			}
			catch (SQLException ex)
			{
				if( 15 == dbObjectType ) {
					try {
						stmt.setEscapeProcessing(true);
					}
					catch (SQLException e) {
						MLogger.ERROR(e);
					}
				}
				// nRet defaults to the raw error code, so callers get either an IMPORT_OBJECT_*
				// constant or that code.
				int errCode = ex.getErrorCode();
				int nRet = errCode;
				boolean bTrace = true;
				
				// The range is inclusive at both ends. Codes in it are traced unless ignore is on,
				// while -7183 maps to already-defined and is always traced.
				if ((-7104 <= errCode) && (errCode <= -7097))
				{
					nRet = IMPORT_OBJECT_ALREADY_EXIST;
					if (importParam.isIgnore()){
						bTrace = false;
					}
				}
				else if (-7183 == errCode)
				{
					nRet = IMPORT_OBJECT_ALREADY_DEFINED;
				}
				
				if (bTrace){
					// dblink 비밀번호는 trace에 남기지 않음
					String traceDdl = objectDDL;
					if (21 == dbObjectType){
						traceDdl = maskLinkPassword(traceDdl);
					}
					importFile.trace(Messages.getString("ImportInfo4.0") + Messages.getString("ImportInfo4.1") + errCode + ": " + ex.getMessage() + " :" + "\n" + traceDdl, true);
					importMain.setHasError(true);
					
					// Each chained exception is traced as well, followed by the same masked DDL.
					SQLException next = ex.getNextException();
				    while (next != null) {
				    	importFile.trace(Messages.getString("ImportInfo4.0") + Messages.getString("ImportInfo4.1") + next.getErrorCode() + ": " + next.getMessage() + " :" + "\n" + traceDdl, true);
				    	next = next.getNextException();
				    }
				}
				return nRet;
			}
			return IMPORT_OBJECT_SUCCESS;
		}
    }

	/**
	 * A DB link's DDL holds its decoded password, which no message shows.
	 */
	protected static String maskLinkPassword(String ddl){
		// The reluctant .*? stops at the first ' USING, so only the first password is masked; DDL
		// without this pattern is returned unchanged.
		return ddl.replaceFirst("IDENTIFIED BY '.*?' USING", "IDENTIFIED BY '****' USING");
	}
}
