/*
 * Holds an optional user filter, an optional table filter and an integer type. The type is meant
 * to be one of NONE, SCHEMA_TYPE, TABLE_TYPE or SCHEMA_TABLE_TYPE, and each setter works on its
 * own.
 */
package com.m.expimp.common;

public class FilterParameter {

	public static int NONE = 0;
	public static int SCHEMA_TYPE = 1;
	public static int TABLE_TYPE = 2;
	public static int SCHEMA_TABLE_TYPE = 3;
	
	private FilterParam user = null;
	private FilterParam table = null;	
	private int type = NONE;

	public FilterParam getUser() {
	
		return user;
	}
	public void setUser(String userValue) {
	
		user = new FilterParam(7, userValue);	
	}
	public FilterParam getTable() {
	
		return table;
	}
	public void setTable(String tableValue) {
		
		table = new FilterParam(12, tableValue);	
	}
	
	public int getType() {
	
		return type;
	}
	public void setType(int type) {
		
		this.type = type;
	}
	
	/**
	 * Both setUser and setTable must have been called before this, because both filters are
	 * dereferenced. The text is the user filter, then "/", then the table filter.
	 */
	public String toString()
	{
		return new StringBuffer().append(user.toString()).append("/").append(table.toString()).toString();		
	}
	
}
