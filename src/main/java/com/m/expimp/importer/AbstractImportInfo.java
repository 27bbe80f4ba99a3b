/*
 * Reads an export file record by record and replays each database object into the target database,
 * loading table rows on a pool of worker threads. start() drives the whole run: iniImportInfo()
 * builds the statement, a single index thread, the worker slot flags and the user and table filter
 * lists; importInfo() then loops over next() and readObjectInfo(), filters each record with
 * skipImportInfo(), switches the session schema with userInfoChanged() and dispatches by object
 * type. Tables are created by the subclass's importObject() and their rows handed to a free slot
 * through generateImportRows(); public and private synonyms are held back until every other record
 * is done. The threadActive array is both the per-slot busy flags and the monitor shared with the
 * row loaders. finImportInfo() stops the index thread, and start() waits for the row loaders
 * before closing the file.
 */
package com.m.expimp.importer;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Entity;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.importer.v3.ActiveTableInfo;
import com.m.expimp.importer.v3.ImportRows3;
import com.m.expimp.importer.v3.ImportRows3DPL;
import com.m.expimp.importer.v4.ImportRows4;
import com.m.expimp.importer.v4.ImportRows4DPL;
import com.m.expimp.importer.v4.Messages;
import com.m.expimp.importer.v5sp1.ImportRows5SP1;
import com.m.expimp.importer.v5sp1.ImportRows5SP1DPL;
import com.m.expimp.importer.v6.ImportRows6;
import com.m.expimp.importer.v6.ImportRows6DPL;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.toolcom.dbobject.AltDdl;
import com.m.toolcom.dbobject.DbObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the per-record state that readObjectInfo() overwrites on each record; subclasses supply
 * importObject() and importSchemaStats().
 */
public abstract class AbstractImportInfo
{

	protected FileManager importFile;
	/**
	 * Stream taken from importFile; every length field and string of a record is read from it in a
	 * fixed order, so any read skipped or added shifts all later fields.
	 */
	protected BufferedInputStream bis;
	protected ParamManager importParam;
	/**
	 * Statement on the main connection used for schema switches and pending synonym DDL;
	 * finImportInfo() closes it.
	 */
	protected Statement stmt;
	protected ConnManager importConn;
	protected Connection mainConn;
	/**
	 * Indexed by worker slot number: generateImportRows() hands tableConn[threadNum] to the loader
	 * it builds for that slot.
	 */
	protected Connection[] tableConn;//테이블의 수만큼

	protected String expCharSet;
	protected String expNCharSet;
	protected String impCharSet;
	protected String userName;
	protected String tableInfo;
	protected int serverVersion;
	protected boolean charConv;
	/**
	 * Schema the main session is on; starts as the login user and changes only after a switch
	 * statement succeeds.
	 */
	protected String sessionName;
	protected int expMajorVersion;
	protected int expMinorVersion;
	protected int tbMajorVersion;
	protected int tbMinorVersion;
	/**
	 * Number of worker slots; sizes importRows and threadActive.
	 */
	protected int threadCnt;

	protected int tableRowSize;

	/**
	 * 0 full import, 1 chosen users, 2 table list, 3 from-user to-user mapping.
	 */
	protected int importMode;
	/**
	 * Type code of the current record, e.g. 12 table and 10 synonym in importInfo().
	 */
	protected int dbObjectType;
	protected int bufDbObjectType = -1;

	protected boolean hasComment;

	protected String objectDDL;
	protected String insertDml;
	protected String objectName;
	protected String schemaName;
	protected String subDDL;//SUB 파티션 DDL 저장 변수..
	/**
	 * Comment statements of the current record split on "\n/\n", or null when it has none.
	 */
	protected String[] objectComments;
	/**
	 * One code from 0 to 255 per column, filled by readTableInfo() for table records only.
	 */
	protected int[] colDataTypes;
	protected long tableRowCount;
	protected boolean isPacked;
	/**
	 * When set, no DPL loader class is chosen for the table.
	 */
	protected boolean hasSubpartition;

	protected AbstractImportRows[] importRows;
	/**
	 * Busy flag per worker slot and the monitor that waitForThread() and importRowsByThread() wait
	 * on; those waits only wake on a notify on this array, so whatever clears a flag must notify
	 * it.
	 */
	protected boolean[] threadActive;
	protected IndexThread m_rgIndexThread[];
	/**
	 * Set once a record passes the filters; if it stays false, importInfo() ends with the
	 * exception from setErrorMsg().
	 */
	protected boolean existImportData = false;

	protected Entity[] tables;
	protected Entity[] users;
	protected Entity[] fromUsers;
	protected Entity[] toUsers;
	/**
	 * Names of users whose schema switch failed; skipUser() compares each record's userName
	 * against them.
	 */
	protected List skipUsers;

	/**
	 * Reused buffers for the 4-byte and 2-byte length fields of a record.
	 */
	protected byte[] lenBytes = new byte[4];
	protected byte[] lenShortBytes = new byte[2];
	protected byte[] strBytes;
	protected ActiveTableInfo activeTable = null;

	protected String encryptionKey;
	protected int encryptionMode;
	/**
	 * True only when encryptionMode is above 0.
	 */
	protected boolean isEncrypted;

	protected ImportMain importMain;

	/**
	 * Return codes of importObject(); importInfo() loads rows after SUCCESS, and after
	 * ALREADY_EXIST only when the ignore option is on.
	 */
	public static final int IMPORT_OBJECT_SUCCESS = 0;
	public static final int IMPORT_OBJECT_ALREADY_EXIST = -1;
	public static final int IMPORT_OBJECT_ALREADY_DEFINED = -2;
	public static final int IMPORT_OBJECT_SKIPPED = -3;


