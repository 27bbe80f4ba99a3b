package com.m.expimp.common;

/**
 * One EXCLUDE condition: the object type tag (7 schema, 12 table) and the condition text, which
 * starts with IN, LIKE or "=", e.g. IN ('A','B').
 */
public class FilterParam {
    private int tag;
    private String clause;

    public FilterParam(int tag, String clause) {
        this.tag = tag;
        // Trimmed; a null clause throws NullPointerException.
        this.clause = clause.trim();
    }

    public String getClause() {
        return clause;
    }

    public String toString() {
        // Any tag other than 7 prints as TABLE.
        return (tag == 7 ? "SCHEMA:" : "TABLE:") + clause;
    }
}
