/*
 * Command-line entry point for the import tool, which drives one import from raw arguments to exit
 * code. main builds one instance and registers a shutdown hook. initImport then parses parameters,
 * starts logging, resolves credentials, connects, unpacks the archive and reads server details,
 * and readExportInfo decodes the export file header into static version fields and character-set
 * state. main then picks an AbstractImportInfo subclass from the exporter version and passes it
 * this instance, whose getters expose the connection, parameters, file manager and character-set
 * decisions. Failures become exit code 1 through printImportFail, and the finally block closes
 * resources and calls System.exit.
 */
package com.m.expimp.importer;

import com.m.expimp.ProductConstants;
import com.m.expimp.common.ConnManager;
import com.m.expimp.common.Constant;
import com.m.expimp.common.Decryption;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ParseCommand;
import com.m.expimp.common.Utils;
import com.m.expimp.common.Wallet;
import com.m.expimp.importer.converter.Charset;
import com.m.expimp.importer.v3.ImportInfo3;
import com.m.expimp.importer.v4.ImportInfo4;
import com.m.expimp.importer.v5sp1.ImportInfo5SP1;
import com.m.expimp.importer.v6.ImportInfo6;
import com.m.internal.jdbc.MInternalDatabaseMetaData;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Util;
import com.m.util.fsc.DatabaseMetadata;
import com.m.util.fsc.DatabaseMetadataFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import javax.crypto.BadPaddingException;

/**
 * One instance exists per run; main creates it and both the shutdown hook and the chosen importer
 * hold a reference to it.
 */
public class ImportMain {
    /** 0: full, 1: user, 2: table, 3: from user to user */
    private int                          importMode            = -1;
    private ParamManager                 importParam;
    /**
     * Static so main's catch block can print through it without the instance; it stays null until
     * createFileManager runs late in initImport.
     */
    private static FileManager           importFile;
    private ConnManager                  importConn;
    private ParseCommand                 importParse;
    private Wallet                       wallet                = new Wallet();
    /**
     * Built in setServerInfo for the resolved server version and used there to decide parallel DPL
     * support.
     */
    private DatabaseMetadata             tbDatabaseMetadata    = null;
    // Server version
    private int                          serverRevision = 0;
    /**
     * Passed to System.exit at the end of main; printImportFail sets it to 1, and main also checks
     * it right after readExportInfo.
     */
    private int                          exitCode              = 0;
    /**
     * The exporter and database versions and the target are static and set by readExportInfo from
     * the file header; main branches on the exporter version to choose the importer.
     */
    public static int                    exporterMajorVersion;
    public static int                    exporterMinorVersion;
    /**
     * Read from the header, where a value of 0 is rewritten to 1.
     */
    public static int                    dbTarget;
    /** Major version of tb which is used to export */
    public static int                    dbMajorVersion;
    /** Minor version of tb which is used to export */
    public static int                    dbMinorVersion;
    /**
     * The export character set comes from the file header, and the import character set comes from
     * the server in setImpCharSet.
     */
    private String                       expCharSet;
    private String                       impCharSet;
    private String                       expNCharSet;
    /**
     * True when the export character set differs from the server's; set at the end of
     * readExportInfo.
     */
    protected boolean                    charConv;
    /**
     * Static; filled by setServerInfo from the connection and the server version parameter, and 0
     * before that.
     */
    private static int                   serverVersion;

    // encryption
    private String                       encryptionKey;
    /**
     * Stays 0 when no encryption key parameter is given, which makes readExportInfo decode the
     * character-set block as plain UTF-16BE.
     */
    private int                          encryptionMode;

    /* Set when an error occurred during the import */
    private boolean                      hasError               ;
    
