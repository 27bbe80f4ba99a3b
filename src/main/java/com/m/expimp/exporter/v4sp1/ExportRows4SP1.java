package com.m.expimp.exporter.v4sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.v4.ExportRows4;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

/**
 * Row exporter for version 4 SP1; both constructors only pass their arguments on to ExportRows4.
 */
public class ExportRows4SP1 extends ExportRows4 {
    /**
     * Constructor
     *
     * @param tableConn
     *            JDBC Connection.
     * @param table
     *            Table object.
     * @param threadActive
     *            thread activation.
     * @param t
     *            index of the thread.
     * @param logFile
     *            name of file.
     * @param exportFile
     *            file manager.
     * @param exportParam
     *            parameter manager.
     */
    public ExportRows4SP1(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile,
                          FileManager exportFile, ParamManager exportParam) {
        super(tableConn, table, threadActive, t, logFile, exportFile, exportParam);
    }


    /**
     * Parallel Query 모드 수행용 Constructor
     *
     * @param tableConn
     *            JDBC Connection
     * @param table
     *            Table 정보.
     * @param threadActive
     *            Thread 수행 활성화 변수.
     * @param t
     *            Thread 번호.
     * @param logFile
     *            파일 명.
     * @param exportFile
     *            파일 버퍼.
     * @param exportParam
     *            파라미터 관리자.
     * @param partition 수행 Partitioning 정보.
     */
    public ExportRows4SP1(Connection tableConn, Table table, boolean[] threadActive, int t, String logFile, FileManager exportFile,
                      ParamManager exportParam, Partition partition) {
        // Parallel query constructor: the partition limits this worker to one slice of the table's
        // rows.
        super(tableConn, table, threadActive, t, logFile, exportFile, exportParam, partition);
    }

}
