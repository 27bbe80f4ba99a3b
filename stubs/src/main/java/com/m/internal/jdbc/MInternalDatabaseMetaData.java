/* Stand-in for the server's JDBC driver internals: the driver's database metadata. It reports the
 * stand-in server's product name, its product version (the VERSION setting of StandinServer, read
 * from the dictionary: "4", "4SP1", "5", "5SP1", "6" ...) with the major and minor numbers in it,
 * and the connection's character set; everything else is the engine's metadata. */
package com.m.internal.jdbc;

import static com.m.internal.jdbc.driver.MInternalCall.get;

import com.m.internal.jdbc.driver.MInternalDatabaseMetaDataBase;
import com.m.standin.Dictionary;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MInternalDatabaseMetaData extends MInternalDatabaseMetaDataBase {

	private static final String PRODUCT_NAME = "Standin";
	/** Major number, then the service pack number as minor: "5SP1" is 5.1, "6" is 6.0. */
	private static final Pattern VERSION = Pattern.compile("(\\d+)(?:SP(\\d+))?", Pattern.CASE_INSENSITIVE);

	private final MInternalConnection conn;

	public MInternalDatabaseMetaData(MInternalConnection conn, DatabaseMetaData engine) {
		super(engine);
		this.conn = conn;
	}

	public Connection getConnection() {
		return conn;
	}

	public String getDatabaseProductName() {
		return PRODUCT_NAME;
	}

	public String getDatabaseProductVersion() throws SQLException {
		return get(() -> Dictionary.getVersion(conn.getEngine()));
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return versionPart(1);
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return versionPart(2);
	}

	public String getServerCharSet() throws SQLException {
		return conn.getServerCharSet();
	}

	private int versionPart(int group) throws SQLException {
		String version = getDatabaseProductVersion();
		Matcher m = VERSION.matcher(version == null ? "" : version.trim());
		return m.lookingAt() && m.group(group) != null ? Integer.parseInt(m.group(group)) : 0;
	}
}
