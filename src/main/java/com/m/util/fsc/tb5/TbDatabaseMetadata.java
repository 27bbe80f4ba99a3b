/*
 * Reads a server's version rows, accepts only servers that report PRODUCT_MAJOR, and stores the
 * server's protocol and build number. Protocol values come from the PROTOCOL_* keys, or from the
 * TB_PROTOCOL_* keys when the major key is absent. The supports methods check that stored state
 * against FeatureSupportInfo entries, so initialize must run first.
 */
package com.m.util.fsc.tb5;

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
	 * Maps a feature name to its minimum requirements; it is null until initialize fills it.
	 */
	private HashMap featureSupportInfoMap;

	private final String SUPPORT_IOT = "IOT";
	private final String SUPPORT_PARALLEL_DPL = "PARALLEL_DPL";
	private final String SUPPORT_GLOBAL_PARTITIONED_INDEX = "GLOBAL_PARTITIONED_INDEX";
	
	// Version keys reported by TB 5
	private final String VERSION_PRODUCT_MAJOR = "PRODUCT_MAJOR";
	private final String VERSION_PRODUCT_MINOR = "PRODUCT_MINOR";
	private final String VERSION_PROTOCOL_MAJOR = "PROTOCOL_MAJOR";
	private final String VERSION_PROTOCOL_MINOR = "PROTOCOL_MINOR";
	
	// Version keys reported by TB 4
	private final String VERSION_PRODUCT_MAJOR_4 = "TB_MAJOR";
	private final String VERSION_PRODUCT_MINOR_4 = "TB_MINOR";
	private final String VERSION_PROTOCOL_MAJOR_4 = "TB_PROTOCOL_MAJOR";
	private final String VERSION_PROTOCOL_MINOR_4 = "TB_PROTOCOL_MINOR";
	
	// Product version read in checkProductVersion
	String productMajor = null;
	/**
	 * productMajor and productMinor are set by checkProductVersion; supportsParallelDPL parses
	 * productMajor, so it needs initialize to have succeeded.
	 */
	String productMinor = null;
	
	private final String VERSION_BUILD_NUMBER = "BUILD_NUMBER";

	public void initialize(Connection conn) throws SQLException {
		featureSupportInfoMap = new HashMap();
		setupFeatureSupportInfo();

		Properties prop = new Properties();

		// getServerInfo does not catch errors, so if both version queries fail the SQLException
		// leaves initialize.
		getServerInfo(conn, prop);

		checkProductVersion(prop);

		getServerProtocol(prop);
		getServerRevision(prop);
	}
	
	private void checkProductVersion(Properties prop) {
		productMajor = (String) prop.get(VERSION_PRODUCT_MAJOR);
		productMinor = (String) prop.get(VERSION_PRODUCT_MINOR);
		
		// only TB 5 keys are accepted; TB 4 keys are read for the message
		if(null == productMajor) {	
			productMajor = (String) prop.get(VERSION_PRODUCT_MAJOR_4);
			productMinor = (String) prop.get(VERSION_PRODUCT_MINOR_4);
			throw new UnsupportedOperationException(
					"invalid product version major : "
							+ productMajor + " minor : " + productMinor);
		}
		
		// A non-numeric PRODUCT_MAJOR fails here with NumberFormatException during initialize.
		int majorVersion = Integer.parseInt(productMajor);
	}

	private void setupFeatureSupportInfo() {
		// IOT needs protocol 2.4 (204) and build 65931.
		featureSupportInfoMap.put(SUPPORT_IOT, 
				new FeatureSupportInfo(SUPPORT_IOT, 2, 4, 65931));

		// Parallel DPL needs protocol 2.5 (205) and build 70154.
		featureSupportInfoMap.put(SUPPORT_PARALLEL_DPL, 
				new FeatureSupportInfo(SUPPORT_PARALLEL_DPL, 2, 5, 70154));
		
		// Protocol -1.-1 (-101) lets any non-negative server protocol pass, so only the 6418 build
		// limit matters.
		featureSupportInfoMap.put(SUPPORT_GLOBAL_PARTITIONED_INDEX, 
				new FeatureSupportInfo(SUPPORT_PARALLEL_DPL, -1, -1, 6418));
	}

	public void getServerInfo(Connection conn, Properties prop)
			throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();

			try {
				rs = stmt.executeQuery("SELECT * FROM V$VERSION");
			} catch (SQLException se) {
				// Falls back to VT_VERSION when V$VERSION cannot be queried.
				rs = stmt.executeQuery("SELECT * FROM VT_VERSION");
			}

			while (rs.next()) {
				String name = rs.getString("NAME");
				String value = rs.getString("VALUE");
				// Null values become empty strings because Properties rejects null values.
				value = (value == null) ? "" : value;
				prop.put(name, value);
			}
		} finally {
			// There is no catch, so resources are closed and any exception still propagates to the
			// caller.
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
	}

	private void getServerProtocol(Properties prop) {
		// TB 5 keys first
		String majorProtocol = (String) prop
				.get(VERSION_PROTOCOL_MAJOR);
		String minorProtocol = (String) prop
				.get(VERSION_PROTOCOL_MINOR);
				
		// otherwise fall back to the TB 4 keys
		if(null == majorProtocol) {	
			majorProtocol = (String) prop
				.get(VERSION_PROTOCOL_MAJOR_4);
			minorProtocol = (String) prop
				.get(VERSION_PROTOCOL_MINOR_4);
		}
		
		// If the major key is present but the minor key is not, no fallback applies and parsing
		// the null minor throws NumberFormatException.
		serverMajorProtocol = Integer.parseInt(majorProtocol);
		serverMinorProtocol = Integer.parseInt(minorProtocol);
	}

	private void getServerRevision(Properties prop) {
		String buildRevision = (String) prop.get(VERSION_BUILD_NUMBER);
		// A missing or empty BUILD_NUMBER means build 0.
		if (buildRevision != null && !buildRevision.equals(""))
			serverBuildNumber = Integer.parseInt(buildRevision);
		else
			serverBuildNumber = 0;
	}

	/**
	 * @see com.m.util.fsc.DatabaseMetadata#supportsIndexOraganizedTable()
	 */
	public boolean supportsIndexOraganizedTable() throws SQLException {
		boolean supportIOT = false;
		FeatureSupportInfo info = (FeatureSupportInfo) featureSupportInfoMap
				.get(SUPPORT_IOT);

		// Example: server 2.5 build 70000 gives compareProtocol 1 (205 > 204) and
		// compareBuildNumber 1 (70000 > 65931), so IOT is supported; a server at 2.3 gives -1 and
		// false.
		if (info != null
				&& info
						.compareProtocol(serverMajorProtocol, serverMinorProtocol) >= 0
				&& info.compareBuildNumber(serverBuildNumber) >= 0) {
			supportIOT = true;
		} else {
			supportIOT = false;
		}
		return supportIOT;
	}

	/**
	 * @see com.m.util.fsc.DatabaseMetadata#supportsParallelDPL()
	 */
	public boolean supportsParallelDPL() throws SQLException {
		// Only product major 5 or higher is checked further; lower products return false.
		if(Integer.parseInt(productMajor) >= 5) {
			FeatureSupportInfo info = (FeatureSupportInfo) featureSupportInfoMap
					.get(SUPPORT_PARALLEL_DPL);

			// The build check passes the entry's own build as the base, so it matches the
			// one-argument form: server build 70154 gives 0 and true, while 70100 gives -1 and
			// false.
			if (info != null
					&& info
							.compareProtocol(serverMajorProtocol, serverMinorProtocol) >= 0
					&& info.compareBuildNumber(
							((FeatureSupportInfo) featureSupportInfoMap
									.get(SUPPORT_PARALLEL_DPL))
									.getBuildNumber(), serverBuildNumber) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see com.m.util.fsc.DatabaseMetadata#supportsGlobalPartitionedIndex()
	 */
	public boolean supportsGlobalPartitionedIndex() throws SQLException {
		FeatureSupportInfo info = (FeatureSupportInfo) featureSupportInfoMap
				.get(SUPPORT_GLOBAL_PARTITIONED_INDEX);

		// Uses the same rule as IOT, but any server protocol of 0.0 or above passes, and the build
		// must be at least 6418.
		if (info != null
				&& info
						.compareProtocol(serverMajorProtocol, serverMinorProtocol) >= 0
				&& info.compareBuildNumber(serverBuildNumber) >= 0) {
			return true;
		}
		return false;
	}

}