    /**
     * Saves the credential to the wallet, or reads it from the wallet when no user name and password are given.
     * 
     * @throws Exception
     */
    private void checkWalletAndSaveCredential() throws Exception {
        // A non-empty save-credential file name switches to save mode: the credential is stored
        // and the process ends without importing anything.
        String fn = importParam.getSaveCredential();

        if (fn != null && fn.length() != 0) {
            // check for mandatory options
            String userName = importParam.getUserName();
            String password = importParam.getPassWord();

            if (userName == null || userName.length() == 0) {
                String msg = com.m.expimp.common.Messages.getString("Wallet.1") + fn; //$NON-NLS-1$ 
                System.out.println(msg);
                MLogger.INFO(msg);
                // Exit code 1 when the user name is missing; the import never starts.
                System.exit(1);
            }

            if (password == null || password.length() == 0) {
                String msg = com.m.expimp.common.Messages.getString("Wallet.2") + fn; //$NON-NLS-1$ 
                System.out.println(msg);
                MLogger.INFO(msg);
                System.exit(1);
            }

            Properties prop = new Properties();
            prop.setProperty("USERNAME", userName); //$NON-NLS-1$ 
            prop.setProperty("PASSWORD", password); //$NON-NLS-1$ 

            wallet.saveToWallet(fn, prop);

            String msg = com.m.expimp.common.Messages.getString("Wallet.3") + fn; //$NON-NLS-1$  
            System.out.println(msg);
            MLogger.INFO(msg);

            // Exit code 0 after a successful save, so save mode never reaches checkParam or the
            // connection.
            System.exit(0);

        } else {

            String userName = importParam.getUserName();
            String password = importParam.getPassWord();

            // Without user name and password, read them from the wallet
            if ((userName == null || userName.length() == 0)
                    && (password == null || password.length() == 0)) {

                // Only reached when both user name and password are empty; if the wallet yields
                // nothing, the empty values reach checkParam, which rejects them.
                Properties prop = wallet.readFromWallet(null);

                if (prop != null) {
                    userName = prop.getProperty("USERNAME"); //$NON-NLS-1$ 
                    password = prop.getProperty("PASSWORD"); //$NON-NLS-1$ 

                    // Written back into the parameters so checkParam and databaseConnect see them
                    // as if given on the command line.
                    importParam.setValue("USERNAME", userName); //$NON-NLS-1$ 
                    importParam.setValue("PASSWORD", password); //$NON-NLS-1$ 
                }
            }
        }
    }

    /**
     * Steps run in a fixed order that later steps rely on. Parameters come before logging because
     * the log level and directory come from them. The wallet comes before checkParam because it
     * may supply user and password. The connection comes before the server character set and
     * metadata queries. Unpacking comes before the FileManager, which is built on the unpack
     * directory. checkImportMode comes before printImportBegin, whose message depends on the mode.
     */
    private void initImport(String[] args) throws Exception {
        // Create Parameter Manager
        createParamManager();

        // Argument Parsing
        parseArgument(args);

        // logger Manager
        MLogger.setLogLevel(importParam.getLogLvl());
        MLogger.setDir(importParam.getLogDir().getAbsolutePath());

        // The log file name depends on the product constant, compared case-insensitively, with a
        // third name as the fallback.
        if (ProductConstants.IMP_PRODUCT.equalsIgnoreCase("kdimport")) {
            MLogger.setFileName("kdImport.log");
        } else if (ProductConstants.IMP_PRODUCT.equalsIgnoreCase("upimport")) {
            MLogger.setFileName("upImport.log");
        } else {
            MLogger.setFileName("tbImport.log");
        }

        MLogger.start(ProductConstants.BRAND, ProductConstants.IMP_PRODUCT,
                ProductConstants.MAJOR + "." + ProductConstants.MINOR + " " 
                + ProductConstants.REVISION + " " + ProductConstants.BUILD_BRANCH + " " 
                + ProductConstants.BUILD_PATCHFILES);

        String[] parameters = new String[args.length];

        // Mask the password before logging the parameters
        for (int i = 0; i < args.length; i++) {
            // Any argument starting with password, in any case, is logged as its text up to '='
            // plus xxxx, so password=secret becomes password=xxxx. Without '=', indexOf gives -1
            // and the whole argument becomes xxxx.
            if (args[i].toLowerCase().startsWith("password")) {
                parameters[i] = args[i].substring(0, args[i].indexOf("=") + 1) + "xxxx"; //$NON-NLS-1$ //$NON-NLS-2$ 
            } else {
                parameters[i] = args[i];
            }
        }

        if (MLogger.isInfoEnabled())
            MLogger.INFO("Parameters: " + Utils.mergeStrings(parameters)); //$NON-NLS-1$ 

        // Save or read the credential in the wallet
        checkWalletAndSaveCredential();

        // Parameter check
        checkParam();

        // Database connect...
        databaseConnect();

        // If This unpack flag was set no-pack option, the unpack process will be skipped
        if (!importParam.isNoPack()) {
            // unpack
            unPack();
        }

        // Message and log file create
        createFileManager();

        // Records the same masked parameter list through the FileManager, which exists only from
        // the step above.
        importFile.traceWithoutPrint("Parameters: " + Utils.mergeStrings(parameters), true); //$NON-NLS-1$ 

        // Determine the import mode
        checkImportMode();

        // get import DB NLS_LANG
        setImpCharSet();

        // get exp national charset
        setExpNationalCharSet();

        // import begin
        printImportBegin();

        // get server version and database metadata
        setServerInfo();
    }

