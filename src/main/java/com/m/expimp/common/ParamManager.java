/*
 * Holds the settings for one export or import run as a static table of named parameters with
 * defaults, and turns their raw string values into typed answers for the rest of the program.
 * Values come either from setValue or from a properties file read by loadParameter. loadParameter
 * fills only parameters whose value is still null, so values set beforehand are not replaced by
 * the file. Most getters go through getValue, which falls back to the parameter's default when no
 * value is set. Comma lists such as TABLE, USER, FROMUSER and TOUSER become Entity arrays; exclude
 * and remap options are parsed into per-instance lists and maps that later feed SQL condition
 * builders. Sizes may end in an M, G or T unit, parsed by getLongValue or getIntValue and checked
 * by isValidNumber.
 */
package com.m.expimp.common;

import com.m.msl.logger.MLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The params table is static, so every instance reads and writes the same parameter values, while
 * the exclude list, the remap maps, the cached file list, the flashback time and the parallel-DPL
 * flag belong to each instance.
 */
public class ParamManager
{

  public static final int VER_UNKNOWN           = 0x00;

  public static final int VER_MAJOR             = 0x06;

  public static final int VER_MINOR             = 0x00;

  // MAccess Temp Directory
  final public static String DIR_NAME         = ".expimp_" + (new Date().getTime());

  // 기본 서버 버전
  final public static int DEF_SERVER_VER      = 8;

  // 기본포트 및 IP, Sid
  final public static int    DEF_PORT            = 8629;

  final public static String DEF_IP              = "localhost";
  final public static String DEF_SID               = "";
  /**
   * Used in params with UNSAFE_FILE_TAG appended, so an untouched FILE reads back as
   * "default.dat.UNSAFE" from getFile and as "default.dat" from getFileOriginal.
   */
  final public static String DEF_DAT              = "default.dat";
  /**
   * An empty value keeps isNoPack false, which makes getDirName build a work directory instead of
   * returning this one.
   */
  final public static String DEF_NO_PACK_DIR      = "";

  // TbLoader Default Value
  final public static int DEF_TBLOADER_MESSAGE_BY = 5000;

  public static final String TAR_PACK_TYPE      = "TAR";

  // Parameter File Name
  final public static String PARAFILE         = "CFGFILE";

  // Login Parameter
  final public static String USERNAME         = "USERNAME";
  final public static String PASSWORD         = "PASSWORD";
  final public static String IP               = "IP";
  final public static String PORT             = "PORT";
  final public static String SID              = "SID";

  /**
   * setValue appends UNSAFE_FILE_TAG to whatever is stored under this key, so readers that need
   * the plain path call getFileOriginal.
   */
  final public static String FILE             = "FILE";

  final public static String LOG              = "LOG";
  final public static String INDEX_NOLOGGING  = "INDEX_NOLOGGING";  
  final public static String LOGCFG           = "LOGCFG";

  // MAccess Parameters

  final public static String FULL               = "FULL";
  final public static String USER               = "USER";
  final public static String TABLE              = "TABLE";
  final public static String TABLESPACE         = "TABLESPACE";
  final public static String INDEX              = "INDEX";
  final public static String GRANT              = "GRANT";
  final public static String CONSTRAINT         = "CONSTRAINT";
  final public static String ROWS               = "ROWS";
  final public static String DBLINK             = "DBLINK";
  final public static String PSM                = "PSM";
  final public static String ROLE               = "ROLE";
  final public static String SEQUENCE           = "SEQUENCE";
  final public static String SYNONYM            = "SYNONYM";
  final public static String TRIGGER            = "TRIGGER";
  final public static String THREAD_CNT         = "THREAD_CNT";
  final public static String SIZE_RATIO         = "SIZE_RATIO";
  final public static String SCRIPT             = "SCRIPT";
  final public static String SERVER_VER         = "SERVER_VER";
  final public static String FROMUSER           = "FROMUSER";
  final public static String TOUSER             = "TOUSER";
  final public static String OVERWRITE          = "OVERWRITE";
  public static final String FILENAME_ENCODING  = "FILENAME_ENCODING";
  final public static String PACK_TYPE          = "PACK_TYPE";
  final public static String DPL                = "DPL";

  final public static String IO_BUF_SIZE        = "IO_BUF_SIZE";
  final public static String BIND_BUF_SIZE      = "BIND_BUF_SIZE";
  final public static String PARALLEL_DEGREE    = "PARALLEL_DEGREE";

  final public static String NATIONAL_CHARSET   = "NATIONAL_CHARSET";
  
  final public static String LOGLVL             = "LOGLVL";
  final public static String LOGDIR             = "LOGDIR";
  final public static String SAVE_CREDENTIAL    = "SAVE_CREDENTIAL";
  final public static String TEMP_DIR           = "TEMP_DIR";
  
  // prefetch 개수
  final public static String PREFETCH_COUNT = "PREFETCH_COUNT";

  // GEOMETRY 타입을 byte 스트림으로 export 할지 여부
  final public static String GEOM_ASBYTES = "GEOM_ASBYTES";

  final public static String CONSISTENT = "CONSISTENT";
  
  // constraint 를 inline table 에 적용할 것인지 여부  
  final public static String INLINE_CONSTRAINT = "INLINE_CONSTRAINT";
  
  final public static String COMMIT = "COMMIT";
  
  // REMAP_TABLESPACE : SRC_TBS1:TARGET_TBS1,SRC_TBS2:TARGET_TBS2,...
  final public static String REMAP_TABLESPACE   = "REMAP_TABLESPACE";
  
  // COMPRESS : Y or N
  final public static String COMPRESS = "COMPRESS";

  final public static String STATISTICS = "STATISTICS";
  
  // REMAP_TABLE : SRC_TABLE1:TARGET_TABLE1,SRC_TABLE2:TARGET_TABLE2,...
  final public static String REMAP_TABLE   = "REMAP_TABLE";

  // index_parallel_cnt 및 skip_table_data
  final public static String INDEX_PARALLEL_CNT = "INDEX_PARALLEL_CNT" ;  
  final public static String SKIP_TABLE_DATA    = "SKIP_TABLE_DATA" ; 

  // Parallel DPL
  public static final String P_DPL = "P_DPL";

  // ENCRYPTION
  final public static String ENCRYPTION = "ENCRYPTION";

  // ENCRYPTION_PASSWORD
  final public static String ENCRYPTION_PASSWORD = "ENCRYPTION_PASSWORD";

  // Exp 대상 파일 최대 크기
  final public static String MAX_FILE_SIZE = "MAX_FILE_SIZE";
  
  // 테이블 Partition 단위 제어/운영
  final public static String PARTITION = "PARTITION";
  
  // script log 디렉토리
  final public static String SCRIPT_LOGDIR = "SCRIPT_LOGDIR";
  
  // Export시 조건절
  final public static String QUERY = "QUERY";

  final public static String PIPELINING = "PIPELINING"; 

  final public static String VERBOSE = "VERBOSE"; 

  final public static String IGNORE = "IGNORE"; 

  // ASCII, EUCKR, MS949, UTF8, UTF16, SJIS, CP866, TIS620
  final public static String NONE  = "";
  final public static String ASCII = "ASCII";
  final public static String EUCKR = "EUCKR";
  final public static String MSWIN949 = "MS949";
  final public static String UTF8 = "UTF8";
  final public static String UTF16 = "UTF16";
  final public static String SJIS = "SJIS";
  final public static String CP866 = "CP866";
  final public static String TIS620 = "TIS620";

  final public static String CHARSET = "CHARACTER_SET";

  /**
   * isVaildCharSet compares against these entries exactly and case-sensitively, and because NONE
   * is included an unset CHARACTER_SET passes the check.
   */
  public static String[] CHARSET_LIST = new String[]{NONE, ASCII, EUCKR, MSWIN949, UTF8, UTF16, SJIS, CP866, TIS620};
  
