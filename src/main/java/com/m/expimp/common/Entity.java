package com.m.expimp.common;

/**
 * A schema, or a table of a schema with an optional partition, as named by a parameter. The
 * param getters return the names as given; getSchemaName and getTableName return them
 * double-quoted, the form the dump file records for owners and tables (e.g. "SCOTT").
 */
public class Entity {
    private String schemaName;
    private String tableName;
    /**
     * Empty, never null, when no partition is named.
     */
    private String partitionName = "";

    public Entity(String schemaName, String tableName) {
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public String getParamSchemaName() {
        return schemaName;
    }

    public String getParamTableName() {
        return tableName;
    }

    public String getSchemaName() {
        // Wraps the name as given in double quotes; a null name stays null.
        return quote(schemaName);
    }

    public String getTableName() {
        return quote(tableName);
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        // A null partition is stored as empty so callers can test its length without a null check.
        this.partitionName = partitionName == null ? "" : partitionName;
    }

    private static String quote(String name) {
        return name == null ? null : "\"" + name + "\"";
    }
}
