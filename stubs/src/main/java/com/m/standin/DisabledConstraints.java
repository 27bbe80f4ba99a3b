/* Stand-in for the database server's disabled constraints. The engine enforces every constraint it
 * holds, so a CHECK constraint declared DISABLE (in CREATE TABLE or ALTER TABLE ... ADD, as
 * DdlNormalizer reads them) is not given to it but recorded in SYS.STANDIN_DISABLED_CONSTRAINTS,
 * which ALL_CONSTRAINTS serves with STATUS 'DISABLED'. ALTER TABLE ... ENABLE CONSTRAINT gives it
 * to the engine, which from then on enforces it (and refuses it while rows break it). */
package com.m.standin;

import java.sql.SQLException;

import com.m.standin.SqlLexer.Token;

final class DisabledConstraints {

	private DisabledConstraints() {
	}

	/** Whether the constraint at from..to of d's tokens is a CHECK constraint declared DISABLE. */
	static boolean isDisabled(DdlNormalizer d, int from, int to) {
		boolean check = false;
		boolean disable = false;
		for (int i = from; i < to; i = d.t.get(i).isSymbol("(") ? d.close(i) + 1 : i + 1) {
			check |= d.t.get(i).is("CHECK");
			disable |= d.t.get(i).is("DISABLE");
		}
		return check && disable;
	}

	/** Records the disabled constraint at from..to of d's tokens on the table owner.table. */
	static void record(DdlNormalizer d, String owner, String table, int from, int to) throws SQLException {
		Token first = d.t.get(from);
		String name = first.is("CONSTRAINT") ? d.t.get(from + 1).name()
				: "SYS_C" + d.scalar("VALUES NEXT VALUE FOR SYS.STANDIN_ID_SEQ");
		int open = from;
		while (!d.t.get(open).isSymbol("("))
			open++;
		String definition = d.constraintText(from, to);
		d.update("INSERT INTO SYS.STANDIN_DISABLED_CONSTRAINTS VALUES (?, ?, ?, ?, ?)", owner, name, table,
				d.raw(open + 1, d.close(open)), first.is("CONSTRAINT") ? definition
						: "CONSTRAINT " + DdlNormalizer.quote(name) + " " + definition);
	}

	/** ENABLE [VALIDATE | NOVALIDATE] CONSTRAINT <name>, read from after the table name. */
	static boolean enable(DdlNormalizer d, String owner, String table) throws SQLException {
		// VALIDATE and NOVALIDATE are read and ignored. The engine checks the existing rows either
		// way, whereas NOVALIDATE on a server leaves them unchecked.
		d.accept("VALIDATE");
		d.accept("NOVALIDATE");
		if (!d.accept("CONSTRAINT"))
			return false;
		String name = d.t.get(d.p).name();
		String definition = d.scalar("SELECT DEFINITION FROM SYS.STANDIN_DISABLED_CONSTRAINTS WHERE OWNER = ?"
				+ " AND TABLE_NAME = ? AND CONSTRAINT_NAME = ?", owner, table, name);
		if (definition != null) {
			d.exec("ALTER TABLE " + DdlNormalizer.qn(owner, table) + " ADD " + definition);
			d.update("DELETE FROM SYS.STANDIN_DISABLED_CONSTRAINTS WHERE OWNER = ? AND CONSTRAINT_NAME = ?", owner, name);
		}
		return true;
	}
}