	/**
	 * @param importMain
	 */
	public AbstractImportInfo(ImportMain importMain)
	{
		// All settings are read from importMain once here, so the fields keep the values
		// importMain had at construction.
		this.importFile = importMain.getImportFile();
		this.bis = this.importFile.getBis();
		this.importParam = importMain.getImportParam();
		this.importConn = importMain.getImportConn();
		this.mainConn = this.importConn.getMainConn();
		this.threadCnt = importConn.getThreadCnt();
		this.tableConn = this.importConn.getTableConn();
		this.importMode = importMain.getImportMode();
		this.expMajorVersion = importMain.getExpMajorVersion();
		this.expMinorVersion = importMain.getExpMinorVersion();
		this.tbMajorVersion = importMain.getTbMajorVersion();
		this.tbMinorVersion = importMain.getTbMinorVersion();
		this.expCharSet = importMain.getExpCharSet();
		this.expNCharSet = importMain.getExpNCharSet();
		this.impCharSet = importMain.getImpCharSet();
		this.charConv = importMain.isCharConv();
		this.serverVersion = importMain.getServerVersion();
		this.encryptionKey=importMain.getEncryptionKey();
		this.encryptionMode=importMain.getEncryptionMode();
		this.importMain=importMain;
		if(encryptionMode>0)
		{
			isEncrypted=true;
		}


	}

	/**
	 * Order is set-up, object import, then optional statistics; any exception is logged and
	 * rethrown after the finally block has stopped the index thread, waited for row loaders and
	 * closed the file.
	 */
	public void start() throws Exception
	{
		try
		{
			iniImportInfo();
			importInfo(); //대상 정보들을 입력해준다!! 실제적으로 import할 테이블 정보등을 불러오게 됨
			if (importParam.isStatistics())
			{
				importSchemaStats();
			}
		}
		catch (Exception e)
		{
			MLogger.ERROR(e);
			throw e;
		}
		finally
		{
			try
			{
				// An SQLException from closing the statement is dropped so the thread wait and
				// file close below still run.
				finImportInfo();
			}
			catch (SQLException e)
			{
			}
			// Row threads are awaited before the file is closed, since they still trace through it;
			// start() returns only after every table load ends. There are none if the set-up failed
			// before their flags were made.
			if (threadActive != null)
				waitForThread();
			if (importFile != null)
				importFile.close();
		}
	}

	/**
	 * @throws Exception
	 */
	protected void checkCompatible() throws Exception
	{
		// Only an export major version of 0 or 6 is accepted; a 5.x export, for example, throws
		// with a message naming 6.0.
		if((expMajorVersion!=0) && (expMajorVersion!=6))
		{
			throw new Exception(Messages.getString("AbstractImportInfo.0") + Messages.getString("AbstractImportInfo.1") + expMajorVersion + "." + expMinorVersion + "." + Messages.getString("AbstractImportInfo.2") + 6 + "." + 0); //6.0.0
		}
		importFile.trace(Messages.getString("AbstractImportInfo.3") + expMajorVersion + "." + expMinorVersion + ".", true);
	}

	/**
	 * import 옵션 및 export 정보를 참조하여 Import 객체를 초기화한다.
	 * @throws SQLException
	 * @throws IOException
	 * @throws Exception
	 */
	protected void iniImportInfo() throws SQLException, IOException, Exception
	{
		//TODO :  serverVersion 정보를 확인하지 않음..
		sessionName = importParam.getUserName();
		// Statement used by this class for schema switches and synonyms; the index thread gets its
		// own statement on the same connection.
		stmt = mainConn.createStatement();
		// One index thread runs the index and constraint DDL on the main connection, in file order.
		m_rgIndexThread = new IndexThread[] { new IndexThread(0, importFile, mainConn.createStatement()) };
		m_rgIndexThread[0].start();
		// Every slot starts free; importRowsByThread() takes the lowest free one.
		importRows = new AbstractImportRows[threadCnt];
		threadActive = new boolean[threadCnt];
		for (int i = 0; i < threadCnt; i++)
			threadActive[i] = false;
		// In mode 0 tables stays null.
		switch (importMode)
		{
			case 0 : //전체 Import
				skipUsers = new ArrayList();
				break;
			// Modes 1 and 3 refuse SYS, SYSCAT and SYSGIS as targets; mode 3 also needs
			// equal-length from and to lists because seekImpUserName() pairs them by index. Modes
			// outside 0 to 3 leave skipUsers and all lists null.
			case 1 : //사용자 지정 Import
				skipUsers = new ArrayList();
				users = importParam.getUsers();
				checkSysUser(users);
				tables = importParam.getTables(1);
				break;
			case 2 : //테이블 리스트 Import
				skipUsers = new ArrayList();
				tables = importParam.getTables(2);
				break;
			case 3 : //사용자 추출 Import
				skipUsers = new ArrayList();
				fromUsers = importParam.getFromUsers();
				toUsers = importParam.getToUsers();
				checkSysUser(toUsers);
				checkItemSizeFromUserToUser(fromUsers, toUsers);
				tables = importParam.getTables(3);
				break;
		}
	}

	/**
	 * 사용자 지정 Import 의 경우 SYS, SYSCAT, SYSGIS 사용자 존재를 체크한다.
	 * @param users
	 * @throws Exception
	 */
	private void checkSysUser(Entity[] users) throws Exception
	{
		for (int i = 0; i < users.length; i++)
		{
			// Compares the parameter form of the name, ignoring case; one match aborts the whole
			// import.
			if (users[i].getParamSchemaName().equalsIgnoreCase("SYS")
				|| users[i].getParamSchemaName().equalsIgnoreCase("SYSCAT")
				|| users[i].getParamSchemaName().equalsIgnoreCase("SYSGIS"))
				throw new Exception(Messages.getString("AbstractImportInfo.check.sysuser"));
		}
	}