  final public static String UTF_8 = "UTF-8";
  final public static String UTF_16 = "UTF-16";
  final public static String UTF_16BE = "UTF-16BE";
  final public static String UTF_16LE = "UTF-16LE";
  final public static String ISO = "ISO-8859-1";
  final public static String US_ASCII = "US-ASCII";
  
  /**
   * Same role as CHARSET_LIST for NATIONAL_CHARSET, checked by isVaildNationalCharSet, with NONE
   * again letting an unset value pass.
   */
  public static String[] NCHARSET_LIST = new String[]{NONE, UTF_8, UTF_16, UTF_16BE, UTF_16LE, ISO, US_ASCII};
 
  // mapped byte buffer 크기 관련 파라미터.
  final public static long DEF_MAX_MAPPED_BYTE_BUFFER = Constant.MEGA * 16;

  // mapped byte buffer 크기 관련 파라미터.
  public static final long MIN_MAPPED_BYTE_BUFFER = Constant.MEGA;
  
  // bind size 관련 파라미터.
  public static final int  EXTRA_SIZE = 64 *  Constant.KILO;
  /**
   * One Constant.MEGA plus EXTRA_SIZE; getMaxBindSize returns this for any BIND_BUF_SIZE of one
   * MEGA or less.
   */
  public static final int DEF_MAX_BIND_SIZE = Constant.MEGA + EXTRA_SIZE;
  /**
   * Cap for getMaxBindSize, and the threshold at or above which isOverLimitBindBuffSize reports
   * true.
   */
  public static final int LIMIT_BIND_SIZE = 16 * Constant.MEGA;
        
  // tbloader 관련 파라미터
  final public static String NO_PACK_DIR   = "NO_PACK_DIR";
  final public static String USE_TBLOADER   = "USE_TBLOADER";
  final public static String TBLOADER_SID   = "TBLOADER_SID";
  final public static String TBLOADER_MESSAGE_BY   = "TBLOADER_MESSAGE_BY";
  final public static String TBLOADER_DPL   = "TBLOADER_DPL";

  // GZIP STREAM 적용여부
  final public static String USE_GZIP_STREAM = "USE_GZIP";

  // Export 서버 버전
  final public static String EXP_SERVER_VER = "EXP_SERVER_VER";
  
  // Encryption 옵션에 사용되는 값
  private static final int ENCRYPTION_ALL                   = 1;
  /**
   * Mode codes returned by getEncryption and accepted by setEncryption: 1 ALL, 2 DATA_ONLY, 3
   * METADATA_ONLY, 4 ENCRYPTED_COLUMNS_ONLY, while NONE maps to the literal 0 and an unknown
   * string to -1.
   */
  private static final int ENCRYPTION_DATA_ONLY             = 2;
  private static final int ENCRYPTION_METADATA_ONLY         = 3;
  private static final int ENCRYPTION_ENCRYPTED_COLUMNS_ONLY= 4;
  
  /**
   * Appended by setValue to FILE values and present in the FILE default; getFileOriginal removes
   * it again before the path is used on disk.
   */
  public static final String UNSAFE_FILE_TAG = ".UNSAFE";

  /**
   * Filled on the first getFilesInDir call and never reset, so later changes to NO_PACK_DIR,
   * TEMP_DIR or FILE do not change the list that is returned.
   */
  private List  files   = null;
  /**
   * Receives one FilterParameter per setExcludeValue call; the three getExclude*Clause builders
   * walk it in insertion order.
   */
  private List exclude = new ArrayList();

  /**
   * Source tablespace name to target name; a later pair with the same source replaces the earlier
   * one.
   */
  private HashMap remapTablespace = new HashMap();
  private HashMap remapTable = new HashMap();
  /**
   * Keyed by source partition alone, not by table, and pairs without partitions store a null key
   * mapped to null.
   */
  private HashMap remapTablePartition = new HashMap();
  
  // 현재 날짜를 넣은 로그 파일명
  private static final String logFile
                                = "ExpImp_"
                                      + (new SimpleDateFormat("yy_MM_dd_HHmmss"))
                                            .format(new Date()) + ".log";

  /**
   * Accumulates across loadProperty calls and is read only inside loadParameter.
   */
  private Properties properties = new Properties();

  /**
   * Kept open after loading so close() can release it.
   */
  private FileInputStream fileIn;

  /**
   * Independent of the P_DPL parameter read by isParallelDPL; only setSupportParallelDPL changes
   * it.
   */
  private boolean supportParallelDPL = false;
  
  /**
   * Not part of params, so getValue, setValue and loadParameter never touch it; it stays null
   * until setFlashBackTime is called.
   */
  private String flashbackTime;
  
  /**
   * getValue and setValue scan this array linearly and act on the first entry whose name matches.
   */
  private static final Parameter[] params 
  = 
  new Parameter[] {
      new Parameter(PARAFILE, null), // file name
      new Parameter(USERNAME, ""), new Parameter(PASSWORD, ""),
      new Parameter(IP, DEF_IP), new Parameter(PORT, Integer.toString(DEF_PORT)),
      new Parameter(SID, DEF_SID), new Parameter(FILE, DEF_DAT+UNSAFE_FILE_TAG),
      new Parameter(LOG, logFile), new Parameter(LOGCFG, ""),
      new Parameter(FULL, "N"), new Parameter(USER, ""), new Parameter(TABLE, ""),
      new Parameter(TABLESPACE, ""), new Parameter(INDEX, "Y"),
      new Parameter(GRANT, "Y"), new Parameter(CONSTRAINT, "Y"),
      new Parameter(ROWS, "Y"), new Parameter(DBLINK, "Y"),
      new Parameter(PSM, "Y"), new Parameter(ROLE, "Y"),
      new Parameter(SYNONYM, "Y"), new Parameter(SEQUENCE, "Y"),
      new Parameter(TRIGGER, "Y"), new Parameter(THREAD_CNT, Integer.toString(4)),
      new Parameter(SIZE_RATIO, Integer.toString(1)), 
      new Parameter(SCRIPT, "N"), new Parameter(SERVER_VER, Integer.toString(DEF_SERVER_VER)),
      new Parameter(FROMUSER, ""), new Parameter(TOUSER, ""),  
      new Parameter(OVERWRITE, "N"),   
      new Parameter(FILENAME_ENCODING, "Y"), 
      new Parameter(PACK_TYPE, TAR_PACK_TYPE), 
      new Parameter(DPL, "N"),
      new Parameter(QUERY, ""),
      new Parameter(PIPELINING, "N"),
      new Parameter(VERBOSE, "N"),
      new Parameter(IGNORE, "N"),
      new Parameter(CHARSET, NONE), 
      new Parameter(IO_BUF_SIZE, "16M"),
      new Parameter(BIND_BUF_SIZE, "1M"), 
      new Parameter(PARALLEL_DEGREE, "0"),
      new Parameter(NO_PACK_DIR, DEF_NO_PACK_DIR),
      new Parameter(USE_TBLOADER, "N"),
      new Parameter(TBLOADER_SID, ""),
      new Parameter(TBLOADER_MESSAGE_BY, Integer.toString(DEF_TBLOADER_MESSAGE_BY)),
      new Parameter(TBLOADER_DPL, "Y"),
      new Parameter(USE_GZIP_STREAM, "N"),
      new Parameter(EXP_SERVER_VER, Integer.toString(DEF_SERVER_VER)),      
      new Parameter(NATIONAL_CHARSET, NONE),
      new Parameter(LOGLVL, ""),
      new Parameter(LOGDIR, ""),
      new Parameter(SCRIPT_LOGDIR, ""),
      new Parameter(INDEX_NOLOGGING,"N"),
      new Parameter(INDEX_PARALLEL_CNT,"-1"),
      new Parameter(SKIP_TABLE_DATA,"N"),
      new Parameter(SAVE_CREDENTIAL,""),
      new Parameter(STATISTICS,"N"),
      new Parameter(COMPRESS, "N"),
      new Parameter(STATISTICS, "N"),
      new Parameter(ENCRYPTION,"NONE"),
      new Parameter(ENCRYPTION_PASSWORD,""),
      new Parameter(P_DPL, "N"),
      new Parameter(MAX_FILE_SIZE, "250M"),
      new Parameter(TEMP_DIR, null),      
      new Parameter(PREFETCH_COUNT, "0"),
      new Parameter(GEOM_ASBYTES, "N"),
      new Parameter(CONSISTENT, "N"),
      new Parameter(INLINE_CONSTRAINT, "N"),
      new Parameter(COMMIT, "N")
  };  