    /**
     * Reads the character set of the import server.
     * 
     * @throws Exception
     */
    private void setImpCharSet() throws Exception {
        try {
            // The cast relies on the main connection's metadata being the internal driver class,
            // which exposes the server character set.
            impCharSet = ((MInternalDatabaseMetaData) importConn.getMainConn().getMetaData())
                    .getServerCharSet();
        } catch (SQLException e) {
            // SQL errors are rethrown with code and message, so initImport fails and main reports
            // the import as failed.
            throw new Exception(Messages.getString("ImportMain.2") + e.getErrorCode() + ": " //$NON-NLS-1$ //$NON-NLS-2$ 
                    + e.getMessage());
        }
        importFile.trace(Messages.getString("ImportMain.3") + impCharSet, true); //$NON-NLS-1$ 
        // Applies the same MSWIN949 to MS949 mapping that readExportInfo applies to the export
        // character set, so the equality test that sets charConv compares matching spellings.
        if (impCharSet.equalsIgnoreCase("MSWIN949")) {
            impCharSet = "MS949";
        }
    }

    /**
     * Takes the national character set from the 'ncharset' parameter.
     * 
     * @throws Exception
     */
    private void setExpNationalCharSet() throws Exception {
        // readExportInfo fills this from the file only while it is empty, so a value given as a
        // parameter takes precedence over the file.
        expNCharSet = importParam.getNationalCharacterSet();
    }

    private void createParamManager() {
        importParam = new ParamManager();
    }

    private void parseArgument(String[] args) throws Exception {
        importParse = new ParseCommand(args, importParam);
        importParse.makeArgString();
    }