	/**
	 *  사용자 추출 Import 의 경우 FROM USER 와 TO USER 셋트를 체크한다.
	 * @param from
	 * @param to
	 * @throws Exception
	 */
	private void checkItemSizeFromUserToUser(Entity[] from, Entity[] to) throws Exception
	{
		// Nothing to pair when either list is missing, so the check passes.
		if (from == null || to == null)
		{
			return;
		}
		if (from.length == to.length)
		{
			return;
		}
		throw new Exception(Messages.getString("AbstractImportInfo.check.size"));
	}

	/**
	 * import 종료 시그널을 전송한다.
	 * @throws SQLException
	 */
	protected void finImportInfo() throws SQLException
	{
		if (m_rgIndexThread != null && m_rgIndexThread.length > 0)
		{
			// A stop request taken together with the last DDL would drop it, so the threads finish
			// theirs first.
			IndexThread.waitForIndexThreads(m_rgIndexThread);
			for (int i = 0; i < m_rgIndexThread.length; i++)
			{
				// The stop and ready flags are set while holding the thread's monitor, before
				// notify, so the woken thread sees both.
				synchronized (m_rgIndexThread[i])
				{
					m_rgIndexThread[i].setStop();
					m_rgIndexThread[i].m_bIndexReady = true;
					m_rgIndexThread[i].notify();
				}
				try
				{
					// An interrupted join is only logged and the loop goes on to the next thread.
					m_rgIndexThread[i].join();
				}
				catch (InterruptedException e)
				{
					MLogger.ERROR(e);
				}
				// A failed index thread marks the run as failed through importMain instead of
				// throwing here.
				if (m_rgIndexThread[i].m_bFailed)
					importMain.setHasError(true);
			}
		}
		if (stmt != null)
		{
			stmt.close();
		}
	}

	/**
	 * import 정보를 읽어들인다.
	 * @throws IOException
	 * @throws Exception
	 */
	protected void importInfo() throws IOException, Exception
	{
		// Synonym DDL collected here runs only after the loop, once every row load has ended.
		ArrayList pendingSynonymDdlList = new ArrayList();
		while (next())
		{
			if (skipImportInfo())
			{
				MLogger.DEBUG("Skipping " + DbObject.getDbObjType(dbObjectType) + " " + (schemaName == null ? "" : schemaName + ".") + objectName);
				continue;
			}
			//conv_dbo_to_user 나 conv_owner_to_user 를 했을시 컨넥션을 재생성해야 한다.
			if (!this.userInfoChanged())
			{
				continue;
			}

			// The labelled breaks leave the outer switch and still reach the existImportData line,
			// so a table that importObject() refused still counts as imported data.
			objectSwitch:
			switch (dbObjectType)
			{
				case 12 : //Table
					printProgress(dbObjectType);

					switch (importObject())
					{
						case IMPORT_OBJECT_ALREADY_DEFINED :
							// error msg가 출력되므로 별도의 처리를 하지 않음.
							break objectSwitch;
						case IMPORT_OBJECT_SUCCESS :
							// 성공인 경우 조용히 넘어감...
							break;
						// With the ignore option, rows are loaded into the table that already
						// exists; without it, the table's rows are skipped.
						case IMPORT_OBJECT_ALREADY_EXIST :
							// 테이블 존재하는 경우
							if (!importParam.isIgnore())
							{
								MLogger.INFO("Table already exist: " + objectDDL);
								break objectSwitch;
							}
							break;
						default :
							break objectSwitch;
					}

					importTableRows();
					break;
				case 10 : //Synonym ==> All Public Synonyms must be created at the end.
					MLogger.TRACE("    Adding " + objectName + " to pending ddls");
					pendingSynonymDdlList.add(objectDDL);
					// continue bypasses existImportData, so a file holding only synonyms still
					// ends in setErrorMsg().
					continue;
				default :
					// Waits for every row loader to finish first, so no table load is still
					// running when this object's DDL executes.
					waitForThread();
					printProgress(dbObjectType);
					importObject(); //이곳에서 해당 오브젝트에 대하여 SQL문 만들어서 실행함.
			}
			existImportData = true;
		}

		// Row loaders are awaited once more so synonyms are created after all table data is in.
		if (0 != pendingSynonymDdlList.size())
		{
			this.waitForThread();
			this.importPendDdls(pendingSynonymDdlList);
		}

		if (!existImportData)
		{
			setErrorMsg();
		}
	}

