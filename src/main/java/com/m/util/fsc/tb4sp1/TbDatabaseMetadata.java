/*
 * Reads a server's version rows into Properties, rejects any product other than 4 SP1, and keeps
 * the server's protocol and build number in fields. initialize must run first: it creates the
 * feature map, and supportsGlobalPartitionedIndex compares the stored entry against those fields.
 */
package com.m.util.fsc.tb4sp1;

import com.m.util.fsc.DatabaseMetadata;
import com.m.util.fsc.FeatureSupportInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

public class TbDatabaseMetadata extends DatabaseMetadata {
	private int serverMajorProtocol;
	private int serverMinorProtocol;
	private int serverBuildNumber;

	/**
	 * Maps a feature name to its FeatureSupportInfo; it is null until initialize runs.
	 */
	private HashMap featureSupportInfoMap;

	private final String SUPPORT_PARTITIONED_IOT = "PARTITIONED_IOT";
	private final String SUPPORT_PARALLEL_DPL = "PARALLEL_DPL";
	private final String SUPPORT_GLOBAL_PARTITIONED_INDEX = "GLOBAL_PARTITIONED_INDEX";
	
	private final String VERSION_PRODUCT_MAJOR = "TB_MAJOR";
	private final String VERSION_PRODUCT_MINOR = "TB_MINOR";
	private final String VERSION_PROTOCOL_MAJOR = "TB_PROTOCOL_MAJOR";
	private final String VERSION_PROTOCOL_MINOR = "TB_PROTOCOL_MINOR";
	
	private final String VERSION_BUILD_NUMBER = "BUILD_NUMBER";

	public void initialize(Connection conn) throws SQLException {
		featureSupportInfoMap = new HashMap();
		setupFeatureSupportInfo();

		Properties prop = new Properties();

		getServerInfo(conn, prop);

		// The product check comes before parsing, so other products fail with
		// UnsupportedOperationException before any number is parsed.
		checkProductVersion(prop);

		getServerProtocol(prop);
		getServerRevision(prop);
	}
	
	private void checkProductVersion(Properties prop) {
		String productMajor = (String) prop.get(VERSION_PRODUCT_MAJOR);
		String productMinor = (String) prop.get(VERSION_PRODUCT_MINOR);
		
		// A missing TB_MAJOR row leaves productMajor null, so this line throws
		// NullPointerException instead of reaching the message below.
		if (productMajor.equals("4") && productMinor.equals("SP1"))
			return;
		
		throw new UnsupportedOperationException(
				"invalid product version major : "
						+ productMajor + " minor : " + productMinor);		
	}

	private void setupFeatureSupportInfo() {
		featureSupportInfoMap.put(SUPPORT_GLOBAL_PARTITIONED_INDEX, 
				new FeatureSupportInfo(SUPPORT_PARALLEL_DPL, -1, -1, 6418));
	}
	
	private Properties getServerInfo(Connection conn, Properties prop)
			throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();

			try {
				rs = stmt.executeQuery("SELECT * FROM V$VERSION");
			} catch (SQLException se) {
				// Falls back to VT_VERSION when the V$VERSION query fails.
				rs = stmt.executeQuery("SELECT * FROM VT_VERSION");
			}

			while (rs.next()) {
				String name = rs.getString("NAME");
				String value = rs.getString("VALUE");
				// Properties rejects null values, so a null VALUE is stored as an empty string.
				value = (value == null) ? "" : value;
				prop.put(name, value);
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, which leaves prop empty or partial; the missing
			// keys then fail in the version check or in parsing.
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
		return prop;
	}

	private void getServerProtocol(Properties prop) {
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value.
		serverMajorProtocol = Integer.parseInt((String) prop
				.get(VERSION_PROTOCOL_MAJOR));
		serverMinorProtocol = Integer.parseInt((String) prop
				.get(VERSION_PROTOCOL_MINOR));
	}

	private void getServerRevision(Properties prop) {
		String buildRevision = (String) prop.get(VERSION_BUILD_NUMBER);
		// A missing or empty BUILD_NUMBER counts as build 0.
		if (buildRevision != null && !buildRevision.equals(""))
			serverBuildNumber = Integer.parseInt(buildRevision);
		else
			serverBuildNumber = 0;
	}

	/**
	 * @see com.m.util.fsc.DatabaseMetadata#supportsGlobalPartitionedIndex()
	 */
	public boolean supportsGlobalPartitionedIndex() throws SQLException {
		FeatureSupportInfo info = (FeatureSupportInfo) featureSupportInfoMap
				.get(SUPPORT_GLOBAL_PARTITIONED_INDEX);

		// The entry requires protocol -1.-1, so any non-negative server protocol passes; with
		// server build 6500 compareBuildNumber returns 1 and the result is true, while build 6000
		// returns -1 and false.
		if (info != null
				&& info
						.compareProtocol(serverMajorProtocol, serverMinorProtocol) >= 0
				&& info.compareBuildNumber(serverBuildNumber) >= 0) {
			return true;
		}
		return false;
	}

}