    /**
     * Each rule throws with a localized message, so the first failing rule stops initImport; the
     * order decides which error the user sees when several apply.
     */
    private void checkParam() throws Exception {
        // uId
        if (importParam.getUserName().equals("")) { //$NON-NLS-1$ 
            throw new Exception(Messages.getString("ImportMain.4")); //$NON-NLS-1$ 
        }

        // password
        if (importParam.getPassWord().equals("")) { //$NON-NLS-1$ 
            throw new Exception(Messages.getString("ImportMain.5")); //$NON-NLS-1$ 
        }

        // sid
        if (importParam.getSid().equals("")) { //$NON-NLS-1$ 
            throw new Exception(Messages.getString("ImportMain.71")); //$NON-NLS-1$
        }

        // import file
        if (importParam.getFileOriginal().equals("")) { //$NON-NLS-1$ 
            throw new Exception(Messages.getString("ImportMain.6")); //$NON-NLS-1$ 
        }

        // import file must differ from the log file
        if (importParam.getFileOriginal().equals(importParam.getLog())) {
            throw new Exception(Messages.getString("ImportMain.7")); //$NON-NLS-1$ 
        }

        // Character Set Valid Check
        if (!importParam.isVaildCharSet()) {
            throw new Exception(Messages.getString("ImportMain.8") //$NON-NLS-1$ 
                    + "   " + ParamManager.CHARSET_LIST[1] + "\n"  //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.CHARSET_LIST[2] + "\n"  //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.CHARSET_LIST[3] + "\n"  //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.CHARSET_LIST[4] + "\n"  //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.CHARSET_LIST[5] + "\n"  //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.CHARSET_LIST[6] + "\n"  //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.CHARSET_LIST[7] + "\n"  //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.CHARSET_LIST[8]); //$NON-NLS-1$ 
        }

        // National Character Set Valid Check
        if (!importParam.isVaildNationalCharSet()) {
            throw new Exception(Messages.getString("ImportMain.9") //$NON-NLS-1$ 
                    + "   " + ParamManager.NCHARSET_LIST[1] + "\n" //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.NCHARSET_LIST[2] + "\n" //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.NCHARSET_LIST[3] + "\n" //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.NCHARSET_LIST[4] + "\n" //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.NCHARSET_LIST[5] + "\n" //$NON-NLS-1$ //$NON-NLS-2$ 
                    + "   " + ParamManager.NCHARSET_LIST[6]); //$NON-NLS-1$ 
        }

        // Mapped Byte Buffer Max Size Valid Check
        if (!importParam.isVaildBuffSize()) {
            throw new Exception(Messages.getString("ImportMain.10") //$NON-NLS-1$ 
                    + Messages.getString("ImportMain.11") //$NON-NLS-1$ 
                    + ParamManager.DEF_MAX_MAPPED_BYTE_BUFFER
                    + Messages.getString("ImportMain.12")); //$NON-NLS-1$ 
        }

        // bindBuffer Max Size Valid Check
        if (!importParam.isVaildBindBuffSize()) {
            // The limit shown to the user is DEF_MAX_BIND_SIZE minus EXTRA_SIZE.
            throw new Exception(Messages.getString("ImportMain.13") //$NON-NLS-1$ 
                    + Messages.getString("ImportMain.14") //$NON-NLS-1$ 
                    + (ParamManager.DEF_MAX_BIND_SIZE - ParamManager.EXTRA_SIZE)
                    + Messages.getString("ImportMain.15")); //$NON-NLS-1$ 
        }

        // Bind Buffer size is over the default limit
        if (importParam.isOverLimitBindBuffSize()) {
            // Exceeding the default bind buffer limit only prints a warning and does not stop the
            // import.
            FileManager.printMessage(Messages.getString("ImportMain.16") //$NON-NLS-1$ 
                    + Messages.getString("ImportMain.17")); //$NON-NLS-1$ 
        }
    }

    /**
     * Static because it runs before any instance exists; the text interleaves localized pieces
     * with defaults from ParamManager and Constant.
     */
    private static void printUsage() {
        FileManager.printMessage(Messages.getString("ImportMain.18") //$NON-NLS-1$  
                + " " + ProductConstants.IMP_PRODUCT + " "                //$NON-NLS-1$ //$NON-NLS-2$ 
                + Messages.getString("ImportMain.19") //$NON-NLS-1$  
                + Messages.getString("ImportMain.47") //$NON-NLS-1$  
                + Constant.MEGA + Messages.getString("ImportMain.48") //$NON-NLS-1$  
                + Messages.getString("ImportMain.20") //$NON-NLS-1$  
                + Messages.getString("ImportMain.Parameter.COMMIT") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.36") //$NON-NLS-1$  
                + Messages.getString("ImportMain.parameter.DBLINK.usage") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.38") //$NON-NLS-1$  
                + Messages.getString("ImportMain.69") //$NON-NLS-1$  
                + Messages.getString("ImportMain.49") //$NON-NLS-1$  
                + ParamManager.DEF_SERVER_VER
                + Messages.getString("ImportMain.26") //$NON-NLS-1$  
                + ParamManager.DEF_DAT
                + Messages.getString("ImportMain.31") //$NON-NLS-1$  
                + Messages.getString("ImportMain.29") //$NON-NLS-1$  
                + Messages.getString("ImportMain.35") //$NON-NLS-1$  
                + Messages.getString("ImportMain.Parameter.GEOM_ASBYTES") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.44") //$NON-NLS-1$  
                + Messages.getString("ImportMain.34") //$NON-NLS-1$  
                + Messages.getString("ImportMain.45") //$NON-NLS-1$ 
                + ParamManager.DEF_MAX_MAPPED_BYTE_BUFFER
                + Messages.getString("ImportMain.46") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.23") //$NON-NLS-1$  
                + ParamManager.DEF_IP
                + Messages.getString("ImportMain.28") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.66") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.50") //$NON-NLS-1$  
                + Messages.getString("ImportMain.27") //$NON-NLS-1$  
                + Messages.getString("ImportMain.22") //$NON-NLS-1$  
                + Messages.getString("ImportMain.parameter.ROLE.usage") //$NON-NLS-1$
                + Messages.getString("ImportMain.24") //$NON-NLS-1$  
                + ParamManager.DEF_PORT
                + Messages.getString("ImportMain.parameter.PSM.usage") //$NON-NLS-1$
                + Messages.getString("ImportMain.parameter.P_DPL.usage") //$NON-NLS-1$
                + Messages.getString("ImportMain.37") //$NON-NLS-1$  
                + Messages.getString("ImportMain.Parameter.SAVE_CREDENTIAL.usage") //$NON-NLS-1$
                + Messages.getString("ImportMain.41") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.parameter.SEQUENCE.usage") //$NON-NLS-1$
                + Messages.getString("ImportMain.25") //$NON-NLS-1$  
                + Messages.getString("ImportMain.70") //$NON-NLS-1$  
                + Messages.getString("ImportMain.Parameter.SYNONYM.usage") //$NON-NLS-1$
                + Messages.getString("ImportMain.33") //$NON-NLS-1$  
                + Messages.getString("ImportMain.Parameter.TEMP_DIR") //$NON-NLS-1$
                + Messages.getString("ImportMain.42") //$NON-NLS-1$  
                + Messages.getString("ImportMain.32") //$NON-NLS-1$  
                + Messages.getString("ImportMain.Parameter.TRIGGER.usage") //$NON-NLS-1$
                + Messages.getString("ImportMain.30") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.21")); //$NON-NLS-1$  
    }

    /**
     * Used only for a lone -ap argument: the normal usage followed by extra parameter text.
     */
    private static void printAllParameter() {
        printUsage();

        FileManager.printMessage(Messages.getString("ImportMain.51") //$NON-NLS-1$ 
                + Messages.getString("ImportMain.52")); //$NON-NLS-1$  
    }

    private void createFileManager() throws Exception {
        // Message and log file create
        importFile = new FileManager(importParam.getDirName(), importParam.getScriptLogDir()
                + importParam.getLog(), FileManager.MODE_IMPORT);
    }

    private void databaseConnect() throws Exception {
        // Uses the credentials as they stand after checkWalletAndSaveCredential, so wallet values
        // apply here.
        importConn = new ConnManager(importParam.getUserName(), importParam.getPassWord(),
                importParam.getIp(), importParam.getPort(), importParam.getSid(),
                importParam.getThreadCnt(), importParam.getCharacterSet(), ProductConstants.IMP_PRODUCT);
        importConn.dbConnect();
    }

    private void unPack() throws Exception {
        FileManager.printMessage(importFile, Messages.getString("ImportMain.53")); //$NON-NLS-1$ 

        try {
            ImportUnPack importUnpack;

            // Only the exact, case-sensitive value TAR selects the tar extractor; any other pack
            // type uses the zip extractor.
            if (importParam.getPackType().equals("TAR")) { //$NON-NLS-1$ 
                importUnpack = new TarImportUnPack();
            } else {
                importUnpack = new ZipImportUnPack();
            }

            importUnpack.unPack(importParam.getFileOriginal(), importParam.getDirName());
        } catch (Exception e) {
            // The underlying message is printed before being replaced by one that names the
            // archive, so the cause still reaches the user.
            FileManager.printMessage(importFile, e.getMessage());
            throw new Exception(Messages.getString("ImportMain.54") //$NON-NLS-1$ 
                    + importParam.getFileOriginal());
        }
    }

    private void printImportBegin() throws Exception {
        StringBuffer sb = new StringBuffer(""); //$NON-NLS-1$ 

        if (importMode == 0) {
            sb.append(Messages.getString("ImportMain.55")); //$NON-NLS-1$ 
        } else if (importMode == 1) {
            sb.append(Messages.getString("ImportMain.56") + importParam.getUser()); //$NON-NLS-1$ 
        } else if (importMode == 2) {
            sb.append(Messages.getString("ImportMain.57") + importParam.getTable()); //$NON-NLS-1$ 
        }
        else if(importMode == 3){
            // Mode 3 shows both user names upper-cased, regardless of how they were typed.
            sb.append(Messages.getFormattedString("ImportMain.64", 
                new Object[]{importParam.getFromUser().toUpperCase(), importParam.getToUser().toUpperCase()}));
        }

        Date date = new Date();
        sb.append(": " + date.toString()); //$NON-NLS-1$ 

        importFile.trace(sb.toString(), true);
    }

    private void printImportEnd() {
        Date date = new Date();
        // hasError is set from outside through setHasError, so an import that ran to completion
        // with errors reaches this method and prints the second message instead of the success
        // one.
        if (!hasError) {
            
            FileManager.printMessage(importFile, Messages.getString("ImportMain.58") + date.toString()); //$NON-NLS-1$
            MLogger.INFO(Messages.getString("ImportMain.58") + date.toString()); //$NON-NLS-1$
        } else {
            FileManager.printMessage(importFile, Messages.getString("ImportMain.59") + date.toString()); //$NON-NLS-1$
            MLogger.INFO(Messages.getString("ImportMain.59") + date.toString()); //$NON-NLS-1$
        }
    }

    private void printImportFail() {
        Date date = new Date();
        FileManager.printMessage(importFile, Messages.getString("ImportMain.60") + date.toString()); //$NON-NLS-1$ 
        MLogger.INFO(Messages.getString("ImportMain.61") + date.toString()); //$NON-NLS-1$
        // Exit code 1 is what main checks after readExportInfo and finally passes to System.exit.
        setExitCode(1);
    }

    private void checkImportMode() throws Exception {
        // Precedence is full, then user, then from-user, then table. With both user and table set,
        // the mode is 1. With none set, the mode stays -1 and the check below throws.
        if (importParam.isFull())
            importMode = 0;
        else if (importParam.getUser().trim().length() > 0)
            importMode = 1;
        else if (importParam.getFromUser().length()>0)
            importMode = 3;
        else if (importParam.getTable().trim().length() > 0)
            importMode = 2;

        if ((importMode != 0)
                && (importMode != 1)
                && (importMode != 3)
                && (importMode != 2)) {
            throw new Exception(Messages.getString("ImportMain.62")); //$NON-NLS-1$ 
        }
    }

    /**
     * Prints the usage when no parameter or -h is given.
     * 
     * @param args
     * @return false if nothing is left to do
     */
    private static boolean checkParameters(String args[]) {
        if (args.length == 0) {
            printUsage();
            return false;
        }

        for (int i = 0; i < args.length; i++) {
            // -h is matched anywhere and case-insensitively. Alone, it prints usage and ends the
            // run. With other arguments, usage is printed and the run continues.
            if (args[i].equalsIgnoreCase("-h")) { //$NON-NLS-1$
                printUsage();
                if (args.length == 1)
                    return false;
                else
                    return true;
            }
        }
        return true;
    }

    public static void main(String[] args) {
        // The version banner prints before any argument check, so the usage output is always
        // preceded by it.
        FileManager.printMessage(Utils.makeVersionInfo(ProductConstants.IMP_PRODUCT));

        if (!checkParameters(args)) {
            return;
        }
        
        // -ap counts only as the sole argument; checkParameters lets it through, since it stops
        // only on no arguments or a lone -h.
        if (args.length == 1 && args[0].equals("-ap")) { //$NON-NLS-1$
            printAllParameter();
            return;
        }

        ImportMain importer = new ImportMain();

        try {
            // Remove the unpacked directory on exit, also when initImport fails after unpacking
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    // The hook holds the importer reference; it runs at System.exit in the
                    // finally block below. With NO_PACK_DIR nothing was unpacked.
                    if (importer.importParam != null && !importer.importParam.isNoPack()) {
                        try {
                            Util.removeDirectory(importer.importParam.getDirName());
                        } catch (IOException e) {
                            MLogger.ERROR(e);
                        }
                    }
                }
            });