	/**
	 * public synonym import 를 수행한다.
	 * @param pendingDdlList
	 */
	protected void importPendDdls(ArrayList pendingDdlList)
	{
		Iterator iter = pendingDdlList.iterator();
		while (iter.hasNext())
		{
			String ddl = (String) iter.next();
			int publicIndex = ddl.indexOf("CREATE OR REPLACE PUBLIC SYNONYM");
			// In mode 3, each non-public synonym gets every from-user name it contains, after
			// position 0, replaced by the paired to-user name; with from U1 and to U2, FOR
			// "U1"."T" becomes FOR "U2"."T".
			if (this.importMode == 3 && publicIndex < 0)
			{
				for (int i = 0; i < fromUsers.length; i++)
				{
					if (ddl.indexOf(this.fromUsers[i].getSchemaName()) > 0)
					{
						ddl =
							ddl.replaceAll(
								this.fromUsers[i].getSchemaName(),
								this.toUsers[i].getSchemaName());
					}
				}

			}
			// In script mode the DDL is written out with a "/" line, and it still executes below.
			if (importParam.isScript())
			{
				importFile.printToScript(ddl + "\n" + "/", true);
			} //if
			else
			{ //CREATE OR REPLACE SYNONYM "ALARM_ID_SEQ" FOR "ALARM_ID_SEQ";
				if (ddl.startsWith("CREATE OR REPLACE SYNONYM \""))
				{
					// The synonym name is the text between the first two double quotes, e.g.
					// ALARM_ID_SEQ; this local shadows the objectName field, which is left
					// unchanged.
					int firstQuote = ddl.indexOf('"');
					int lastQuote = ddl.indexOf('"', firstQuote + 1);
					if (firstQuote >= 0 && lastQuote >= 0)
					{
						String objectName = ddl.substring(firstQuote + 1, lastQuote);
						importFile.trace(
							Messages.getString("AbstractImportInfo.14")
								+ DbObject.getDbObjType(publicIndex < 0 ? 10 : 5)
								+ " "
								+ objectName,
							true);
					}
				}
			}

			try
			{
				stmt.executeUpdate(ddl);

			}
			catch (SQLException e)
			{
				int errCode = e.getErrorCode();
				boolean bTrace = true;

				// Error codes -7104 through -7097 are silent under the ignore option; all other
				// failures are traced, and no failure stops the remaining synonyms.
				if ((errCode >= -7104 && errCode <= -7097) && importParam.isIgnore())
				{
					bTrace = false;
				}

				if (bTrace)
				{
					importFile.trace(
						Messages.getString("ImportInfo4.0")
							+ Messages.getString("ImportInfo4.1")
							+ errCode
							+ ": "
							+ e.getMessage()
							+ " :\n"
							+ ddl,
						true);
				}
			}
		} //while
	}

	/**
	 * <pre>
	 * 설명 : conv_dbo_to_user 나 conv_owner_to_user 를 했을시 컨넥션을 재생성한다.
	 * </pre>
	 * @return
	 */
	protected boolean userInfoChanged()
	{

		// These object types and public synonyms run under the current session, so no schema
		// switch is attempted.
		if (dbObjectType == 13 || dbObjectType == 6 || dbObjectType == 7 || dbObjectType == 11 || (dbObjectType == 10 && userName.equals("\"PUBLIC\"")))
			return true;

		String impUserName = seekImpUserName(userName);
		// Exact, case-sensitive compare of the mapped owner with the current session schema.
		if (!sessionName.equals(impUserName))
		{
			if (importMode == 3)
			{

				importFile.trace(Messages.getString("AbstractImportInfo.4") + userName + Messages.getString("AbstractImportInfo.5") + seekImpUserName(userName), true);
			}
			else
			{
				importFile.trace(Messages.getString("AbstractImportInfo.6") + userName, true);
			}
			// The index thread shares the main connection, so its queued DDL is finished before
			// the schema changes under it.
			if (m_rgIndexThread != null && m_rgIndexThread.length > 0)
			{
				IndexThread.waitForIndexThreads(m_rgIndexThread);
			} //if
			String ddl = makeAltCurSchemaDDL(impUserName);
			if (importParam.isScript())
			{
				importFile.printToScript(ddl + "\n" + "/", true);
			}
			try
			{
				stmt.executeUpdate(ddl);
				MLogger.DEBUG("executeUpdate: " + ddl);
				// Updated only on success; on failure sessionName keeps the previous schema.
				sessionName = impUserName;
			}
			catch (SQLException e)
			{
				int errCode = e.getErrorCode();
				importFile.trace(
					Messages.getString("AbstractImportInfo.7")
						+ Messages.getString("AbstractImportInfo.8")
						+ errCode
						+ ": "
						+ e.getMessage()
						+ " :\n"
						+ ddl,
					true);
				// Once a user cannot be switched to, it goes into skipUsers and all its later
				// objects are skipped.
				skipUsers.add(new String(userName));
				return false;
			}
		}
		return true;
	}

	/**
	 * 에러메시지를 반환한다.
	 * @throws Exception
	 */
	protected void setErrorMsg() throws Exception
	{
		// Builds a message listing the requested users or tables for the mode; mode 0 adds nothing
		// between the prefix and suffix.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(Messages.getString("AbstractImportInfo.9"));

		switch (importMode)
		{
			case 1 :
				strBuf.append(Messages.getString("AbstractImportInfo.10"));
				for (int i = 0; i < users.length; i++)
				{
					if (i > 0)
					{
						strBuf.append(",");
					}
					strBuf.append(users[i].getSchemaName());
				}
				break;
			case 2 :
				strBuf.append(Messages.getString("AbstractImportInfo.12"));
				for (int i = 0; i < tables.length; i++)
				{
					if (i > 0)
					{
						strBuf.append(",");
					}
					strBuf.append(tables[i].getSchemaName());
					strBuf.append(".");
					strBuf.append(tables[i].getTableName());
				}
				break;
			case 3 :
				strBuf.append(Messages.getString("AbstractImportInfo.11"));
				for (int i = 0; i < fromUsers.length; i++)
				{
					if (i > 0)
					{
						strBuf.append(",");
					}
					strBuf.append(fromUsers[i].getSchemaName());
				}
		}
		strBuf.append(Messages.getString("AbstractImportInfo.13"));
		// Always throws; importInfo() calls this only when no record was imported.
		throw new Exception(strBuf.substring(0, strBuf.length()));
	}