  /**
   * Reads the file into properties. A missing file is reported through FileManager.printMessage
   * instead of being thrown, so loadParameter continues and applies only what properties already
   * held; other IOExceptions propagate to the caller.
   */
  private void loadProperty(String filename) throws
      IOException
  {
    try
    {
      fileIn = new FileInputStream(filename);

      properties.load(fileIn);
    }
    catch (FileNotFoundException e)
    {
      FileManager.printMessage(e.getMessage()+ 
          Messages.getString("ParamManager.6")+ filename);
    }

  }

  /**
   * parameter file 을 읽어 아직 값이 지정되지 않은 parameter 에 설정한다.
   * 
   * @param loadFile parameter file 경로
   */
  public void loadParameter(String loadFile) throws
      IOException
  {
    String value;
    String parameterName;

    // Only names present in params are looked up in the file, with exact case; any other keys in
    // the file are ignored.
    loadProperty(loadFile);

    int paramsCnt = params.length;

    for (int i = 0; i < paramsCnt; i++)
    {
      Parameter parameter = params[i];

      parameterName = parameter.getName();

      if ((value = properties.getProperty(parameterName)) != null)
      {
        // Only parameters whose current value is null take the file's value, so a value already
        // set, for example through setValue, is kept and the file only fills the gaps.
        if (parameter.getValue() == null)
        {
          parameter.setValue(value);
        }
      }
    }
  }

  /**
   * Returns the value set for the parameter, falling back to its default when the value is null;
   * the search stops at the first matching name.
   */
  public String getValue(String name)
  {
    int paramsCnt = params.length;

    for (int i = 0; i < paramsCnt; i++)
    {
      Parameter parameter = params[i];

      if (parameter.getName().equals(name))
      {
        String v = parameter.getValue();
        if ( v == null )
        {
          return parameter.getDefaultValue();
        }
        else
        {
          return v;
        }
      }
    }
    // A name not in params yields an empty string rather than null or an exception, so callers see
    // an unknown option as unset.
    return "";
  }

  /**
   * Paramaeter File 로 부터 Table 정보를 추출한다. <br>
   * 1. 대소문자 처리는 기본적으로 대문자, ""가 포함된 문자열은 그대로 <br>
   * 2. 다양한 경우에 대한 처리 <br>
   * a. 기본적인 형태 TABLE=owner.test <br>
   * b. 따옴표가 포함되고 . 이 없는 형태 <br>
   * c. 따옴표가 . 앞에 있는 형태는 schema 없는 테이블명으로 처리 <br>
   * 
   * @return 테이블의 정보를 담은 배열
   * @exception Exception
   */
  public Entity[] getTables(int mode) throws Exception
  {
    // StringTokenizer skips empty tokens, so "A,,B" yields two names and an empty TABLE yields an
    // empty array.
    StringTokenizer tokenizer = new StringTokenizer(getValue("TABLE"), ",");
    String name;
    List list = new ArrayList();

    while (tokenizer.hasMoreTokens())
    {
      boolean isDuplicate = false;
      name = tokenizer.nextToken().trim();

      int doubleQuotIndex = name.indexOf("\"");
      if( -1 == doubleQuotIndex )
      {
        // Without any double quote the whole token, including schema and partition parts, is
        // upper-cased: "scott.emp:p1" becomes "SCOTT.EMP:P1".
        name = name.toUpperCase();
      }

      int index = name.indexOf(".");
      if (-1 == index)
      {
        // case b 대비
        if( -1 == doubleQuotIndex )
        {
          index = -1;
        }
        else if ( doubleQuotIndex >=0 )
        {
          index = -1;
        }
      }
      else if ( index >= 0 && -1 != doubleQuotIndex )
      {
        // case c 대비
        if( doubleQuotIndex <= index && doubleQuotIndex < index )
        {
          // A quote that comes before the first dot makes the whole token a table name with no
          // schema; for example "\"Sch\".T" keeps index -1 and, after quote removal further down,
          // becomes the table Sch.T.
          index = -1;
        }
      }

      String schemaName, tableName;
      if (index < 0 )
      {
        // schema 이름이 없는 경우
        if (mode == 2){
          // In mode 2 an unqualified table is placed in the login user's schema, upper-cased;
          // every other mode leaves the schema empty.
          schemaName = getValue("USERNAME").toUpperCase();
        }
        else {
          schemaName = "";
        }
        tableName = name;                
      }
      else
      {
        schemaName = name.substring(0, index);
        tableName = name.substring(index + 1, name.length());
        // Modes 1 and 3 reject any schema-qualified name, throwing on the first one met, so
        // "SCOTT.EMP" in mode 1 aborts the whole call.
        if (mode == 1)
        {
          throw new Exception(
                Messages.getString("ParamManager.1") + schemaName + "." + tableName + Messages.getString("ParamManager.2")); 
        }
        else if ( mode == 3)
        {
          throw new Exception(
              Messages.getString("ParamManager.3") + schemaName + "." + tableName + Messages.getString("ParamManager.4"));
        }
      }

      // duplication check
      for (int i = 0; i < list.size(); i++)
      {
        Entity entity = (Entity) list.get(i);

        if ((schemaName.equals(entity.getParamSchemaName()))
            && tableName.equals(entity.getParamTableName()))
        {
          // A repeated schema and table pair is dropped silently; the entry listed first is kept.
          isDuplicate = true;

          break;
        }

      }
      if (!isDuplicate)
      {
        // Table과 Partition 정보 확인
        int delimiterPostition = tableName.indexOf(':');
        String partitionName;
        
        if (delimiterPostition >= 0) {
          // A colon as the last character has no partition name after it and is rejected, so
          // "EMP:" throws while "EMP:P1" yields table EMP and partition P1.
          if (delimiterPostition == tableName.length() - 1) {
            // 유효하지 않은 Partition : Table 정보
            throw new Exception(Messages.getString("ParamManager.5"));
          }
          
          // Table과 Partition 분리
          partitionName = tableName.substring(delimiterPostition + 1);
          tableName = tableName.substring(0, delimiterPostition);
        }
        else {
          // Partition 없음
          partitionName = "";
        }
        
        // Quotes are removed only after the partition split, so a quoted table keeps its case:
        // "\"Emp\"" becomes Emp.
        tableName = tableName.replaceAll("\"", "");
        // The schema is upper-cased here even when the token was quoted, whereas the table keeps
        // its quoted case.
        schemaName = schemaName.toUpperCase();  // 사용자명만 대문자 변경
        Entity newTable = new Entity(schemaName, tableName);
        newTable.setPartitionName(partitionName);

        list.add(newTable);
      }
    }
    // Entities come back in the order they were first written in TABLE.
    return (Entity[]) list.toArray(new Entity[0]);
  }