            // main 1 - Init..
            importer.initImport(args);

            // read export file info
            importer.readExportInfo();
            // A header that could not be read, or that is refused, ends the import here.
            if (importer.getExitCode() != 0) {
                // The return still runs the finally block, so resources are closed and the JVM
                // exits with the code set by printImportFail.
                return;
            }

            AbstractImportInfo importInfo;

            // Exporter 6 or above uses ImportInfo6. Versions 5.0 and 5.1 use ImportInfo3 or
            // ImportInfo4, 5.2 and later 5.x use ImportInfo5SP1, and anything below 5 uses
            // ImportInfo4. For example, exporter 5.1 with server version parameter 3 selects
            // ImportInfo3.
            if (importer.getExpMajorVersion() >= 6) {
                importInfo = new ImportInfo6(importer);
            }
            else if ((importer.getExpMajorVersion() == 5) && (importer.getExpMinorVersion() <= 1)) {
                // A server version parameter of 3 selects ImportInfo3; all other values in this
                // branch end in ImportInfo4.
                if ((importer.importParam.getServerVer() == 3) || (exporterMajorVersion == 3)) {
                    importInfo = new ImportInfo3(importer);
                } else if ((importer.importParam.getServerVer() == 4)
                        || (importer.getExpMajorVersion() == 4)
                        || (importer.importParam.getServerVer() == 5)
                        || (importer.importParam.getServerVer() == 6)
                        || (importer.importParam.getServerVer() == 7)) {
                    importInfo = new ImportInfo4(importer);
                } else {
                    importInfo = new ImportInfo4(importer);
                }
            } else if ((importer.getExpMajorVersion() == 5) && (importer.getExpMinorVersion() >= 2)) {
                importInfo = new ImportInfo5SP1(importer);
            } else {
                importInfo = new ImportInfo4(importer);
            }
            // start runs the whole import; any exception from it lands in the catch below and
            // marks the run as failed.
            importInfo.start();