	/**
	 * @return boolean
	 * @throws IOException
	 */
	protected boolean next() throws IOException
	{
		// Any EOFException ends the loop, whether raised by the end marker or by readBytes()
		// running out of data mid-record; other IOExceptions propagate.
		boolean result = true;
		try
		{
			readObjectInfo();
		}
		catch (EOFException e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * <pre>
	 * 설명 : skip 옵션인 경우 스킵하도록 한다.
	 * </pre>
	 * @return
	 */
	protected boolean skipImportInfo()
	{
		// First pass filters by object type and the matching include option; type 99 is always
		// skipped, types 6 and 8 both follow the role option, and unlisted types pass to the mode
		// filter.
		switch (dbObjectType)
		{
			case 2 : //conv_skip_cons
				if (!importParam.isConstraint())
				{
					return true;
				}
				break;
			case 3 : //conv_skip_index
				if (!importParam.isIndex())
				{
					return true;
				}
				break;
			case 11 : //conv_skip_grant
			case 4 :
				if (!importParam.isGrant())
				{
					return true;
				}
				break;
			case 5 : //conv_skip_synonym
			case 10 :
				if (!importParam.isSynonym())
				{
					return true;
				}
				break;
			case 9 : //conv_skip_seq
				if (!importParam.isSequence())
				{
					return true;
				}
				break;
			case 8 :
				if (!importParam.isRole())
				{
					return true;
				}
				break;
			case 6 :
				if (!importParam.isRole())
				{
					return true;
				}
				break;
			case 99 :
				return true;
			case 15 : //conv_skip_psm
				if (!importParam.isPsm())
				{
					return true;
				}
				break;
			case 16 : //conv_skip_trigger
				if (!importParam.isTrigger())
				{
					return true;
				}
				break;
			case 21 : //conv_skip_dblink
				if (!importParam.isDbLink())
				{
					return true;
				}
				break;
			default :
		}
		// Second pass filters by mode: mode 0 only by failed users, modes 1 and 3 by listed user
		// and then listed table, mode 2 by schema-qualified table.
		switch (importMode)
		{
			case 0 :
				if (skipUser())
				{
					return true;
				}
				break;
			case 1 :
				if (skipUser(users))
				{
					return true;
				}
				if (skipTableInUser())
				{
					return true;
				}
				break;
			case 2 :
				if (skipTable())
				{
					return true;
				}
				break;
			case 3 :
				if (skipUser(fromUsers))
				{
					return true;
				}
				if (skipTableInUser())
				{
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * <pre>
	 * 설명 : skip 옵션이 있는지 리스트 셋에서 찾아본다.
	 * </pre>
	 * @return
	 */
	protected boolean skipUser()
	{
		// Exact string match against every name in skipUsers; an empty list skips nothing.
		String schemaName = null;
		for (int i = 0; i < skipUsers.size(); i++)
		{
			schemaName = (String) skipUsers.get(i);
			if (schemaName.equals(userName))
				return true;
		}
		return false;
	}

	/**
	 * <pre>
	 * 설명 : 현재 사용자가 지정한 사용자 목록에 없으면 스킵한다.
	 * </pre>
	 * @param users
	 * @return
	 */
	protected boolean skipUser(Entity[] users)
	{
		// True when the user is on the skip list or absent from the given list; an empty list
		// skips every record.
		if (!skipUser())
		{
			for (int i = 0; i < users.length; i++)
			{
				if (userName.equals(users[i].getSchemaName()))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * <pre>
	 * 설명 : import 가 지정한 리스트에 있는지 확인한다.
	 * </pre>
	 * @return
	 */
	protected boolean skipTableInUser()
	{
		// An empty table list means no table filter; otherwise userName plus "." plus each table
		// name, e.g. U.T, must equal the record's tableInfo, for every object type.
		if (tables.length == 0)
			return false;
		String tableName = "";
		for (int i = 0; i < tables.length; i++)
		{
			tableName =
				userName + "." + tables[i].getTableName();
			if (tableName.equals(tableInfo))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return boolean
	 */
	protected boolean skipTable()
	{
		// An empty list skips every record; with a statistics file, the first listed table returns
		// false, so any record passes when the list is not empty.
		int tableCnt = tables.length;
		String schemaTableName;
		for (int i = 0; i < tableCnt; i++)
		{
			schemaTableName =
				tables[i].getSchemaName() + "." + tables[i].getTableName();
			if (importFile.isStatistics())
			{
				return false;
			}
			if (schemaTableName.equals(tableInfo))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 쓰레드를 기다려준다.
	 */
	protected void waitForThread()
	{

		// Holds the monitor while checking slots in order; wait() releases it, and each wake
		// re-checks the same slot until it is free.
		synchronized (threadActive)
		{
			for (int k = 0; k < threadCnt; k++)
			{
				while (threadActive[k])
				{
					try
					{
						threadActive.wait();
					}
					catch (InterruptedException e)
					{
						MLogger.ERROR(e);
					}
				}
			}
		}

	}

	/**
	 * process를 출력한다.
	 * @param dbObjectType
	 */
	protected void printProgress(int dbObjectType)
	{
		// Silent for statistics files; schema-qualified records other than type 2 use one message
		// prefix, all others the other.
		if (importFile.isStatistics())
			return;
		if (schemaName != null && dbObjectType != 2)
		{
			importFile.trace(Messages.getString("AbstractImportInfo.15") + DbObject.getDbObjType(dbObjectType) + (objectName != null ? " " + objectName : ""), true);
		}
		else
		{
			importFile.trace(Messages.getString("AbstractImportInfo.14") + DbObject.getDbObjType(dbObjectType) + (objectName != null ? " " + objectName : ""), true);
		}
	}

	/**
	 * 테이블 import 를 수행한다.
	 */
	protected void importTableRows()
	{
		// Does nothing when row import is off; a table with a row count of 0 or less only gets its
		// result line, with no worker started.
		if (!importParam.isRows())
			return;
		if (tableRowCount <= 0)
		{
			printImportTable();
			return;
		}

		importRowsByThread();
	}

	/**
	 * <pre>
	 * 설명 : 테이블 import 결과 행을 출력한다.
	 * </pre>
	 */
	protected void printImportTable()
	{
		if (importFile.isStatistics())
			return;

		String leftTxt = Messages.getString("AbstractImportInfo.16") + objectName.replaceAll("\"", "");
		String rightTxt = Messages.getString("AbstractImportInfo.17");
		// Pads to 80 columns: with a 30-character left part and a 20-character right part, 30
		// spaces go between.
		int len = 80 - leftTxt.length() - rightTxt.length();
		StringBuffer buffer = new StringBuffer();
		String spaceStr;
		int ofsTo;
		if (len > 0)
		{
			spaceStr = Util.makeSpaceStr(' ', len);
			buffer.append(leftTxt);
			buffer.append(spaceStr);
			buffer.append(rightTxt);
			importFile.trace(buffer.toString(), true);
		}
		else
		{
			spaceStr = "...\" ";
			// When the parts exceed 80 columns, the left part is cut so left, the 5-character
			// marker and the right part total 80; a 20-character right part leaves 55 characters
			// of the left part.
			ofsTo = 80 - rightTxt.length() - spaceStr.length();
			buffer.append(leftTxt.substring(0, ofsTo));
			buffer.append(spaceStr);
			buffer.append(rightTxt);
			importFile.trace(buffer.toString(), true);

		}
	}

	/**
	 * <pre>
	 * 설명 : export 버전과 옵션에 맞는 ImportRows 객체를 생성한다.
	 * </pre>
	 * @param threadNum
	 * @param importUserName
	 * @return
	 */
	protected AbstractImportRows generateImportRows(
		int threadNum,
		String importUserName)
	{
		AbstractImportRows importRows = null;
		MLogger.DEBUG("ImportRows create \n" +
		"export server version : " + importParam.getExportServerVer() + "\n" +
		" exp major version : " + this.expMajorVersion + "\n" +
		" exp minor version : " + this.expMinorVersion + "\n" +
		" thread num : " +threadNum + "\n" +
		" char conv : " + charConv + "\n" +
		" table row count : "+ tableRowCount + "\n" +
		" import user name : " + importUserName + "\n" +
		" schema name : " + schemaName + "\n" +
		" object name : " + objectName + "\n" +
		" exp charset : " + expCharSet + "\n" +
		" exp ncharset : " + expNCharSet + "\n" +
		" imp charset : " + impCharSet + "\n" +
		" insert DML : " + insertDml + "\n" +
		" table row size : " + tableRowSize + "\n" +
		" import bind size : " + this.importParam.getMaxBindSize() + "\n" +
		" is GzipPack : " + isPacked
		);
		// Version 6 and above use the v6 classes; a DPL class is chosen when DPL or parallel DPL
		// is set and the table has no subpartitions, and only DPL classes get the bind size.
		if (expMajorVersion >= 6)
		{
			if ((importParam.isParallelDPL() || importParam.isDPL()) && !hasSubpartition)
			{
				importRows =
					new ImportRows6DPL(
						importFile,
						importParam,
						threadNum,
						tableConn[threadNum],
						threadActive,
						charConv,
						colDataTypes,
						tableRowCount,
						importUserName,
						schemaName,
						objectName,
						expCharSet,
						expNCharSet,
						impCharSet,
						insertDml,
						tableRowSize,
						importParam.getMaxBindSize(),
						isPacked,
						activeTable,
						expMajorVersion,
						expMinorVersion);
			}
			else
			{
				importRows =
					new ImportRows6(
						importFile,
						importParam,
						threadNum,
						tableConn[threadNum],
						threadActive,
						charConv,
						colDataTypes,
						tableRowCount,
						importUserName,
						schemaName,
						objectName,
						expCharSet,
						expNCharSet,
						impCharSet,
						insertDml,
						tableRowSize,
						isPacked,
						activeTable,
						expMajorVersion,
						expMinorVersion);
			}
		}
		else if (5 == expMajorVersion && expMinorVersion >= 2)
		{
			if ((importParam.isParallelDPL() || importParam.isDPL()) && !hasSubpartition)
			{
				importRows =
					new ImportRows5SP1DPL(
						importFile,
						importParam,
						threadNum,
						tableConn[threadNum],
						threadActive,
						charConv,
						colDataTypes,
						tableRowCount,
						importUserName,
						schemaName,
						objectName,
						expCharSet,
						expNCharSet,
						impCharSet,
						insertDml,
						tableRowSize,
						importParam.getMaxBindSize(),
						isPacked,
						activeTable,
						expMajorVersion,
						expMinorVersion);
			}
			else
			{
				importRows =
					new ImportRows5SP1(
						importFile,
						importParam,
						threadNum,
						tableConn[threadNum],
						threadActive,
						charConv,
						colDataTypes,
						tableRowCount,
						importUserName,
						schemaName,
						objectName,
						expCharSet,
						expNCharSet,
						impCharSet,
						insertDml,
						tableRowSize,
						isPacked,
						activeTable,
						expMajorVersion,
						expMinorVersion);
			}
		}
		else
			if (importParam.getServerVer() == 3 || expMajorVersion == 3)
			{
				if (importParam.isDPL())
				{
					importRows =
						new ImportRows3DPL(
							importFile,
							importParam,
							threadNum,
							tableConn[threadNum],
							threadActive,
							charConv,
							colDataTypes,
							tableRowCount,
							importUserName,
							schemaName,
							objectName,
							expCharSet,
							expNCharSet,
							impCharSet,
							insertDml,
							tableRowSize,
							importParam.getMaxBindSize(),
							isPacked,
							expMajorVersion,
							expMinorVersion);
				}
				else
				{
					importRows =
						new ImportRows3(
							importFile,
							importParam,
							threadNum,
							tableConn[threadNum],
							threadActive,
							charConv,
							colDataTypes,
							tableRowCount,
							importUserName,
							schemaName,
							objectName,
							expCharSet,
							expNCharSet,
							impCharSet,
							insertDml,
							tableRowSize,
							isPacked,
							expMajorVersion,
							expMinorVersion);
				}
			}
			else if (
				importParam.getServerVer() == 4
					|| expMajorVersion == 4
					|| importParam.getServerVer() == 5
					|| importParam.getServerVer() == 6
					|| (expMajorVersion == 5 && expMinorVersion <= 1))
			{
				if (importParam.isDPL() && !hasSubpartition)
				{
					importRows =
						new ImportRows4DPL(
							importFile,
							importParam,
							threadNum,
							tableConn[threadNum],
							threadActive,
							charConv,
							colDataTypes,
							tableRowCount,
							importUserName,
							schemaName,
							objectName,
							expCharSet,
							expNCharSet,
							impCharSet,
							insertDml,
							tableRowSize,
							importParam.getMaxBindSize(),
							isPacked,
							expMajorVersion,
							expMinorVersion);
				}
				else
				{
					importRows =
						new ImportRows4(
							importFile,
							importParam,
							threadNum,
							tableConn[threadNum],
							threadActive,
							charConv,
							colDataTypes,
							tableRowCount,
							importUserName,
							schemaName,
							objectName,
							expCharSet,
							expNCharSet,
							impCharSet,
							insertDml,
							tableRowSize,
							isPacked,
							expMajorVersion,
							expMinorVersion);
				}
			}
		importRows.setImportMain(importMain);
		return importRows;
	}

	/**
	 * <pre>
	 * 설명 : 빈 쓰레드를 찾아 테이블 행 import 를 시작한다.
	 * </pre>
	 */
	protected void importRowsByThread()
	{
		int t = 0;
		if (MLogger.isTraceEnabled())
			MLogger.TRACE("start");

		if (MLogger.isDebugEnabled())
			MLogger.DEBUG(
				"importRowsByteThread : thread count ["
					+ this.threadCnt
					+ "]");

		while (true)
		{
			synchronized (threadActive)
			{
				// Takes the lowest free slot; when all are busy it waits on threadActive and scans
				// again.
				for (t = 0; t < threadCnt; t++)
				{
					if (threadActive[t] == false)
					{
						break;
					}
				}
				if (t >= threadCnt)
				{ //If no more active threads found...
					try
					{
						MLogger.INFO("wait a thread for work.");
						threadActive.wait();
					}
					catch (InterruptedException e)
					{
						MLogger.ERROR(e);
					}
					continue;
				}

				//importUser가 변경되었을수도 있으므로 새로 생성
				String impUserName = this.seekImpUserName(this.userName);

				//execute an available thread
				threadActive[t] = true;
				importRows[t] = generateImportRows(t, impUserName);

				//쓰레드 안에 driver runnable 이 실행되고 .. public void run() 이 호출되게됨!!
				new Thread(importRows[t]).start();
				break;
			}
		}

		if (MLogger.isTraceEnabled())
			MLogger.TRACE("end");
	}

	/**
	 * <pre>
	 * 설명 : import 정보를 셋팅한다.
	 * </pre>
	 * @throws IOException
	 */
	protected void readObjectInfo() throws IOException
	{
		int len = 0;
		dbObjectType = -1;
		colDataTypes = null;
		dbObjectType = bis.read();
		// A type byte of 0, or -1 at end of stream, marks the end of the records.
		if (dbObjectType <= 0)
		{
			throw new EOFException();
		}

		bis.read(lenShortBytes);
		// 2-byte comment flag, true only when it equals 1.
		hasComment = (Util.byte2int(lenShortBytes, 0, 2) == 1);
		bis.read(lenShortBytes);

		len = Util.byte2int(lenShortBytes, 0, 2);
		// A schema length of 0 or 65534 and above means no schema, so schemaName becomes null.
		if (len > 0 && len < 65534)
		{
			strBytes = readBytes(len);
			schemaName = new String(strBytes, "UTF-16BE");
		}
		else
		{
			schemaName = null;
		}
		// Object name, DDL, owner and owner.table follow, each as a 4-byte length and UTF-16BE
		// text, in this fixed order.
		bis.read(lenBytes);
		len = Util.byte2int(lenBytes, 0, 4);
		strBytes = readBytes(len);
		objectName = new String(strBytes, "UTF-16BE");

		if (MLogger.isDebugEnabled())
			MLogger.DEBUG(
				"    "
					+ DbObject.getDbObjType(dbObjectType)
					+ " "
					+ (schemaName == null
						? ""
						: schemaName + ".")
					+ objectName);

		//            DDL 문 읽기
		bis.read(lenBytes);
		len = Util.byte2int(lenBytes, 0, 4);
		strBytes = readBytes(len);
		objectDDL = new String(strBytes,"UTF-16BE");

		//DML에서 소유자에 해당되는 자리
		bis.read(lenBytes);
		len = Util.byte2int(lenBytes, 0, 4);
		strBytes = readBytes(len);
		userName = new String(strBytes,"UTF-16BE");

		//소유자 및 테이블명
		bis.read(lenBytes);
		len = Util.byte2int(lenBytes, 0, 4);
		strBytes = readBytes(len);
		tableInfo = new String(strBytes,"UTF-16BE");

		if (hasComment)
		{
			// Comment text is read only for types 12, 14, 20 and 22; for other types the flag is
			// ignored and no comment bytes are consumed.
			if (dbObjectType == 12
				|| dbObjectType == 14
			|| dbObjectType == 20 || dbObjectType == 22)
			{
				bis.read(lenBytes);
				len = Util.byte2int(lenBytes, 0, 4);
				strBytes = readBytes(len);
				objectComments =
					splitComments(new String(strBytes,"UTF-16BE"));
			}
			else
			{
				objectComments = null;
			}
		}
		else
		{
			objectComments = null;
		}

		subDDL = null;
		switch (dbObjectType)
		{
			// Table records carry a further header that readTableInfo() consumes before the next
			// record starts.
			case 12 : //TABLE
				this.readTableInfo();
				break;
		}
	}

	/**
	 * <pre>
	 * 설명 : 코멘트를 파싱한다.
	 * </pre>
	 * @param comments
	 * @return
	 */
	protected String[] splitComments(String comments)
	{
		if (comments == null || comments.length() == 0)
		{
			return null;
		}
		// "A\n/\nB" gives {"A", "B"}; null or empty input gives null.
		return comments.split("\n/\n");
	}

	/**
	 * <pre>
	 * 설명 : TO USER 와 FROM USER 가 넘어온 값과 같으면 치환하기 위함
	 * </pre>
	 * @param userName
	 * @return
	 */
	protected String seekImpUserName(String userName)
	{
		// Linear search of fromUsers; when nothing matches, index equals fromUsers.length, which
		// with equal-length lists fails the bound check. With from {A, B} and to {X, Y}, B maps to
		// Y and C stays C.
		if (importMode == 3)
		{
			int index = 0;
			while (index < fromUsers.length
				&& !fromUsers[index].getSchemaName().equals(userName))
			{
				index++;
			}
			if (index < toUsers.length)
			{
				return toUsers[index].getSchemaName();
			}
			return userName;
		}
		else
		{
			return userName;
		}
	}

	private byte[] readBytes(int len) throws IOException
	{
		// Reads in chunks of up to 8192 bytes until len bytes are gathered; a length of 0 gives an
		// empty array, and end of stream mid-value throws EOFException, which next() takes as end
		// of file.
		if (len < 0)
			throw new IOException("Invalid length in import file: " + len);
		byte[] buf = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = len;
		while (remaining > 0)
		{
			int n = bis.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	protected String makeAltCurSchemaDDL(String impUserName)
	{
		// The returned DDL is executed on the main statement by userInfoChanged() to move the
		// session to impUserName.
		DbObject dbObject = new AltDdl(impUserName, 1);
		return dbObject.getDdlStmt(true);
	}

	protected void readTableInfo() throws IOException
	{
		byte[] longBytes = new byte[8];
		int len = 0;
		if (MLogger.isTraceEnabled())
			MLogger.TRACE("begin");

		// A 4-byte column count n, then n type bytes; the & 0xFF keeps each code in 0 to 255.
		bis.read(lenBytes);

		len = Util.byte2int(lenBytes, 0, 4);

		byte[] typeBytes = readBytes(len);
		colDataTypes = new int[len];

		if (MLogger.isDebugEnabled())
			MLogger.DEBUG(
				"Column types for" + schemaName + "." + objectName);

		for (int i = 0; i < len; i++)
		{
			colDataTypes[i] = typeBytes[i] & 0xFF;
			if (MLogger.isDebugEnabled())
				MLogger.DEBUG("\tColumnType[" + i + "]=" + colDataTypes[i]);
		}

		bis.read(lenBytes);
		len = Util.byte2int(lenBytes, 0, 4);
		strBytes = readBytes(len);
		insertDml = new String(strBytes,"UTF-16BE");
		if (MLogger.isDebugEnabled())
			MLogger.DEBUG("Insert DML : " + insertDml);

		// 4-byte row size, then 8-byte row count; a count of 0 or less means no rows are loaded.
		bis.read(lenBytes);
		tableRowSize = Util.byte2int(lenBytes, 0, 4);
		if (MLogger.isDebugEnabled())
			MLogger.DEBUG("Table Row Size : " + tableRowSize);

		bis.read(longBytes);
		tableRowCount = Util.byte2long(longBytes, 0, 8);
		if (MLogger.isDebugEnabled())
			MLogger.DEBUG("Table Row Count : " + tableRowCount);

		// Packed and subpartition flags exist only when both exporter and export server are
		// version 4 or later; otherwise isPacked and hasSubpartition keep the previous table's
		// values.
		if (expMajorVersion >= 4 && importParam.getExportServerVer() >= 4)
		{
			byte[] splitBytes = new byte[2];
			bis.read(splitBytes);

			//packed
			if (Util.byte2int(splitBytes, 0, 2) != 0)
			{
				isPacked = true;
			} //if
			else
			{
				isPacked = false;
			}
			bis.read(splitBytes);
			hasSubpartition = (Util.byte2int(splitBytes, 0, 2) != 0);
			if (MLogger.isDebugEnabled())
			{
				MLogger.DEBUG("packed : " + isPacked);
				MLogger.DEBUG(
					"has subpartition : " + hasSubpartition);
			}
		}

		if (MLogger.isTraceEnabled())
			MLogger.TRACE("end");
	}

	public String getObjectName()
	{
		return objectName;
	}

	public long getTableRowCount()
	{
		return tableRowCount;
	}

	public int getTableRowSize()
	{
		return tableRowSize;
	}

	public String getExpCharSet()
	{
		return expCharSet;
	}

	public String getImpCharSet()
	{
		return impCharSet;
	}

	/**
	 * 순수하게 객체를 임포트를 수행만한다.
	 * @return
	 */
	protected abstract int importObject();

	/**
	 * Called by start() only when the statistics option is set, after all objects are imported.
	 */
	protected abstract void importSchemaStats() throws SQLException;
}

//abstract class AbstractImportInfo
