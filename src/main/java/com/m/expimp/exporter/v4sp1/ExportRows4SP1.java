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
     * @param conn
     *            JDBC Connection.
     * @param table
     *            Table object.
     * @param active
     *            thread activation.
     * @param exportType
     *            type of execution.
     * @param name
     *            name of file.
     * @param rec
     *            file manager.
     * @param paramManager
     *            parameter manager.
     */
    public ExportRows4SP1(Connection conn, Table table, boolean[] active, int exportType, String name,
                          FileManager rec, ParamManager paramManager) {
        super(conn, table, active, exportType, name, rec, paramManager);
    }


    /**
     * Parallel Query 모드 수행용 Constructor
     *
     * @param conn
     *            JDBC Connection
     * @param table
     *            Table 정보.
     * @param accomp
     *            Thread 수행 활성화 변수.
     * @param mode
     *            수행 타입.
     * @param filename
     *            파일 명.
     * @param rec
     *            파일 버퍼.
     * @param paramManager
     *            파라미터 관리자.
     * @param partition 수행 Partitioning 정보.
     */
    public ExportRows4SP1(Connection conn, Table table, boolean[] accomp, int mode, String filename, FileManager rec,
                      ParamManager paramManager, Partition partition) {
        // Parallel query constructor: the partition limits this worker to one slice of the table's
        // rows.
        super(conn, table, accomp, mode, filename, rec, paramManager, partition);
    }

}
