/*
 * Builds the DatabaseMetadata for a type code; callers must still call initialize(conn) before its
 * supports methods give server-based answers.
 */
package com.m.util.fsc;

public class DatabaseMetadataFactory {
	
	public static DatabaseMetadata createDatabaseMetadata(int type) {
		DatabaseMetadata dm = null;
		switch (type) {
			case DatabaseMetadataConstant.DATABASE_TYPE_TB5:
				dm = new com.m.util.fsc.tb5.TbDatabaseMetadata();
				break;
			case DatabaseMetadataConstant.DATABASE_TYPE_TB4SP1:
				dm = new com.m.util.fsc.tb4sp1.TbDatabaseMetadata();
				break;
			case DatabaseMetadataConstant.DATABASE_TYPE_UPRIGHT:
				// UPRIGHT reuses the tb5 implementation.
				dm = new com.m.util.fsc.tb5.TbDatabaseMetadata();
				break;
			default:
				// Unknown codes fall back to the base class, which reports every feature
				// unsupported.
				dm = new DatabaseMetadata();
				break;
		}
		return dm;
	}
	
}
