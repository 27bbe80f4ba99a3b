/*
 * Each test parses one argument array and reads back what the manager derives from it: entities,
 * SQL exclude clauses, remap maps, config values or file names. Input the rules reject is checked
 * to throw.
 */
package com.m.expimp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The parameter rules the jobs rest on, through ParseCommand as the programs call it. ParamManager
 * keeps its values in a static table, so each test sets the parameters it reads.
 */
public class ParamRulesTest {

	private static ParamManager parse(String... args) throws Exception {
		ParamManager pm = new ParamManager();
		new ParseCommand(args, pm).makeArgString();
		return pm;
	}

	@Test
	public void userAndTableValuesKeepSpacesAndQuotes() throws Exception {
		// A value that ends in a comma continues in the next argument, so USER gets two entries
		// and TABLE gets three. Unquoted names are upper-cased, and quoted names keep their case.
		ParamManager pm = parse("USERNAME=scott", "USER=a,", "\"Mixed\"", "TABLE=s.t1,", "\"Tb\",", "s.t2:p1", "ROWS=N");
		Entity[] users = pm.getUsers();
		assertEquals(2, users.length);
		assertEquals("A", users[0].getParamSchemaName());
		assertEquals("Mixed", users[1].getParamSchemaName());

		// With argument 2 a table may name its schema. A table without one, such as "Tb", gets the
		// USERNAME, upper-cased to SCOTT.
		Entity[] tables = pm.getTables(2);
		assertEquals(3, tables.length);
		assertEquals("S", tables[0].getParamSchemaName());
		assertEquals("T1", tables[0].getParamTableName());
		assertEquals("SCOTT", tables[1].getParamSchemaName());
		assertEquals("Tb", tables[1].getParamTableName());
		assertEquals("T2", tables[2].getParamTableName());
		assertEquals("P1", tables[2].getPartitionName());
		// A table given without a partition reports an empty partition name.
		assertEquals("", tables[0].getPartitionName());
		assertEquals("N", pm.getValue("ROWS"));

		// a schema is refused where only table names may be given
		assertThrows(Exception.class, () -> pm.getTables(1));
	}

	@Test
	public void excludeClausesAreNegated() throws Exception {
		ParamManager pm = parse("EXCLUDE=TABLE:\"LIKE 'T%'\"", "EXCLUDE=SCHEMA:\"IN ('A','B')\"",
				"EXCLUDE=SCHEMA:\"='S'\"/TABLE:\"IN ('X')\"");
		// Each EXCLUDE condition is negated and prefixed with " and ", applied to the column name
		// passed in.
		assertEquals(" and t.table_name NOT LIKE 'T%'", pm.getExcludeTableClause("t.table_name"));
		assertEquals(" and owner NOT IN ('A','B')", pm.getExcludeSchemaClause("owner"));
		String both = pm.getExcludeTableWithSchemaClause("owner", "name");
		// The schema-and-table form keeps every table of the other schemas and drops only the
		// listed tables of schema S.
		assertTrue(both.trim().startsWith("and ( ( owner != 'S' or (owner ='S' and name NOT IN ('X')))"), both);
		assertThrows(IllegalArgumentException.class, () -> parse("EXCLUDE=nocolon"));
	}

	@Test
	public void remapTableAndTablespace() throws Exception {
		// In "src.p1:dst.p2" the part before the dot goes into getRemapTable (SRC to DST) and the
		// part after it into getRemapTablePartition (P1 to P2). Tablespace keys are upper-cased
		// unless quoted, while a target such as usr2 is kept as typed.
		ParamManager pm = parse("REMAP_TABLE=t1:t2,src.p1:dst.p2", "REMAP_TABLESPACE=\"Ts\":NEWTS,usr:usr2");
		Map tables = pm.getRemapTable();
		assertEquals("T2", tables.get("T1"));
		assertEquals("DST", tables.get("SRC"));
		assertEquals("P2", pm.getRemapTablePartition().get("P1"));
		Map spaces = pm.getRemapTablespace();
		assertEquals("NEWTS", spaces.get("Ts"));
		assertEquals("usr2", spaces.get("USR"));
		// a partition on one side only is refused
		assertThrows(IllegalArgumentException.class, () -> parse("REMAP_TABLE=a.p:b"));
	}

	@Test
	public void cfgFileFillsOnlyUnsetValues(@TempDir File dir) throws Exception {
		File cfg = new File(dir, "exp.cfg");
		Files.writeString(cfg.toPath(), "SIZE_RATIO=3\nTHREAD_CNT=7\n");
		// The command line's THREAD_CNT of 2 wins over the file's 7. SIZE_RATIO is set only in the
		// file, so it is taken from there.
		ParamManager pm = parse("THREAD_CNT=2", "CFGFILE=" + cfg.getPath());
		assertEquals(2, pm.getThreadCnt());
		assertEquals(3, pm.getSizeRatio());
	}

	@Test
	public void unknownParameterIsRefused() {
		Exception e = assertThrows(Exception.class, () -> parse("NO_SUCH_PARAM=1"));
		assertTrue(e.getMessage().endsWith("NO_SUCH_PARAM"), e.getMessage());
	}

	@Test
	public void fileNameCarriesUnsafeTag() throws Exception {
		ParamManager pm = parse("FILE=out/x.dat");
		// getFile appends ParamManager.UNSAFE_FILE_TAG to the name, while getFileOriginal gives
		// the name as typed.
		assertEquals("out/x.dat" + ParamManager.UNSAFE_FILE_TAG, pm.getFile());
		assertEquals("out/x.dat", pm.getFileOriginal());
	}
}