  /**
   * Parameter File로 부터 User를 추출한다.
   * 
   * @return 사용자 정보를 담은 배열
   */
  public Entity[] getUsers()
  {
    StringTokenizer tokenizer = new StringTokenizer(getValue("USER"), ",");
    String userName;
    List list = new ArrayList();

    while (tokenizer.hasMoreTokens())
    {
      userName = tokenizer.nextToken().trim();
 
      // 사용자명이 대소문자를 구별해야 되는 경우 따옴표를 사용
      if (userName.startsWith("\"")) {
        // Only a leading quote preserves case, and then every quote of that kind is removed:
        // "\"Scott\"" gives Scott, while scott gives SCOTT.
        userName = userName.replaceAll("\"", "");
      }
      else if (userName.startsWith("\'")) {
        userName = userName.replaceAll("\'", "");        
      }
      else {
        userName = userName.toUpperCase();
      }
      
      boolean isDuplicate = false;

      for (int i = 0; i < list.size(); i++)
      {
        Entity entity = (Entity) list.get(i);

        if (userName.equals(entity.getParamSchemaName()))
        {
          isDuplicate = true;

          break;
        }

      }

      // Duplicates are skipped without error, and the first occurrence keeps its position.
      if (isDuplicate)
      {
        continue;
      }

      list.add(new Entity(userName, null));
    }

    return (Entity[]) list.toArray(new Entity[0]);
  }

  /**
   * Parameter File로 부터 FROMUSER를 추출한다.
   * 
   * @return 사용자 정보를 담은 배열
   * @exception Exception 중복된 사용자가 있는 경우
   */
  public Entity[] getFromUsers() throws Exception
  {
    // Parses names the same way as getUsers, but a repeated name throws instead of being skipped.
    StringTokenizer tokenizer = new StringTokenizer(getValue("FROMUSER"), ",");
    String userName;
    List list = new ArrayList();

    while (tokenizer.hasMoreTokens())
    {
      userName = tokenizer.nextToken().trim();

      if (userName.startsWith("\"")) {
        userName = userName.replaceAll("\"", "");
      }
      else if (userName.startsWith("\'")) {
        userName = userName.replaceAll("\'", "");        
      }
      else {
        userName = userName.toUpperCase();
      }

      boolean isDuplicate = false;

      for (int i = 0; i < list.size(); i++)
      {
        Entity entity = (Entity) list.get(i);

        if (userName.equals(entity.getParamSchemaName()))
        {
          isDuplicate = true;
          
          // Any second occurrence of the same normalized name fails the call, so "a,A" throws
          // because both become "A".
          throw new Exception(Messages.getString("ParamManager.fromusertouser.check.duplication"));
        }

      }

      if (isDuplicate)
      {
        continue;
      }

      list.add(new Entity(userName, null));
    }

    return (Entity[]) list.toArray(new Entity[0]);
  }

  /**
   * Parameter File로 부터 TOUSER를 추출한다.
   * 
   * @return 사용자 정보를 담은 배열
   */
  public Entity[] getToUsers()
  {
    StringTokenizer tokenizer = new StringTokenizer(getValue("TOUSER"), ",");
    String userName;
    List list = new ArrayList();
    
    while (tokenizer.hasMoreTokens())
    {
      userName = tokenizer.nextToken().trim();

      if (userName.startsWith("\"")) {
        userName = userName.replaceAll("\"", "");
      }
      else if (userName.startsWith("\'")) {
        userName = userName.replaceAll("\'", "");        
      }
      else {
        userName = userName.toUpperCase();
      }
      
      // No duplicate check here: repeated names stay, and the array keeps the written order.
      list.add(new Entity(userName, null));
    }

    return (Entity[]) list.toArray(new Entity[0]);
  }

  /**
   * parameter 파일을 close 한다.
   */
  public void close()
  {
    try
    {
      // Does nothing when loadProperty never opened a file; an IOException from closing is logged,
      // not thrown.
      if (fileIn != null)
      {
        fileIn.close();
      }
    }
    catch (IOException e)
    {
      MLogger.ERROR(e);
    }
  }

  public String getUserName()
  {
    return getValue("USERNAME");
  }

  public String getPassWord()
  {
    return getValue("PASSWORD");
  }

  public String getIp()
  {
    return getValue("IP");
  }

  public String getPort()
  {
    return getValue("PORT");
  }

  public String getSid()
  {
    return getValue("SID");
  }

  public String getFile()
  {
    return getValue("FILE");
  }

  public String getFileOriginal()
  {
    // replace removes every occurrence of the tag, so a stored "out.dat.UNSAFE" comes back as
    // "out.dat".
    return getValue("FILE").replace(UNSAFE_FILE_TAG, "");
  }

  public String getFlashBackTime()
  {
    return flashbackTime;
  }
  
  public void setFlashBackTime(String timestamp)
  {
    flashbackTime = timestamp;
  }
  
  public String getDirName() throws
      IOException
  {
    // 묶지 않는 경우 지정된 디렉토리 사용
    if (getNoPackDir() != null && getNoPackDir().trim().length() > 0)
    {
      // A non-blank NO_PACK_DIR is returned as written, without adding DIR_NAME or making it
      // absolute.
      return getNoPackDir();
    }

    String path = null;
    
    String s = getValue("TEMP_DIR"); // 임시 디렉토리 지정
    File dir = null;

    if (s == null)
    {

      // Without TEMP_DIR the work directory sits next to the output file: FILE=/data/out.dat gives
      // /data/.expimp_ followed by the millisecond value fixed when the class loaded.
      File parentFile = (new File(getFileOriginal())).getParentFile();
      if (parentFile != null)
      {
        // .expimp_로 시작하는 directory 생성
        dir = new File(parentFile, DIR_NAME);
        // DIR_NAME is computed once at class load, so every call in one JVM resolves to the same
        // directory name.
        path = dir.getAbsolutePath();
      }
      else
      {
        // 현재 디렉토리에서는 생성한다.
        path = (new File(".")).getCanonicalPath();
        if (path.endsWith(File.separator))
        {
          // c:\test\ 인 경우에 /를 붙이지 않는다.
          path = path + DIR_NAME;
        }
        else
        {
          path = path + File.separator + DIR_NAME;
        }
      }      
    }
    else {
      // With TEMP_DIR set, the work directory is DIR_NAME inside it, for example TEMP_DIR=/tmp
      // gives /tmp/.expimp_ followed by the millisecond value.
      dir = new File((new File(s)), DIR_NAME);
      path = dir.getAbsolutePath();
    }

    if( MLogger.isDebugEnabled() )
    {
      MLogger.DEBUG("path : " + path);
    }

    return path;
  }

  public boolean isUseInlineConstraint()
  {
    // Y인 경우 constraint가 inline table에 포함되어 생성.
    return "Y".equalsIgnoreCase(getValue("INLINE_CONSTRAINT"));
  }
  
  public String getLog()
  {
    return getValue("LOG");
  }
  
  public String getLogConfig()
  {
      return getValue("LOGCFG");
  }
  
