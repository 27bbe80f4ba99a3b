/*
 * Command-line entry point of the export tool. It parses NAME=VALUE arguments into a ParamManager,
 * fills credentials from a wallet, validates them, connects, resolves an internal server version
 * code, and then hands itself to the version-specific AbstractExportInfo that performs the export.
 * Export code reads shared state back through the getters: the parameters, the connection manager,
 * the mode set by checkExportMode, and the FileManager, which is static. When packing is on, the
 * directory from getDirName is archived by pack, renamed to the FILE name, and removed by a
 * shutdown hook. A run that gets past the argument checks ends in finExport and System.exit with
 * the recorded exit code.
 */
package com.m.expimp.exporter;

import com.m.expimp.ProductConstants;
import com.m.expimp.common.ConnManager;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ParseCommand;
import com.m.expimp.common.Utils;
import com.m.expimp.common.Wallet;
import com.m.expimp.exporter.v3.ExportInfo3;
import com.m.expimp.exporter.v4.ExportInfo4;
import com.m.expimp.exporter.v4sp1.ExportInfo4SP1;
import com.m.expimp.exporter.v5.ExportInfo5;
import com.m.expimp.exporter.v5sp1.ExportInfo5SP1;
import com.m.expimp.exporter.v6.ExportInfo6;
import com.m.internal.jdbc.MInternalDatabaseMetaData;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public class ExportMain
{
	/**
	 * Stays -1 until checkExportMode sets 0 (FULL), 1 (USER) or 2 (TABLE); printExportBegin and
	 * the export code branch on it.
	 */
	private int expMode                       = -1;
	private ParamManager exportParam;
	/**
	 * Static so the static main can report an exception through it. It is still null if the run
	 * fails before createFileManager, and finExport checks for that.
	 */
	private static FileManager exportFile;
	private       ConnManager  exportConn;
	private       ParseCommand    exportParse;
	private Wallet wallet = new Wallet();

	/**
	 * Stays 0 unless an unsupported version or printExportFail sets it to 1; main passes it to
	 * System.exit.
	 */
	private int exitCode = 0;

	private static void printVersion()
	{
		System.out.println(Utils.makeVersionInfo(ProductConstants.EXP_PRODUCT));
	}

	/**
	 * Returns false when main should stop after printing usage: with no arguments, or with "-h" as
	 * the only argument. With "-h" among other arguments, e.g. "-h USER=a", usage is printed and
	 * the run continues.
	 */
	private static boolean checkParameters(String[] args)
	{
		if(args.length == 0)
		{
			printUsage();

			return false;
		}
		else
		{
			for(int i = 0; i < args.length; i++)
			{
				if(args[i].equalsIgnoreCase("-h"))
				{
					printUsage();

					if(args.length == 1)
					{
						return false;
					}

					return true;
				}
			}
		}

		return true;
	}

    private static void printUsage()
    {
		System.out.println(
			"\n" +
			Messages.get("Export.usage.start") + ProductConstants.EXP_PRODUCT + " [PARAMETER1=VALUE] [PARAMETER2=VALUE] ...\n" +
			Messages.get("Export.usage.parameters") +
			"\n  CFGFILE          " + Messages.get("Export.usage.line01")+
			"\n  COMPRESS         " + Messages.get("Export.usage.line35") +
			"\n  CONSTRAINT       " + Messages.get("Export.usage.line21") +
			"\n  CONSISTENT       " + Messages.get("Export.usage.line31") +
			"\n  ENCRYPTION       " + Messages.get("Export.usage.line33") +
			"\n  ENCRYPTION_PASSWORD " + Messages.get("Export.usage.line34") +
			"\n  EXCLUDE          " + Messages.get("Export.usage.line30") +
			"\n  FILE             " + Messages.get("Export.usage.line07") + ParamManager.DEF_DAT +
			"\n  FULL             " + Messages.get("Export.usage.line13") +
			"\n  GEOM_ASBYTES     " + Messages.get("Export.usage.geom_asbytes") +
			"\n  GRANT            " + Messages.get("Export.usage.line20") +
			"\n  INDEX            " + Messages.get("Export.usage.line19") +
			"\n  INLINE_CONSTRAINT " + Messages.get("Export.usage.inline_constraint") +
			"\n  IP               " + Messages.get("Export.usage.line04") + ParamManager.DEF_IP +
			"\n  LOG              " + Messages.get("Export.usage.line11") +
			"\n  LOGDIR           " + Messages.get("Export.usage.line28") +
			"\n  NO_PACK_DIR      " + Messages.get("Export.usage.line08") +
			"\n                   " + Messages.get("Export.usage.line09") +
			"\n  OVERWRITE        " + Messages.get("Export.usage.line10") + "N" +
			"\n  PASSWORD         " + Messages.get("Export.usage.line03") +
			"\n  PORT             " + Messages.get("Export.usage.line05") + ParamManager.DEF_PORT +
			"\n  QUERY            " + Messages.get("Export.usage.line17") +
			"\n                   " + Messages.get("Export.usage.line18") +
			"\n  REMAP_TABLE      " + Messages.get("Export.usage.remap_table") +
			"\n  REMAP_TABLESPACE " + Messages.get("Export.usage.remap_tablespace") +
			"\n  ROWS             " + Messages.get("Export.usage.line22") +
			"\n  SAVE_CREDENTIAL  " + Messages.get("Export.usage.line29") +
			"\n  SCRIPT           " + Messages.get("Export.usage.line23") +
			"\n  SID              " + Messages.get("Export.usage.line06") +
			"\n  STATISTICS       " + Messages.get("Export.usage.line32") +
			"\n  TABLE            " + Messages.get("Export.usage.line15") +
			"\n                   " + Messages.get("Export.usage.line16") +
			"\n  TEMP_DIR         " + Messages.get("Export.usage.temp_dir") +
			"\n  THREAD_CNT       " + Messages.get("Export.usage.line24") +
			"\n  USER             " + Messages.get("Export.usage.line14") +
			"\n  USERNAME         " + Messages.get("Export.usage.line02") +
			"\n"
		);
    }

	public static void main(String[] args)
	{
		printVersion();

		if(!checkParameters(args))
		{
			return;
		}

		// "-ap" alone prints usage plus extra parameter help and returns before any exporter is
		// created.
		if(args.length == 1 && args[0].equals("-ap"))
		{
			printAllParameter();

			return;
		}

		ExportMain exporter = new ExportMain();

		try
		{
			exporter.iniExport(args);

			// The hook is registered only after iniExport succeeded, so exportParam is set. It
			// runs on the System.exit in the finally block and deletes the directory that pack
			// archived, whether the export succeeded or failed.
			if(!exporter.exportParam.isNoPack())
			{
				Runtime.getRuntime().addShutdownHook(
					new Thread()
					{
						public void run()
						{
							if(exporter.exportParam != null)
							{
								try
								{
									Util.removeDirectory(exporter.exportParam.getDirName());
								}
								catch(IOException e)
								{
									MLogger.ERROR(e);
								}
							}
						}
					}
				);
			}

			// The codes are an ordering produced by getRealServerVer, not release numbers. For
			// example, a server reporting "4SP1" gets code 5 and so ExportInfo4SP1.
			int serverVer = exporter.getRealServerVer();

			AbstractExportInfo exportInfo;

			if(serverVer == 3)
			{
				exportInfo = new ExportInfo3(exporter);
			}
			else if(serverVer == 4)
			{
				exportInfo = new ExportInfo4(exporter);
			}
			else if(serverVer == 5)
			{
				exportInfo = new ExportInfo4SP1(exporter);
			}
			else if(serverVer == 6)
			{
				exportInfo = new ExportInfo5(exporter);
			}
			else if(serverVer == 7)
			{
				exportInfo = new ExportInfo5SP1(exporter);
			}
			else if (serverVer == 8)
			{
				exportInfo = new ExportInfo6(exporter);
			}
			else
			{
				System.err.println(Messages.get("ExportMain.0") + exporter.exportParam.getServerVer());
				printUsage();
				exporter.setExitCode(1);

				return;
			}

			exportInfo.start();

			// A row export runs in its own thread and cannot throw here, so its error is kept.
			if(AbstractExportRows.failure != null)
			{
				throw AbstractExportRows.failure;
			}

			// Packing runs only after the export returned without a stored row failure, so a
			// failed export is never archived.
			if(!exporter.exportParam.isNoPack())
			{
				exporter.pack();
			}

			// Renaming comes after packing because pack writes to getFile, which is then moved to
			// the FILE name given by the user.
			exporter.RenameOriginalFile();
			exporter.printExportEnd();
		}
		catch(Exception e)
		{
			// Any failure, including one rethrown from a row thread, is logged, printed and
			// reported through the FileManager. printExportFail then sets exit code 1.
			MLogger.ERROR(e);

			e.printStackTrace();
			FileManager.printMessage(ExportMain.exportFile, e.getMessage());
			exporter.printExportFail();
		}
		finally
		{
			// The finally block also runs on the early return for an unknown version, so resources
			// are closed and the process exits with the recorded code.
			exporter.finExport();
			System.exit(exporter.getExitCode());
		}
	}

	/**	A procedure related to wallet and credential.
	 *	This function MUST be called before checkParam()
	 */
	private void checkWalletAndSaveCredential() throws Exception {
		// A non-empty SAVE_CREDENTIAL value names the wallet file. That branch never returns: it
		// exits with 1 when USERNAME or PASSWORD is missing, and with 0 after saving.
		String fn = exportParam.getSaveCredential();

		// When Save Credential
		if(fn != null && fn.length() != 0) {
			String userName = exportParam.getUserName();
			String password = exportParam.getPassWord();

			if(userName == null || userName.length() == 0) {
				String msg = "Failed to save Credential, USERNAME not specified: " + fn;
				System.out.println(msg);
				MLogger.INFO(msg);
				System.exit(1);
			}

			if(password == null || password.length() == 0) {
				String msg = "Failed to save Credential, PASSWORD not specified: " + fn;
				System.out.println(msg);
				MLogger.INFO(msg);
				System.exit(1);
			}

			Properties prop = new Properties();
			prop.setProperty("USERNAME", userName);
			prop.setProperty("PASSWORD", password);
			wallet.saveToWallet(fn, prop);
			String msg = "Credential saved: " + fn;
			System.out.println(msg);
			MLogger.INFO(msg);
			System.exit(0);
		} else {
			// When use Credential (normal case)
		
			// If no USERNAME/PASSWORD is specified,
			// try to get USERNAME/PASSWORD from default wallet.
			// UserName/Password check takes place in checkParam()
			String userName = exportParam.getUserName();
			String password = exportParam.getPassWord();

			// The default wallet is read only when both values are empty. If just one is given, or
			// the wallet yields nothing, the values stay as they are and checkParam rejects the
			// empty one.
			if( (userName == null || userName.length() == 0) &&
				(password == null || password.length() == 0) ) {

				Properties prop = wallet.readFromWallet(null);
				if(prop != null) {
					// Credential is set, overwrite ParamManager
					userName = prop.getProperty("USERNAME");
					password = prop.getProperty("PASSWORD");
					exportParam.setValue("USERNAME", userName);
					exportParam.setValue("PASSWORD", password);
				}
			}
		}
	}

	private void iniExport(String[] args) throws Exception
	{
		//파라메터 매니저 생성
		createParamManager();

		//파라메터 파싱
		parseArgument(args);

		// Logging is set up right after parsing and before the wallet and connection steps, so
		// their failures are logged with the chosen level and directory.
		MLogger.setLogLevel(exportParam.getLogLvl());
		MLogger.setDir(exportParam.getLogDir().getAbsolutePath());

		// The log file name follows the product constant; any unmatched name falls to the default
		// file.
		if(ProductConstants.EXP_PRODUCT.equalsIgnoreCase("kdexport"))
		{
			MLogger.setFileName("kdExport.log");
		}
		else if(ProductConstants.EXP_PRODUCT.equalsIgnoreCase("upexport"))
		{
			MLogger.setFileName("upExport.log");
		}
		else
		{
			MLogger.setFileName("tbExport.log");
		}

		MLogger.start(
			ProductConstants.BRAND,
			ProductConstants.EXP_PRODUCT, ProductConstants.MAJOR + "." + ProductConstants.MINOR + " " + ProductConstants.REVISION + " " + ProductConstants.BUILD_BRANCH + " " + ProductConstants.BUILD_PATCHFILES
		);

		// A masked copy of the arguments is logged. An argument starting with password or
		// encryption_password, in any case, keeps its text up to '=' followed by xxxx, e.g.
		// PASSWORD=abc becomes PASSWORD=xxxx. Without '=', indexOf gives -1 and the whole argument
		// becomes xxxx.
		String[] parameters = new String[args.length];

		for(int i = 0; i < args.length; i++)
		{
			if(args[i].toLowerCase().startsWith("password") || args[i].toLowerCase().startsWith("encryption_password"))
			{
				parameters[i] = args[i].substring(0, args[i].indexOf("=") + 1) + "xxxx";
			}
			else
			{
				parameters[i] = args[i];
			}
		}

		if(MLogger.isInfoEnabled())
		{
			MLogger.INFO("Parameters: " + Utils.mergeStrings(parameters));
		}

		// Must come before checkParam, because wallet values fill an empty USERNAME and PASSWORD
		// before validation. createFileManager comes after connecting, so exportFile is still null
		// if the connection fails.
		checkWalletAndSaveCredential();

		//파라메터 체크
		checkParam();

		//디비 접속
		databaseConnect();

		//서버버전 체크
		checkServerVer();

		//프린트 매니저 생성
		createFileManager();

		exportFile.traceWithoutPrint("Parameters: " + Utils.mergeStrings(parameters), true);

		//export mode 체크(full,user,table), expMode 변수에 할당
		checkExportMode();

		//export 시작 시간 출력
		printExportBegin();
	}

	private void createParamManager()
	{
		exportParam = new ParamManager();
	}

	private void parseArgument(String[] args) throws Exception
	{
		exportParse = new ParseCommand(args, exportParam);
		exportParse.makeArgString();
	}

	private void checkParam() throws Exception
	{
		// The checks run in order and the first failing one throws, so with USERNAME and PASSWORD
		// both empty only the USERNAME message appears. FILE equal to LOG is rejected so the dump
		// and the log cannot share a path.
		if(exportParam.getUserName().equals(""))
		{
			throw new Exception(Messages.get("ExportMain.2"));
		}
		else if(exportParam.getPassWord().equals(""))
		{
			throw new Exception(Messages.get("ExportMain.3"));
		}
		else if(exportParam.getSid().equals(""))
		{
			throw new Exception(Messages.get("ExportMain.48"));
		}
		else if(exportParam.getFileOriginal().equals(""))
		{
			throw new Exception(Messages.get("ExportMain.4"));
		}
		else if(exportParam.getFileOriginal().equals(exportParam.getLog()))
		{
			throw new Exception(Messages.get("ExportMain.5"));
		}

		// Without OVERWRITE, an existing file at the final FILE name stops the run before any
		// connection is made.
		if(!exportParam.isOverWrite())
		{
			if(existFile(exportParam.getFileOriginal()))
			{
				throw new Exception(Messages.get("ExportMain.6"));
			}
		}

		// The message lists CHARSET_LIST entries 1 to 8; entry 0 is not shown.
		if(!exportParam.isVaildCharSet())
		{
			throw new Exception(
				Messages.get("ExportMain.7") +
				"   " + ParamManager.CHARSET_LIST[1] + "\n" +
				"   " + ParamManager.CHARSET_LIST[2] + "\n" +
				"   " + ParamManager.CHARSET_LIST[3] + "\n" +
				"   " + ParamManager.CHARSET_LIST[4] + "\n" +
				"   " + ParamManager.CHARSET_LIST[5] + "\n" +
				"   " + ParamManager.CHARSET_LIST[6] + "\n" +
				"   " + ParamManager.CHARSET_LIST[7] + "\n" +
				"   " + ParamManager.CHARSET_LIST[8]
			);
		}
	}

	private static void printAllParameter()
	{
		ExportMain.printUsage();

		FileManager.printMessage(Messages.get("ExportMain.33"));
	}

	private void databaseConnect() throws Exception
	{
		String charSet = exportParam.getCharacterSet();

		// The connection is given MSWIN949 for MS949, while the stored parameter keeps MS949.
		if("MS949".equals(charSet))
		{
			charSet = "MSWIN949";
		}

		exportConn = new ConnManager(
			exportParam.getUserName(),
			exportParam.getPassWord(),
			exportParam.getIp(),
			exportParam.getPort(),
			exportParam.getSid(),
			exportParam.getThreadCnt(),
			charSet,
			ProductConstants.EXP_PRODUCT
		);

		exportConn.dbConnect();
	}

	private void createFileManager() throws Exception
	{
		// Export output goes under getDirName. The log path is the script log directory joined to
		// LOG by plain string concatenation.
		exportFile = new FileManager(
			exportParam.getDirName(),
			exportParam.getScriptLogDir() + exportParam.getLog(),
			FileManager.MODE_EXPORT
		);
	}

	private void printExportBegin()
	{
		StringBuffer sb = new StringBuffer("");

		// If expMode is none of 0, 1 or 2, only the start time is written, though checkExportMode
		// has already thrown in that case.
		if(expMode == 0)
		{
			sb.append(Messages.get("ExportMain.34"));
		}
		else if(expMode == 1)
		{
			sb.append(Messages.get("ExportMain.35") + exportParam.getUser());
		}
		else if(expMode == 2)
		{
			sb.append(Messages.get("ExportMain.36") + exportParam.getTable());
		}

		Date date = new Date();
		sb.append(": " + date.toString());

		exportFile.trace(sb.toString(), true);
	}

	private void printExportEnd()
	{
		Date date = new Date();

		FileManager.printMessage(exportFile, Messages.get("ExportMain.37") + date.toString());

		MLogger.INFO(Messages.get("ExportMain.38") + date.toString());
	}

	private void printExportFail()
	{
		Date date = new Date();

		FileManager.printMessage(exportFile, Messages.get("ExportMain.39") + date.toString());

		MLogger.INFO(Messages.get("ExportMain.40") + date.toString());

		// Setting the code here makes main's catch path end with a non-zero exit.
		setExitCode(1);
	}

	private void checkExportMode() throws Exception
	{
		// Uses the non-short-circuit & and |, so every operand is evaluated, and values are
		// trimmed, so blank counts as not given. The check throws when FULL is combined with USER
		// or TABLE, or when USER and TABLE are both given without FULL. For example, USER=a
		// TABLE=b throws here, while FULL alone passes.
		if(exportParam.isFull() & (exportParam.getUser().trim().length() > 0 | exportParam.getTable().trim().length() > 0)|
			!exportParam.isFull() & (exportParam.getUser().trim().length() > 0 & exportParam.getTable().trim().length() > 0))
		{
			throw new Exception(Messages.get("ExportMain.41"));
		}

		if(exportParam.isFull())
		{
			expMode = 0;
		}
		else if(exportParam.getUser().trim().length() > 0)
		{
			expMode = 1;
		}
		else if(exportParam.getTable().trim().length() > 0)
		{
			expMode = 2;
		}

		// When FULL, USER and TABLE are all missing or blank, expMode keeps -1 and this check
		// throws.
		if(expMode != 0 && expMode != 1 && expMode != 2)
		{
			throw new Exception(Messages.get("ExportMain.42"));
		}
	}

	private void finExport()
	{
		if(MLogger.isTraceEnabled())
		{
			MLogger.TRACE("start");
		}

		// Each resource is null-checked because a failure inside iniExport can leave any of them
		// uncreated.
		if(exportConn != null)
		{
			exportConn.close();
		}

		if(exportFile != null)
		{
			exportFile.logClose();
		}

		if(exportParam != null)
		{
			exportParam.close();
		}

		if(MLogger.isTraceEnabled())
		{
			MLogger.TRACE("end");
		}
	}

	private void pack() throws Exception
	{
		FileManager.printMessage(exportFile, Messages.get("ExportMain.43"));

		try
		{
			ExportPack exportPack;

			// Only the exact value "TAR" selects tar; any other value from getPackType produces a
			// zip.
			if(exportParam.getPackType().equals("TAR"))
			{
				 exportPack = new TarExportPack();
			}
			else
			{
				exportPack = new ZipExportPack();
			}

			exportPack.pack(exportParam.getDirName(), exportParam.getFile(), exportFile);
		}
		catch(Exception e)
		{
			// The underlying message is printed here because the exception thrown next carries
			// only the generic text and the file name.
			FileManager.printMessage(exportFile, e.getMessage());
			throw new Exception(Messages.get("ExportMain.44") + exportParam.getFile());
		}
	}

	private void RenameOriginalFile() throws Exception
	{
		// getFile is the name the archive was written to. It is moved to getFileOriginal, the FILE
		// the user gave, and if nothing exists under getFile nothing is renamed.
		File file = new File(exportParam.getFile());

		// A failed rename fails the export, since the output never reached the FILE name.
		if(file.exists())
		{
			if(!file.renameTo(new File(exportParam.getFileOriginal())))
			{
				throw new Exception(Messages.get("ExportMain.44") + exportParam.getFileOriginal());
			}
		}
	}

	public FileManager getExportFile()
	{
		return exportFile;
	}

	/**
	 * Returns the same field as getExpMode.
	 */
	public int getExportMode()
	{
		return expMode;
	}

	public ParamManager getExportParam()
	{
		return exportParam;
	}

	public ConnManager getExportConn()
	{
		return exportConn;
	}

	public int getExpMode()
	{
		return expMode;
	}

	public boolean existFile(String targetFileName)
	{
		File file = new File(targetFileName);

		return file.exists();
	}

	/**
	 * Legacy codes 2 and 3 come from the parameter without a query. Otherwise the trimmed metadata
	 * version string is mapped: 4→4, 4SP1→5, 5→6, 5SP1→7, 6→8. For one product name, 11→8 and
	 * 1SP1→7 are also mapped. A null version gives 3, and an unknown string prints a message and
	 * returns the parameter value unchanged.
	 */
	public int getRealServerVer() throws SQLException
	{
		int serverVersion = exportParam.getServerVer();

		if(isLegacyServerVer(serverVersion)) return serverVersion;

		Connection conn = exportConn.getMainConn();

		// The cast requires the driver to return its internal metadata class.
		MInternalDatabaseMetaData metaData = (MInternalDatabaseMetaData)conn.getMetaData();

		String version = metaData.getDatabaseProductVersion();

		if(version != null)
		{
			version = version.trim();
		}

		if(version == null)
		{
			System.out.println(Messages.get("ExportMain.45"));
			serverVersion = 3;
		}
		else if(version.equalsIgnoreCase("4"))
		{
			serverVersion = 4;
		}
		else if(version.equalsIgnoreCase("4SP1"))
		{
			serverVersion = 5;
		}
		else if(version.equalsIgnoreCase("5"))
		{
			serverVersion = 6;
		}
		else if(version.equalsIgnoreCase("5SP1"))
		{
			serverVersion = 7;
		}
		else if(ProductConstants.EXP_PRODUCT.equalsIgnoreCase("kdexport") && version.equalsIgnoreCase("11"))
		{
			serverVersion = 8;
		}
		else if(ProductConstants.EXP_PRODUCT.equalsIgnoreCase("kdexport") && version.equalsIgnoreCase("1SP1"))
		{
			serverVersion = 7;
		}
		else if(ProductConstants.EXP_PRODUCT.equalsIgnoreCase("upexport") && version.equalsIgnoreCase("6"))
		{
			serverVersion = 8;
		}
		else if (version.equalsIgnoreCase("6"))
        {
            serverVersion = 8;
        }
		else
		{
			System.err.println(Messages.get("ExportMain.46"));
		}

		return serverVersion;
	}

	private boolean isLegacyServerVer(int version)
	{
		if(version == 2 || version == 3) return true;
		
		return false;
	}

	private void checkServerVer() throws Exception
	{
		// Rejects any resolved code outside 2 to 8 and stores the resolved code back in the
		// parameters. Main's later getRealServerVer call therefore returns a stored 3 without
		// querying.
		int serverVer = getRealServerVer();

		if(!isLegacyServerVer(serverVer) &&
			serverVer != 4 &&
			serverVer != 5 &&
            serverVer != 6 &&
			serverVer != 7 &&
			serverVer != 8)
		{
			throw new Exception(Messages.get("ExportMain.47") + exportParam.getServerVer());
		}

		exportParam.setServerVer(Integer.toString(serverVer));
	}

	public void setExitCode(int exitCode)
	{
		this.exitCode = exitCode;
	}

    public int getExitCode()
	{
		return exitCode;
	}
}