            importer.printImportEnd();
        } catch (Exception e) {
            MLogger.ERROR(e);
            FileManager.printMessage(importFile, e.getMessage());
            importer.printImportFail();
        } finally {
            // finImport closes what was opened. System.exit then runs the shutdown hook, which
            // removes the unpacked directory unless NO_PACK was set.
            importer.finImport();
            System.exit(importer.getExitCode());
        }
    }

    /**
     * read the export info and check the encoding against the import DB.
     */
    protected void readExportInfo() {
        // Header layout as read here: a 4-byte length, then a block of five 4-byte ints (exporter
        // major, exporter minor, database major, database minor, target). A 2-byte encryption mode
        // follows only when a key parameter is set, and a 4-byte national character set code only
        // when the first length is under 100. Last come a 4-byte length and the character-set name
        // block. Reads are positional, so changing any step shifts every later field.
        int len = 0;

        BufferedInputStream bis = importFile.getBis();
        byte[] lenBytes = new byte[4];
        byte[] lenShortBytes = new byte[2];

        try {
            bis.read(lenBytes);
            len = Util.byte2int(lenBytes, 0, 4);
            byte strBytes[] = readBlock(bis, len);
            
            int offset = 0;
            exporterMajorVersion = Util.byte2int(strBytes, offset, 4);
            offset += 4;
            exporterMinorVersion = Util.byte2int(strBytes, offset, 4);
            offset += 4;
            dbMajorVersion = Util.byte2int(strBytes, offset, 4);
            offset += 4;
            dbMinorVersion = Util.byte2int(strBytes, offset, 4);
            offset += 4;
            dbTarget = Util.byte2int(strBytes, offset, 4);

            // A target of 0 is treated as 1
            if (dbTarget == 0) {
                dbTarget = 1;
            }

            // Encryption
            encryptionKey = importParam.getEncryptionKey();
            // Whether the 2-byte mode field is read depends on the key parameter, not on the file,
            // so the bytes that follow are interpreted according to that parameter.
            if (encryptionKey != null && encryptionKey.length() != 0) {
                bis.read(lenShortBytes);
                encryptionMode = Util.byte2int(lenShortBytes, 0, 2);

                // Stored in the parameters so the importers can branch on the mode.
                importParam.setEncryption(encryptionMode);

                // Encryption modes other than 0 and 3 cannot be combined with the DPL or P_DPL
                // option: the direct-path loaders do not decrypt.
                if (encryptionMode > 0 && encryptionMode != 3 && (importParam.isDPL() || importParam.isParallelDPL())) {
                    throw new Exception(Messages.getString("ImportMain.68")); //$NON-NLS-1$
                }
            }

            // National Character Set.
            if (len < 100) {
                byte[] encodeBytes = new byte[4];
                bis.read(encodeBytes);
                int value = Util.byte2int(encodeBytes, 0, 4);

                // The 4 bytes are read even when the parameter is set, which keeps the stream
                // aligned; the code is used only when the parameter is empty, and a negative code
                // gives UTF-16BE.
                if (expNCharSet.equalsIgnoreCase("")) {
                    if (value > -1) {
                        expNCharSet = Charset.getName(value);
                        if (expNCharSet.equalsIgnoreCase("MSWIN949")) {
                            expNCharSet = "MS949";
                        }
                    } else {
                        expNCharSet = "UTF-16BE";
                    }
                }
            } else if (expNCharSet.equalsIgnoreCase("")) {
                // Default to UTF-16BE
                expNCharSet = "UTF-16BE";
            }

            importFile.trace(Messages.getString("ImportMain.63") + expNCharSet, true); //$NON-NLS-1$

            bis.read(lenBytes);
            len = Util.byte2int(lenBytes, 0, 4);
            strBytes = readBlock(bis, len);
            // Odd modes mark an encrypted character-set block: modes 1 and 3 decrypt with the key,
            // while 0 and 2 decode the bytes as UTF-16BE.
            if (encryptionMode % 2 == 1) {
                // decrypt
                Decryption decryption = new Decryption(encryptionKey);
                expCharSet = decryption.decrypt(strBytes);
            } else {
                expCharSet = new String(strBytes, "UTF-16BE"); 
            }

            if (expCharSet.equalsIgnoreCase("MSWIN949")) {
                expCharSet = "MS949";
            }

            // Case-sensitive comparison: server MS949 against export MS949 turns conversion off,
            // and any differing pair turns it on.
            if (impCharSet.equals(expCharSet)) {
                charConv = false;
            } else {
                charConv = true;
            }
        } catch (BadPaddingException e) {
            FileManager.printMessage(importFile, Messages.getString("ImportMain.67")); //$NON-NLS-1$
            printImportFail();
        } catch (UnsupportedEncodingException e) {
            FileManager.printMessage(importFile, e.getMessage());
            printImportFail();
        } catch (IOException e) {
            FileManager.printMessage(importFile, e.getMessage());
            printImportFail();
        } catch (Exception e) {
            FileManager.printMessage(importFile, e.getMessage());
            printImportFail();
        }

    }

    /**
     * Reads exactly len bytes, looping because read may return fewer than asked. The buffer starts
     * at most 8192 bytes, so a large header length allocates nothing up front. For len 20000 the
     * chunks are 8192, 8192 and 3616. len 0 gives an empty array, while a negative len or an early
     * end of stream throws.
     */
    private static byte[] readBlock(BufferedInputStream bis, int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid block length in export file: " + len); //$NON-NLS-1$
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = bis.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException("Unexpected end of export file"); //$NON-NLS-1$
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private void finImport() {
        // Each resource is checked for null because initImport can fail before creating it.
        if (importConn != null){
        	importConn.close();
        }
        if (importFile != null){
        	importFile.logClose();
        }
        if (importParam != null){
        	importParam.close();
        }
    }

    /**
     * @return importFile
     */
    public FileManager getImportFile() {
        return importFile;
    }

    /**
     * @return importParam
     */
    public ParamManager getImportParam() {
        return importParam;
    }

    /**
     * @return importConn
     */
    public ConnManager getImportConn() {
        return importConn;
    }

    /**
     * @return importMode
     */
    public int getImportMode() {
        return importMode;
    }

    /**
     * @return expCharSet
     */
    public String getExpCharSet() {
        return expCharSet;
    }

    public String getExpNCharSet() {
        return expNCharSet;
    }

    /**
     * @return exporterMajorVersion
     */
    public int getExpMajorVersion() {
        return exporterMajorVersion;
    }

    /**
     * @return exporterMinorVersion
     */
    public int getExpMinorVersion() {
        return exporterMinorVersion;
    }

    /**
     * @return dbMajorVersion
     */
    public int getTbMajorVersion() {
        return dbMajorVersion;
    }

    /**
     * @return dbMinorVersion
     */
    public int getTbMinorVersion() {
        return dbMinorVersion;
    }

    /**
     * @return impCharSet
     */
    public String getImpCharSet() {
        return impCharSet;
    }

    /**
     * @return charConv
     */
    public boolean isCharConv() {
        return charConv;
    }

    /**
     * @return serverVersion
     */
    public int getServerVersion() {
        // Static value set by setServerInfo; it is 0 before that.
        return serverVersion;
    }

    /**
     * @return national character set
     */
    public String getExpNationalCharSet() {
        return expNCharSet;
    }

    /**
     * Public so code outside this class can set the code that main passes to System.exit.
     */
    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return this.exitCode;
    }

    /**
     * @return encryptionKey
     */
    public String getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * @return encryptionMode
     */
    public int getEncryptionMode() {
        return encryptionMode;
    }

    /**
     * Set server information
     * 
     * @throws SQLException Connection error
     */
    public void setServerInfo() throws SQLException {
        StringBuffer connString = new StringBuffer();
        connString.append("jdbc:internal:thin:@");
        connString.append(importParam.getIp());
        connString.append(":");
        connString.append(importParam.getPort());
        connString.append(":");
        connString.append(importParam.getSid());

        // Maps the resolved server version to a metadata type: 2 and 3 give 0, 4 and 5 give 2, and
        // anything else gives 1. For example, version 6 gives type 1.
        int type = 0;
        // Needs the main connection, so this runs after databaseConnect as the last step of
        // initImport.
        serverVersion = Utils.getRealServerVer(importConn.getMainConn(), importParam.getServerVer());
        switch (serverVersion) {
            case 2:
                type = 0;
                break;
            case 3:
                type = 0;
                break;
            case 4:
                type = 2;
                break;
            case 5:
                type = 2;
                break;
            default:
                type = 1;
        }

        tbDatabaseMetadata = DatabaseMetadataFactory.createDatabaseMetadata(type);
        tbDatabaseMetadata.initialize(importConn.getMainConn());

        // The metadata's answer is stored in the parameters, where the parallel DPL option is
        // checked.
        importParam.setSupportParallelDPL(tbDatabaseMetadata.supportsParallelDPL());
    }

    /**
     * @param hasError
     */
    public void setHasError(boolean hasError) {
        // Changes only which end message printImportEnd shows; the exit code stays as it is.
        this.hasError = hasError;
    }
}