  public boolean isCommit()
  {
    String value = getValue("COMMIT");

    if (value != null)
    {
      // As with the other Y/N flags, only "Y" in either case, after trimming blanks, counts as
      // true; "YES", "1" or an empty value give false.
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }
  
  public boolean isFull()
  {
    String value = getValue("FULL");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public String getUser()
  {
    return getValue("USER");
  }

  public String getFromUser()
  {
    return getValue("FROMUSER");
  }

  public String getToUser()
  {
    return getValue("TOUSER");
  }

  public String getTable()
  {
    return getValue("TABLE");
  }

  public String getTablespace()
  {
    return getValue("TABLESPACE");
  }

  public boolean isIndex()
  {
    String value = getValue("INDEX");

    if (value != null)
    {
      // INDEX defaults to "Y" in params, so this stays true unless the option is set to something
      // other than Y.
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isGrant()
  {
    String value = getValue("GRANT");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isDbLink()
  {
    String value = getValue("DBLINK");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isPsm()
  {
    String value = getValue("PSM");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isRole()
  {
    String value = getValue("ROLE");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isSynonym()
  {
    String value = getValue("SYNONYM");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isSequence()
  {
    String value = getValue("SEQUENCE");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isTrigger()
  {
    String value = getValue("TRIGGER");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }
  
  public boolean isDPL()
  {
    String value = getValue("DPL");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }  

  public boolean isConsistent()
  {
    String value = getValue("CONSISTENT");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }
  
  public boolean isConstraint()
  {
    String value = getValue("CONSTRAINT");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isOverWrite()
  {
    String value = getValue("OVERWRITE");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isFileNameEncoding()
  {
    String value = getValue("FILENAME_ENCODING");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isRows()
  {
    String value = getValue("ROWS");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public int getThreadCnt()
  {
    int threadCnt = 4;
    try
    {
      String value = getValue("THREAD_CNT");
      if (value != null)
      {
        // A value that is not a number throws NumberFormatException here, and the catch below
        // leaves the starting value of 4, which also skips the clamp.
        threadCnt = Integer.parseInt(value.trim());
      }
      // Clamps to the range 1 to 9: "0" gives 1 and "12" gives 9.
      if( threadCnt < 1 )
      {
        threadCnt = 1;
      }
      else if( threadCnt > 9 )
      {
        threadCnt = 9;
      }
    }
    catch (NumberFormatException e)
    {
    }
    return threadCnt;
  }

  public int getSizeRatio()
  {
    int sizeRatio = 1;
    try
    {
      String value = getValue("SIZE_RATIO");
      if (value != null)
      {
        // No range check is applied here, so zero or negative ratios pass through; a non-numeric
        // value leaves 1.
        sizeRatio = Integer.parseInt(value.trim());
      }
    }
    catch (NumberFormatException e)
    {
    }
    return sizeRatio;
  }

  public boolean isScript()
  {
    String value = getValue("SCRIPT");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public int getServerVer()
  {
    int serverVer = DEF_SERVER_VER;
    try
    {
      String value = getValue("SERVER_VER");

      if (value != null)
      {
        serverVer = Integer.parseInt(value.trim());
      }
    }
    catch (NumberFormatException e)
    {
      // A non-numeric SERVER_VER is logged, and DEF_SERVER_VER, which is 8, is returned.
      MLogger.ERROR(e);
    }
    return serverVer;
  }

  public void setServerVer(String version) throws Exception
  {
    // Stores the string without checking it; getServerVer copes with a non-numeric value by
    // falling back to the default.
    setValue("SERVER_VER", version);
  }


  public String getPackType()
  {
    return getValue("PACK_TYPE");
  }
  
  public String getQuery()
  {
    return getValue("QUERY");
  }

  public boolean isImportPipelining() {
    String value = getValue("PIPELINING");
    if (value != null) {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }
   
  public boolean isVerbose() {
    String value = getValue("VERBOSE");
    if (value != null) {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public boolean isIgnore() {
    String value = getValue("IGNORE");
    if (value != null) {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }
   
  /**
   * parameter로 부터 Character set를 얻는다.
   * 
   * @return character set
   */
  public String getCharacterSet()
  {
    // Returned as written, with no trimming or case change, which is what isVaildCharSet then
    // compares.
    String value = getValue("CHARACTER_SET");

    if(value != null) {
      return value;  
    }
    
     return "";
  }

  /**
   * io 버퍼사이즈를 가져온다. MIN_MAPPED_BYTE_BUFFER 이하이면 MIN_MAPPED_BYTE_BUFFER를 사용한다.
   */
  public long getBuffSize()
  {
    // Values at or below MIN_MAPPED_BYTE_BUFFER become the minimum; an unknown unit such as "512K"
    // parses to 0 and so also gives the minimum.
    long value = getLongValue(getValue("IO_BUF_SIZE"));

    if(value > MIN_MAPPED_BYTE_BUFFER) {
      return value;    
    }
    else {
      return MIN_MAPPED_BYTE_BUFFER;
    }
  }

  /**
   * 마지막 문자(M, G, T)를 찾아서 단위를 곱해 반환한다.
   */
  private long getLongValue(String longStr)
  {
    // Multiplies the number before a trailing M, G or T by the matching Constant unit, so "16M"
    // gives 16 * Constant.MEGA; all-digit input is parsed whole, and any other final character
    // yields 0.
    long result = 0;
    // An empty option gives 0, and callers such as getBuffSize and getMaxFileSize then apply their
    // own minimum or rejection.
    if(longStr.length() == 0) {
      return result;
    }
    char[] temp = longStr.toCharArray();
    StringBuffer nums = new StringBuffer();
    nums.append(longStr.substring(0, longStr.length() - 1));

    if(temp[temp.length - 1] == 'M' || temp[temp.length - 1] == 'm') {
      // Long.parseLong throws NumberFormatException when the part before the unit is not a plain
      // number, and that exception reaches the caller.
      result = Long.parseLong(nums.toString()) * Constant.MEGA;
    }
    else if(temp[temp.length - 1] == 'G' || temp[temp.length - 1] == 'g') {
      result = Long.parseLong(nums.toString()) * Constant.GIGA;
    }
    else if( temp[temp.length - 1] == 'T' || temp[temp.length - 1] == 't') {
      result = Long.parseLong(nums.toString()) * Constant.TERA;
    }
    else if (temp[temp.length - 1] >= '0' && temp[temp.length - 1] <= '9') {
      result = Long.parseLong(longStr);
    }

    return result;
  }
  
  /**
   * buff size가 유효 숫자 값인지 return
   */
  public boolean isVaildBuffSize()
  {
    // Checks syntax only, through isValidNumber, and says nothing about range.
    String temp = getValue("IO_BUF_SIZE");

    return isValidNumber(temp.toCharArray());
  }
  
  public int getMaxBindSize()
  {
    // Requests above one MEGA get EXTRA_SIZE added, for example "2M" gives 2 * Constant.MEGA +
    // EXTRA_SIZE; "1M" or less gives DEF_MAX_BIND_SIZE; 16 MEGA or more is capped at
    // LIMIT_BIND_SIZE.
    int value = getIntValue(getValue("BIND_BUF_SIZE"));

    if(value > DEF_MAX_BIND_SIZE - EXTRA_SIZE){  // 설정값이 기본값 이하이면 기본 DEF_MAX_BIND_SIZE값으로 설정. 
        // 16M (LIMIT_BIND_SIZE)이상이면 16M로 한다.
        if(value >= LIMIT_BIND_SIZE)
        {
            return LIMIT_BIND_SIZE;
        }
        else
        {
            return value + EXTRA_SIZE;
        }
    }else { 
        return DEF_MAX_BIND_SIZE;
    }
  }

  /**
   * Same parsing rules as getLongValue, but done in int arithmetic with Integer.parseInt.
   */
  private int getIntValue(String intStr)
  {
    int result = 0;
    if(intStr.length() == 0) {
      return result;
    }
    char[] temp = intStr.toCharArray();
    StringBuffer nums = new StringBuffer();
    nums.append(intStr.substring(0, intStr.length() - 1));
    
    if(temp[temp.length - 1] == 'M' || temp[temp.length - 1] == 'm') {
      result = Integer.parseInt(nums.toString()) * Constant.MEGA;
    }
    else if(temp[temp.length - 1] == 'G' || temp[temp.length - 1] == 'g') {
      result = Integer.parseInt(nums.toString()) * Constant.GIGA;
    }
    else if( temp[temp.length - 1] == 'T' || temp[temp.length - 1] == 't') {
      result = Integer.parseInt(nums.toString()) * Constant.TERA;
    }
    else if(temp[temp.length - 1] >= '0' && temp[temp.length - 1] <= '9') {
      result = Integer.parseInt(intStr);
    }

    return result;
  }

  public String getNationalCharacterSet()
  {
    String value = getValue("NATIONAL_CHARSET");

    // An empty value is returned as "", which NCHARSET_LIST accepts through NONE.
    if(value.length() != 0) {
      return value;  
    }
    
     return "";
  }
  
  public boolean isVaildBindBuffSize()
  {
    String temp = getValue("BIND_BUF_SIZE");

    return isValidNumber(temp.toCharArray());
  }

  public boolean isOverLimitBindBuffSize()
  {
    boolean result = false;
    int value = getIntValue(getValue("BIND_BUF_SIZE"));

    // True at exactly 16 MEGA as well, which matches the point at which getMaxBindSize starts
    // capping.
    if(value >= LIMIT_BIND_SIZE) {
      result = true;  
    }
    
    return result;
  }  
  
  public boolean isVaildCharSet()
  {      
    boolean isVaild = false;
    
    String charSet = getCharacterSet();
    
    for (int i = 0; i < CHARSET_LIST.length; i++)
    {
      // Exact, case-sensitive match: "UTF8" passes while "utf8" or "UTF-8" fail.
      if(charSet.equals(CHARSET_LIST[i]))
      {
        isVaild = true;
        break;
      }
    }    
    
    return isVaild;
  }
  
  public boolean isVaildNationalCharSet()
  {      
    boolean isVaild = false;
    
    String nationalcharSet = getNationalCharacterSet();
    
    for (int i = 0; i < NCHARSET_LIST.length; i++)
    {
      // Java-style names are expected here, so "UTF-8" passes while "UTF8" fails.
      if(nationalcharSet.equals(NCHARSET_LIST[i])){
        isVaild = true;
        break;
      }
    }  
    
    return isVaild;
  }
  
  /**
   * parallel degree 값을 받아서 리턴한다.
   * 
   * @return hint문.
   */
  public String getParallelDegree()
  {
    String result = "";
    String temp = getValue("PARALLEL_DEGREE");

    // Blank and "0" both mean no hint; for example "4" produces "+parallel(4)".
    if(temp != null && !temp.equals("") && !temp.equals("0")){
      // A value that fails isValidNumber is dropped silently, and the method returns an empty
      // hint.
      if (isValidNumber(temp.toCharArray())) {
        result = "+parallel(" + temp + ")";  
      }
    }
        
    return result;
  }

  /**
   * 옵션 값이 유효한 숫자인지를 검증한다. 마지막 문자는 M, G, T 단위를 허용한다.
   */
  private boolean isValidNumber(char[] nums)
  {
    // Every character but the last must be a digit, and the last may be a digit or M, G or T in
    // either case: "16M" and "250" pass, while "1.5G", "16K" and the empty string fail.
    boolean isValid = true;

    if (nums.length == 0)
    {
      return false;
    }

    for (int i = 0; i < nums.length - 1; i++)
    {
      if (!(nums[i] >= '0' && nums[i] <= '9'))
      {
        isValid = false;
        break;
      }
    }

    if (!(nums[nums.length - 1] >= '0' && nums[nums.length - 1] <= '9')
        && !(nums[nums.length - 1] == 'M' || nums[nums.length - 1] == 'm')
        && !(nums[nums.length - 1] == 'G' || nums[nums.length - 1] == 'g')
        && !(nums[nums.length - 1] == 'T' || nums[nums.length - 1] == 't'))
    {
      isValid = false;
    }
    return isValid;
  }

  public String getNoPackDir()
  {
    String value = getValue("NO_PACK_DIR");

    if(value != null) {
      return value;  
    }
    
    return "";
  }

  public boolean isNoPack()
  {

    // A NO_PACK_DIR made only of blanks counts as unset.
    if (getNoPackDir() != null && getNoPackDir().trim().length() > 0)
    {
      return true;
    }

    return false;
  }

  public boolean isCompress()
  {
    String value = getValue("COMPRESS");

    // With NO_PACK_DIR there is no archive to pack the table files into.
    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim()) && !isNoPack();
    }
    return false;
  }
  
  public boolean isUseTbLoader()
  {
    String value = getValue("USE_TBLOADER");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }
  
  public String getTbloaderSid()
  {
    String value = getValue("TBLOADER_SID");

    if(value != null) {
      return value;  
    }
    
     return "";
  }
  
  public int getTbloaderMessageBy(){
      int rv = DEF_TBLOADER_MESSAGE_BY;
      try
      {
        String value = getValue("TBLOADER_MESSAGE_BY");
        if (value != null){
            // A non-numeric value leaves DEF_TBLOADER_MESSAGE_BY, which is 5000; no range check is
            // applied.
            rv = Integer.parseInt(value.trim());
        }
      } catch (NumberFormatException e) {      
      }      
      return rv;
  }
  
  public boolean isTbloaderDpl()
  {
    String value = getValue("TBLOADER_DPL");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  public List getFilesInDir() throws IOException
  {
    if (files == null)
    {
      // The directory is resolved once, through getDirName, and the resulting list is reused on
      // every later call.
      files = FileManager.getFiles(getDirName());
    }

    return files;
  }
  
  public boolean isGzipPack()
  {
    // The constant's value, "USE_GZIP", is the name looked up here.
    String value = getValue(USE_GZIP_STREAM);

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }  

  /**
   * get export server version
   * @return version
   */
  public int getExportServerVer()
  {
    int serverVer = DEF_SERVER_VER;
    try
    {
      // Reads EXP_SERVER_VER, kept separate from SERVER_VER; unlike getServerVer, a parse failure
      // here falls back to 8 without logging.
      String value = getValue(EXP_SERVER_VER);
      if (value != null)
      {
        serverVer = Integer.parseInt(value.trim());
      }
    }
    catch (NumberFormatException e)
    {
      // ignore this exception
    }
    return serverVer;
  }
  
  public void setValue(String key, String value) throws Exception
  {
    Parameter parameter;
    int paramCnt = params.length;
    int i;
    
    for (i = 0; i < paramCnt; i++)
    {
      parameter = params[i];
      
      if (parameter.getName().equals(key))
      {
        // UnSafe Tag
        if( key.equals(FILE) )
        {
          // FILE values are stored with the tag: setValue(FILE, "a.dat") stores "a.dat.UNSAFE".
          parameter.setValue(value+UNSAFE_FILE_TAG);
        }
        else
        {
          parameter.setValue(value);
        }
        break;
      }
    }
    
    // The loop only runs to the end when no name matched, so reaching paramCnt means the key is
    // unknown.
    if ( i == paramCnt )
    {
      throw new Exception (Messages.getString("ParamManager.7") + key); 
    }
  }
  
  public void setExcludeValue(String key, String value) throws Exception
  {
    // Each "/"-separated item must be RULE:clause, for example "SCHEMA:<clause>/TABLE:<clause>";
    // all items of one call describe a single FilterParameter.
    StringTokenizer st = new StringTokenizer(value,"/");
    String val = null;
    FilterParameter p = new FilterParameter();
    
    while ( st.hasMoreTokens() )
    {
      val = st.nextToken();
      int idx = val.indexOf(":");
      if ( idx < 0 )
      {
        // An item without a colon throws, and nothing from this call is added to exclude.
        throw new IllegalArgumentException(Messages.getString("ParamManager.7") + val);
      }
      String ruleType = val.substring(0,idx);
      String clause = val.substring(idx+1);
      if (ruleType.equalsIgnoreCase("SCHEMA"))
      {
        p.setUser(clause);
        p.setType( FilterParameter.SCHEMA_TYPE );
      }
      else if ( ruleType.equalsIgnoreCase("TABLE") )
      {
        p.setTable(clause);
        // Order matters: SCHEMA then TABLE yields SCHEMA_TABLE_TYPE, whereas TABLE then SCHEMA
        // ends as SCHEMA_TYPE because the SCHEMA rule sets the type last. Rule names other than
        // SCHEMA and TABLE are ignored.
        if ( p.getType() == FilterParameter.SCHEMA_TYPE )
        {
          p.setType( FilterParameter.SCHEMA_TABLE_TYPE );
        }
        else
        {
          p.setType( FilterParameter.TABLE_TYPE );
        }
      }
    }
    
    // Each call appends a new entry, so several EXCLUDE options build up in order.
    exclude.add(p);

  }
  
  
  /**
   * Exclude값으로부터 schema 제외 조건을 만들어 낸다.
   *
   * @param columnName 조건에 사용할 schema 컬럼명
   * @return 조건절
   */
  public String getExcludeSchemaClause(String columnName)
  {
    // Each SCHEMA_TYPE entry adds " and <column> <negated clause>", so the result begins with "
    // and " and is empty when no such entry exists; it is meant to be appended to an existing
    // condition.
    StringBuffer retClause = new StringBuffer();
    StringBuffer itemClause = new StringBuffer();
    Iterator iter = exclude.iterator();
    FilterParameter param = null;
    boolean isFirst = true;
    while (iter.hasNext())
    {
      itemClause.setLength (0);
      param = (FilterParameter)iter.next();
      if ( param.getType() == FilterParameter.SCHEMA_TYPE )
      {
        if ( !isFirst )
        {
          retClause.append(" ");
          isFirst = false;
        }
        itemClause.append(" and ").append(columnName).append(" ");
        String clause = param.getUser().getClause();
        // The clause is negated by its leading keyword: "IN (...)" becomes "NOT IN (...)", "LIKE
        // ..." becomes "NOT LIKE ...", and otherwise the first "=" becomes "!= ". For example a
        // clause "IN ('A')" with column OWNER gives " and OWNER NOT IN ('A')".
        if ( clause.startsWith("IN") )
        {
          itemClause.append( clause.replaceFirst("IN","NOT IN") );
        }
        else if ( clause.startsWith("LIKE") )
        {
          itemClause.append( clause.replaceFirst("LIKE","NOT LIKE") );
        }
        else // = 
        {
          itemClause.append( clause.replaceFirst("=","!= ") );
        }
        retClause.append(itemClause);
      }      
    }
    return retClause.toString();  
  }
  
  /**
   * Same construction as getExcludeSchemaClause, but only for TABLE_TYPE entries; entries that
   * combine schema and table are handled by getExcludeTableWithSchemaClause.
   */
  public String getExcludeTableClause(String columnName)
  {
    StringBuffer retClause = new StringBuffer();
    StringBuffer itemClause = new StringBuffer();
    Iterator iter = exclude.iterator();
    FilterParameter param = null;
    boolean isFirst = true;
    
    while (iter.hasNext())
    {
      itemClause.setLength (0);
      param = (FilterParameter)iter.next();
      if ( param.getType() == FilterParameter.TABLE_TYPE )
      {
        if ( !isFirst )
        {
          retClause.append(" ");
          isFirst = false;
        }
        itemClause.append(" and ").append(columnName).append(" ");
        String clause = param.getTable().getClause();
        if ( clause.startsWith("IN") )
        {
          itemClause.append( clause.replaceFirst("IN","NOT IN") );
        }
        else if ( clause.startsWith("LIKE") )
        {
          itemClause.append( clause.replaceFirst("LIKE","NOT LIKE") );
        }
        else // = 
        {
          itemClause.append( clause.replaceFirst("=","!= ") );
        }
        retClause.append(itemClause);
      }
    }
    return retClause.toString();
  }
  
  public String getExcludeTableWithSchemaClause(String ownerColumnName, String tableColumnName)
  {
    StringBuffer retClause = new StringBuffer();
    StringBuffer itemClause = new StringBuffer();
    Iterator iter = exclude.iterator();
    // With no exclude entries at all the result is "", but entries of other types still add one
    // blank each below, so the result can consist only of spaces.
    if ( !iter.hasNext() )
    {
      return "";
    }
    boolean isFirst = true;
    
    while (iter.hasNext())
    {
      FilterParameter param = (FilterParameter)iter.next();
      itemClause.setLength(0);
      if ( param.getType() == FilterParameter.SCHEMA_TABLE_TYPE )
      {
        if ( isFirst )
        {
          // The first matching entry opens a group that is closed after the loop; later entries
          // are joined with " and ".
          retClause.append("and ( ");
          isFirst = !isFirst;
        }
        else
        {
          itemClause.append(" and ");
        }
        // Keeps rows outside the schema, or inside it but not in the table list. For user clause
        // "= 'A'", table clause "IN ('T1')" and columns OWNER and TNAME, the result is "and ( (
        // OWNER !=  'A' or (OWNER = 'A' and TNAME NOT IN ('T1'))) )".
        itemClause.append("( ");
        itemClause.append(ownerColumnName).append(" ");
        // add SCHEMA clause 
        String clause = param.getUser().getClause();
        if ( clause.startsWith("IN") )
        {
          itemClause.append( clause.replaceFirst("IN","NOT IN") );
        }
        else if ( clause.startsWith("LIKE") )
        {
          itemClause.append( clause.replaceFirst("LIKE","NOT LIKE") );
        }
        else // = 
        {
          itemClause.append( clause.replaceFirst("=","!= ") );
        }        
        itemClause.append(" or (");
        itemClause.append(ownerColumnName).append(" ");
        // add SCHEMA specific table list 
        itemClause.append(param.getUser().getClause());
        // add TABLE exclude list 
        clause = param.getTable().getClause();
        itemClause.append(" and ").append(tableColumnName).append(" ");
        if ( clause.startsWith("IN") )
        {
          itemClause.append( clause.replaceFirst("IN","NOT IN") );
        }
        else if ( clause.startsWith("LIKE") )
        {
          itemClause.append( clause.replaceFirst("LIKE","NOT LIKE") );
        }
        else // = 
        {
          itemClause.append( clause.replaceFirst("=","!= ") );
        }
        retClause.append(itemClause);
        retClause.append("))");
      }
      retClause.append(" ");
    }
    if ( !isFirst )
    {
      // Closes the "and ( " group opened by the first matching entry.
      retClause.append(")");
    }
    
    return retClause.toString();
  }
  
  public void setRemapTablespace(String key, String value) throws Exception
  {
    // Each comma-separated item must be SRC:TARGET; an item without a colon throws, and pairs
    // parsed before it stay in the map.
    StringTokenizer st = new StringTokenizer(value,",");
    String val = null;
    while ( st.hasMoreTokens() )
    {
      val = st.nextToken();
      int idx = val.indexOf(":");
      if ( idx < 0)
      {
        throw new IllegalArgumentException("invalid REMAP_TABLESPACE arg : " + val);
      }
      String src = val.substring(0,idx);
      String target = val.substring(idx+1);
      
      // A fully quoted source keeps its case with the quotes removed; otherwise it is upper-cased.
      // The target is stored exactly as written.
      if( src.startsWith("\"") && src.endsWith("\"") )
      {
        src = src.replaceAll("\"","");
      }
      else
      {
        src = src.toUpperCase();
      }
      
      remapTablespace.put(src,target);
    }    
  }
  
  public Map getRemapTablespace()
  {
    return remapTablespace;
  }
  
  /**
   * @param key    Parameter Key
   * @param value  Parameter Value
   */
  public void setRemapTable(String key, String value) throws Exception
  {
    // Items are SRC[.PART]:TARGET[.PART]. For example "emp.p1:emp2.p2" maps EMP to EMP2 in
    // remapTable and P1 to P2 in remapTablePartition.
    StringTokenizer st = new StringTokenizer(value,",");
    String val = null, src = null, target = null, srcPartition = null, targetPartition = null;
    
    while ( st.hasMoreTokens() )
    {
      // 1. remap_table 옵션 Parsing
      val = st.nextToken();
      srcPartition = null;
      targetPartition = null;
      
      int idx = val.indexOf(":");
      if ( idx < 0)
      {
        throw new IllegalArgumentException("invalid REMAP_TABLE arg : " + val);
      }
      
      src = val.substring(0,idx);
      target = val.substring(idx+1);
      
      // 2. ':' 이전 이후 값 변환
      idx = src.indexOf(".");
      // A dot at position 0 is not treated as a partition separator, so only a table name before
      // the dot splits off a partition; partition names are always upper-cased.
      if( idx > 0 ) {
        srcPartition = src.substring(idx+1).toUpperCase();
        src = src.substring(0, idx);
      }
      
      if( src.startsWith("\"") && src.endsWith("\"") )
      {
        src = src.replaceAll("\"","");
      }
      else
      {
        src = src.toUpperCase();
      }
      
      idx = target.indexOf(".");
      if( idx > 0 ) {
        targetPartition = target.substring(idx+1).toUpperCase();
        target = target.substring(0, idx);
      }
      
      // Unlike setRemapTablespace, the target is normalized the same way as the source: quotes
      // removed, otherwise upper-cased.
      if( target.startsWith("\"") && target.endsWith("\"") )
      {        
        target = target.replaceAll("\"","");
      }
      else
      {
        target = target.toUpperCase();
      }
      
      // Either both sides name a partition or neither does; "emp.p1:emp2" throws.
      if ( (srcPartition == null && targetPartition != null) || 
          (srcPartition != null && targetPartition == null)) {
        throw new IllegalArgumentException("invalid REMAP_TABLE arg : " + val);
      }
      
      // Without partitions this stores null mapped to null, which HashMap accepts.
      remapTablePartition.put(srcPartition,targetPartition);
      
      remapTable.put(src,target);
    }    
  }
  
  public Map getRemapTable()
  {
    return remapTable;
  }
  
  public Map getRemapTablePartition()
  {
    return remapTablePartition;
  }
  
  public void isValidServerVer()
  {
  }  

  public int getLogLvl()
  {
    // Levels map to 1 FATAL, 2 ERROR, 3 WARN, 4 INFO, 5 DEBUG, 6 TRACE and 7 ALL, ignoring case;
    // an empty or unrecognized value gives 4, the same as INFO.
    String value = getValue("LOGLVL");

    if ( "INFO".equalsIgnoreCase(value) ) {
      return 4;
    }
    else if ( "DEBUG".equalsIgnoreCase(value) ) {
      return 5;
    }
    else if ( "ERROR".equalsIgnoreCase(value) ) {
      return 2;
    }
    else if ( "FATAL".equalsIgnoreCase(value) ) {
      return 1;
    }
    else if ( "WARN".equalsIgnoreCase(value) ) {
      return 3;
    }
    else if ( "TRACE".equalsIgnoreCase(value) ) {
      return 6;
    }
    else if ( "ALL".equalsIgnoreCase(value)  ) {
      return 7;
    }

    return 4;

  }

  public File getLogDir()
  {
    File file = new File(getValue("LOGDIR"));

    // Anything that is not an existing directory, including an empty LOGDIR, falls back to the
    // current directory.
    if ( !file.isDirectory() ) {
      return new File("./");
    }

    return file;
  }

  public String getScriptLogDir()
  {
    File file = new File(getValue("SCRIPT_LOGDIR"));
    
    if ( !file.isDirectory() ) {
      // The result always ends with the platform separator, so callers can append a file name
      // directly; an invalid SCRIPT_LOGDIR gives "." plus the separator.
      return new StringBuffer().append(".").append(File.separator).toString();
    }
    return new StringBuffer().append( file.getPath() ).append(File.separator).toString();
  }
  
  public String getSaveCredential() {
    return getValue(SAVE_CREDENTIAL);
  }
  
  public boolean isParallelDPL()
  {
    String value = getValue("P_DPL");

    if (value != null)
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }  
  
  
  /**
   * GEOMETRY 타입을 byte 스트림으로 export 할지 여부
   */
  public boolean isGeometryAsBytes()
  {
    String value = getValue("GEOM_ASBYTES");
    if( value != null )
    {
      return "Y".equalsIgnoreCase(value.trim());
    }
    return false;
  }

  /**
   * Exp 대상 파일 최대 크기
   * @throws Exception 0 이하인 경우
   */
  public long getMaxFileSize() throws Exception
  {
    // The default "250M" gives 250 * Constant.MEGA. A value of zero, or one whose unit parses to 0
    // such as "250K", throws.
    long maxFileSize = getLongValue(getValue("MAX_FILE_SIZE"));
    if(maxFileSize <= 0) {
        MLogger.DEBUG("MaxFileSize must be greater than 0.");
        throw new Exception("MaxFileSize must be greater than 0.");
    }
    return maxFileSize;
  } 
  
  public boolean isSupportParallelDPL()
  {
    return supportParallelDPL;
  }
  
  public void setSupportParallelDPL(boolean supportParallelDPL)
  {
    this.supportParallelDPL = supportParallelDPL;
  }
  
  /**
   * 설정한 prefetch 값을 리턴. (0 <= x <= 64, 범위를 벗어나면 0) 기본값 0. 
   */
  public int getPrefetchCount() throws Exception{
      int prefetchCount = getIntValue(getValue("PREFETCH_COUNT"));

      // Out-of-range values fall back to 0 rather than being clamped, so "65" and "1M" both give
      // 0.
      if(prefetchCount < 0 || prefetchCount > 64){
          prefetchCount = 0;
      }    
      
      return prefetchCount;
  }

  /**
   * @return STATISTICS 사용여부
   */
  public boolean isStatistics()
  {
    String value = getValue(STATISTICS);
    
    if( value != null )
    {
      // Y, ALWAYS, SAFE and RECALCULATE all turn statistics on, ignoring case; any other value,
      // including N, turns them off.
      if( "Y".equalsIgnoreCase(value.trim()) || "ALWAYS".equalsIgnoreCase(value.trim())) {
        return true;
      }
      if("SAFE".equalsIgnoreCase(value.trim()) || "RECALCULATE".equalsIgnoreCase(value.trim())) {
        MLogger.DEBUG("SAFE and RECALCULATE options are not fully supported.");
        return true;
      }
    }
    return false;
  }
  
  /**
   * 내보낸 파일의 암호화 모드
   * @return 암호화 모드, 알 수 없는 값이면 -1
   */
  public int getEncryption() {    
    int mode = -1;
    String value = getValue(ENCRYPTION);
    
    // The comparison ignores case but does not trim, so a value with surrounding blanks yields -1.
    if("NONE".equalsIgnoreCase(value)) {
      mode = 0;
      
    }
    else if("ALL".equalsIgnoreCase(value)) {
      mode = ENCRYPTION_ALL;
    }
    else if("DATA_ONLY".equalsIgnoreCase(value)) {
      mode = ENCRYPTION_DATA_ONLY;
    }
    else if("ENCRYPTED_COLUMNS_ONLY".equalsIgnoreCase(value)) { 
      mode = ENCRYPTION_ENCRYPTED_COLUMNS_ONLY;
    }
    else if("METADATA_ONLY".equalsIgnoreCase(value)) { 
      mode = ENCRYPTION_METADATA_ONLY;
    }

    return mode;
  }

  public void setEncryption(int mode) throws Exception
  {
    // The inverse of getEncryption; a mode outside 0 to 4 leaves ENCRYPTION unchanged and throws
    // nothing.
    switch (mode)
    {
      case 0:
        setValue(ENCRYPTION,"NONE");
        return;
        
      case ENCRYPTION_ALL:
        setValue(ENCRYPTION,"ALL");
        return;
        
      case ENCRYPTION_DATA_ONLY: 
        setValue(ENCRYPTION,"DATA_ONLY");
        return;
        
      case ENCRYPTION_ENCRYPTED_COLUMNS_ONLY:
        setValue(ENCRYPTION,"ENCRYPTED_COLUMNS_ONLY");
        return;
        
      case ENCRYPTION_METADATA_ONLY: 
        setValue(ENCRYPTION,"METADATA_ONLY");
        return;
        
      default:

    }
  }  
  
  public String getEncryptionKey() 
  {
    String value = getValue(ENCRYPTION_PASSWORD);
    int length = value.length();
    
    String[] strArray = 
      { "G", "H", "I", "J", "P", "A", "B", "C", "D", "E", "F", "K", "L", "M", "N", "O" };    
    
    // 16자 미만이면 고정 문자로 16자까지 채운다.
    if ( length != 0 && length < 17 )
    {
      // Pads with the first 16 - length entries of strArray, so a 10-character password gets six
      // appended; an empty password stays empty, and one of 16 or more characters is returned
      // unchanged.
      for (int i = 0; i < 16 - length; i++)
      {
        value = value + strArray[i];
      }
      
    }
    
    return value;
  }
}
