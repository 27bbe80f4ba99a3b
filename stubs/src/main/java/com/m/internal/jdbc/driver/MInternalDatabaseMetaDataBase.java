/* Stand-in for the server's JDBC driver internals: the part of the driver's database metadata
 * that hands every java.sql.DatabaseMetaData call to the engine's metadata (errors through
 * MInternalCall). MInternalDatabaseMetaData adds what the server itself reports. */
package com.m.internal.jdbc.driver;

import static com.m.internal.jdbc.driver.MInternalCall.get;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

public abstract class MInternalDatabaseMetaDataBase implements DatabaseMetaData {

	protected final DatabaseMetaData engine;

	protected MInternalDatabaseMetaDataBase(DatabaseMetaData engine) {
		this.engine = engine;
	}

	public boolean allProceduresAreCallable() throws SQLException { return get(() -> engine.allProceduresAreCallable()); }
	public boolean allTablesAreSelectable() throws SQLException { return get(() -> engine.allTablesAreSelectable()); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return get(() -> engine.autoCommitFailureClosesAllResultSets()); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return get(() -> engine.dataDefinitionCausesTransactionCommit()); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return get(() -> engine.dataDefinitionIgnoredInTransactions()); }
	public boolean deletesAreDetected(int a) throws SQLException { return get(() -> engine.deletesAreDetected(a)); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return get(() -> engine.doesMaxRowSizeIncludeBlobs()); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return get(() -> engine.generatedKeyAlwaysReturned()); }
	public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { return get(() -> engine.getAttributes(a, b, c, d)); }
	public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { return get(() -> engine.getBestRowIdentifier(a, b, c, d, e)); }
	public String getCatalogSeparator() throws SQLException { return get(() -> engine.getCatalogSeparator()); }
	public String getCatalogTerm() throws SQLException { return get(() -> engine.getCatalogTerm()); }
	public ResultSet getCatalogs() throws SQLException { return get(() -> engine.getCatalogs()); }
	public ResultSet getClientInfoProperties() throws SQLException { return get(() -> engine.getClientInfoProperties()); }
	public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { return get(() -> engine.getColumnPrivileges(a, b, c, d)); }
	public ResultSet getColumns(String a, String b, String c, String d) throws SQLException { return get(() -> engine.getColumns(a, b, c, d)); }
	public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { return get(() -> engine.getCrossReference(a, b, c, d, e, f)); }
	public int getDefaultTransactionIsolation() throws SQLException { return get(() -> engine.getDefaultTransactionIsolation()); }
	public int getDriverMajorVersion() { return engine.getDriverMajorVersion(); }
	public int getDriverMinorVersion() { return engine.getDriverMinorVersion(); }
	public String getDriverName() throws SQLException { return get(() -> engine.getDriverName()); }
	public String getDriverVersion() throws SQLException { return get(() -> engine.getDriverVersion()); }
	public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { return get(() -> engine.getExportedKeys(a, b, c)); }
	public String getExtraNameCharacters() throws SQLException { return get(() -> engine.getExtraNameCharacters()); }
	public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { return get(() -> engine.getFunctionColumns(a, b, c, d)); }
	public ResultSet getFunctions(String a, String b, String c) throws SQLException { return get(() -> engine.getFunctions(a, b, c)); }
	public String getIdentifierQuoteString() throws SQLException { return get(() -> engine.getIdentifierQuoteString()); }
	public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { return get(() -> engine.getImportedKeys(a, b, c)); }
	public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { return get(() -> engine.getIndexInfo(a, b, c, d, e)); }
	public int getJDBCMajorVersion() throws SQLException { return get(() -> engine.getJDBCMajorVersion()); }
	public int getJDBCMinorVersion() throws SQLException { return get(() -> engine.getJDBCMinorVersion()); }
	public int getMaxBinaryLiteralLength() throws SQLException { return get(() -> engine.getMaxBinaryLiteralLength()); }
	public int getMaxCatalogNameLength() throws SQLException { return get(() -> engine.getMaxCatalogNameLength()); }
	public int getMaxCharLiteralLength() throws SQLException { return get(() -> engine.getMaxCharLiteralLength()); }
	public int getMaxColumnNameLength() throws SQLException { return get(() -> engine.getMaxColumnNameLength()); }
	public int getMaxColumnsInGroupBy() throws SQLException { return get(() -> engine.getMaxColumnsInGroupBy()); }
	public int getMaxColumnsInIndex() throws SQLException { return get(() -> engine.getMaxColumnsInIndex()); }
	public int getMaxColumnsInOrderBy() throws SQLException { return get(() -> engine.getMaxColumnsInOrderBy()); }
	public int getMaxColumnsInSelect() throws SQLException { return get(() -> engine.getMaxColumnsInSelect()); }
	public int getMaxColumnsInTable() throws SQLException { return get(() -> engine.getMaxColumnsInTable()); }
	public int getMaxConnections() throws SQLException { return get(() -> engine.getMaxConnections()); }
	public int getMaxCursorNameLength() throws SQLException { return get(() -> engine.getMaxCursorNameLength()); }
	public int getMaxIndexLength() throws SQLException { return get(() -> engine.getMaxIndexLength()); }
	public int getMaxProcedureNameLength() throws SQLException { return get(() -> engine.getMaxProcedureNameLength()); }
	public int getMaxRowSize() throws SQLException { return get(() -> engine.getMaxRowSize()); }
	public int getMaxSchemaNameLength() throws SQLException { return get(() -> engine.getMaxSchemaNameLength()); }
	public int getMaxStatementLength() throws SQLException { return get(() -> engine.getMaxStatementLength()); }
	public int getMaxStatements() throws SQLException { return get(() -> engine.getMaxStatements()); }
	public int getMaxTableNameLength() throws SQLException { return get(() -> engine.getMaxTableNameLength()); }
	public int getMaxTablesInSelect() throws SQLException { return get(() -> engine.getMaxTablesInSelect()); }
	public int getMaxUserNameLength() throws SQLException { return get(() -> engine.getMaxUserNameLength()); }
	public String getNumericFunctions() throws SQLException { return get(() -> engine.getNumericFunctions()); }
	public ResultSet getPrimaryKeys(String a, String b, String c) throws SQLException { return get(() -> engine.getPrimaryKeys(a, b, c)); }
	public ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException { return get(() -> engine.getProcedureColumns(a, b, c, d)); }
	public String getProcedureTerm() throws SQLException { return get(() -> engine.getProcedureTerm()); }
	public ResultSet getProcedures(String a, String b, String c) throws SQLException { return get(() -> engine.getProcedures(a, b, c)); }
	public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { return get(() -> engine.getPseudoColumns(a, b, c, d)); }
	public int getResultSetHoldability() throws SQLException { return get(() -> engine.getResultSetHoldability()); }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return get(() -> engine.getRowIdLifetime()); }
	public String getSQLKeywords() throws SQLException { return get(() -> engine.getSQLKeywords()); }
	public int getSQLStateType() throws SQLException { return get(() -> engine.getSQLStateType()); }
	public String getSchemaTerm() throws SQLException { return get(() -> engine.getSchemaTerm()); }
	public ResultSet getSchemas() throws SQLException { return get(() -> engine.getSchemas()); }
	public ResultSet getSchemas(String a, String b) throws SQLException { return get(() -> engine.getSchemas(a, b)); }
	public String getSearchStringEscape() throws SQLException { return get(() -> engine.getSearchStringEscape()); }
	public String getStringFunctions() throws SQLException { return get(() -> engine.getStringFunctions()); }
	public ResultSet getSuperTables(String a, String b, String c) throws SQLException { return get(() -> engine.getSuperTables(a, b, c)); }
	public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { return get(() -> engine.getSuperTypes(a, b, c)); }
	public String getSystemFunctions() throws SQLException { return get(() -> engine.getSystemFunctions()); }
	public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { return get(() -> engine.getTablePrivileges(a, b, c)); }
	public ResultSet getTableTypes() throws SQLException { return get(() -> engine.getTableTypes()); }
	public ResultSet getTables(String a, String b, String c, String[] d) throws SQLException { return get(() -> engine.getTables(a, b, c, d)); }
	public String getTimeDateFunctions() throws SQLException { return get(() -> engine.getTimeDateFunctions()); }
	public ResultSet getTypeInfo() throws SQLException { return get(() -> engine.getTypeInfo()); }
	public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { return get(() -> engine.getUDTs(a, b, c, d)); }
	public String getURL() throws SQLException { return get(() -> engine.getURL()); }
	public String getUserName() throws SQLException { return get(() -> engine.getUserName()); }
	public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { return get(() -> engine.getVersionColumns(a, b, c)); }
	public boolean insertsAreDetected(int a) throws SQLException { return get(() -> engine.insertsAreDetected(a)); }
	public boolean isCatalogAtStart() throws SQLException { return get(() -> engine.isCatalogAtStart()); }
	public boolean isReadOnly() throws SQLException { return get(() -> engine.isReadOnly()); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { return get(() -> engine.isWrapperFor(a)); }
	public boolean locatorsUpdateCopy() throws SQLException { return get(() -> engine.locatorsUpdateCopy()); }
	public boolean nullPlusNonNullIsNull() throws SQLException { return get(() -> engine.nullPlusNonNullIsNull()); }
	public boolean nullsAreSortedAtEnd() throws SQLException { return get(() -> engine.nullsAreSortedAtEnd()); }
	public boolean nullsAreSortedAtStart() throws SQLException { return get(() -> engine.nullsAreSortedAtStart()); }
	public boolean nullsAreSortedHigh() throws SQLException { return get(() -> engine.nullsAreSortedHigh()); }
	public boolean nullsAreSortedLow() throws SQLException { return get(() -> engine.nullsAreSortedLow()); }
	public boolean othersDeletesAreVisible(int a) throws SQLException { return get(() -> engine.othersDeletesAreVisible(a)); }
	public boolean othersInsertsAreVisible(int a) throws SQLException { return get(() -> engine.othersInsertsAreVisible(a)); }
	public boolean othersUpdatesAreVisible(int a) throws SQLException { return get(() -> engine.othersUpdatesAreVisible(a)); }
	public boolean ownDeletesAreVisible(int a) throws SQLException { return get(() -> engine.ownDeletesAreVisible(a)); }
	public boolean ownInsertsAreVisible(int a) throws SQLException { return get(() -> engine.ownInsertsAreVisible(a)); }
	public boolean ownUpdatesAreVisible(int a) throws SQLException { return get(() -> engine.ownUpdatesAreVisible(a)); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return get(() -> engine.storesLowerCaseIdentifiers()); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return get(() -> engine.storesLowerCaseQuotedIdentifiers()); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return get(() -> engine.storesMixedCaseIdentifiers()); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return get(() -> engine.storesMixedCaseQuotedIdentifiers()); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return get(() -> engine.storesUpperCaseIdentifiers()); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return get(() -> engine.storesUpperCaseQuotedIdentifiers()); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return get(() -> engine.supportsANSI92EntryLevelSQL()); }
	public boolean supportsANSI92FullSQL() throws SQLException { return get(() -> engine.supportsANSI92FullSQL()); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return get(() -> engine.supportsANSI92IntermediateSQL()); }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return get(() -> engine.supportsAlterTableWithAddColumn()); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return get(() -> engine.supportsAlterTableWithDropColumn()); }
	public boolean supportsBatchUpdates() throws SQLException { return get(() -> engine.supportsBatchUpdates()); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return get(() -> engine.supportsCatalogsInDataManipulation()); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return get(() -> engine.supportsCatalogsInIndexDefinitions()); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return get(() -> engine.supportsCatalogsInPrivilegeDefinitions()); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return get(() -> engine.supportsCatalogsInProcedureCalls()); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return get(() -> engine.supportsCatalogsInTableDefinitions()); }
	public boolean supportsColumnAliasing() throws SQLException { return get(() -> engine.supportsColumnAliasing()); }
	public boolean supportsConvert() throws SQLException { return get(() -> engine.supportsConvert()); }
	public boolean supportsConvert(int a, int b) throws SQLException { return get(() -> engine.supportsConvert(a, b)); }
	public boolean supportsCoreSQLGrammar() throws SQLException { return get(() -> engine.supportsCoreSQLGrammar()); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return get(() -> engine.supportsCorrelatedSubqueries()); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return get(() -> engine.supportsDataDefinitionAndDataManipulationTransactions()); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return get(() -> engine.supportsDataManipulationTransactionsOnly()); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return get(() -> engine.supportsDifferentTableCorrelationNames()); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return get(() -> engine.supportsExpressionsInOrderBy()); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return get(() -> engine.supportsExtendedSQLGrammar()); }
	public boolean supportsFullOuterJoins() throws SQLException { return get(() -> engine.supportsFullOuterJoins()); }
	public boolean supportsGetGeneratedKeys() throws SQLException { return get(() -> engine.supportsGetGeneratedKeys()); }
	public boolean supportsGroupBy() throws SQLException { return get(() -> engine.supportsGroupBy()); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return get(() -> engine.supportsGroupByBeyondSelect()); }
	public boolean supportsGroupByUnrelated() throws SQLException { return get(() -> engine.supportsGroupByUnrelated()); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return get(() -> engine.supportsIntegrityEnhancementFacility()); }
	public boolean supportsLikeEscapeClause() throws SQLException { return get(() -> engine.supportsLikeEscapeClause()); }
	public boolean supportsLimitedOuterJoins() throws SQLException { return get(() -> engine.supportsLimitedOuterJoins()); }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return get(() -> engine.supportsMinimumSQLGrammar()); }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return get(() -> engine.supportsMixedCaseIdentifiers()); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return get(() -> engine.supportsMixedCaseQuotedIdentifiers()); }
	public boolean supportsMultipleOpenResults() throws SQLException { return get(() -> engine.supportsMultipleOpenResults()); }
	public boolean supportsMultipleResultSets() throws SQLException { return get(() -> engine.supportsMultipleResultSets()); }
	public boolean supportsMultipleTransactions() throws SQLException { return get(() -> engine.supportsMultipleTransactions()); }
	public boolean supportsNamedParameters() throws SQLException { return get(() -> engine.supportsNamedParameters()); }
	public boolean supportsNonNullableColumns() throws SQLException { return get(() -> engine.supportsNonNullableColumns()); }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return get(() -> engine.supportsOpenCursorsAcrossCommit()); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return get(() -> engine.supportsOpenCursorsAcrossRollback()); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return get(() -> engine.supportsOpenStatementsAcrossCommit()); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return get(() -> engine.supportsOpenStatementsAcrossRollback()); }
	public boolean supportsOrderByUnrelated() throws SQLException { return get(() -> engine.supportsOrderByUnrelated()); }
	public boolean supportsOuterJoins() throws SQLException { return get(() -> engine.supportsOuterJoins()); }
	public boolean supportsPositionedDelete() throws SQLException { return get(() -> engine.supportsPositionedDelete()); }
	public boolean supportsPositionedUpdate() throws SQLException { return get(() -> engine.supportsPositionedUpdate()); }
	public boolean supportsResultSetConcurrency(int a, int b) throws SQLException { return get(() -> engine.supportsResultSetConcurrency(a, b)); }
	public boolean supportsResultSetHoldability(int a) throws SQLException { return get(() -> engine.supportsResultSetHoldability(a)); }
	public boolean supportsResultSetType(int a) throws SQLException { return get(() -> engine.supportsResultSetType(a)); }
	public boolean supportsSavepoints() throws SQLException { return get(() -> engine.supportsSavepoints()); }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return get(() -> engine.supportsSchemasInDataManipulation()); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return get(() -> engine.supportsSchemasInIndexDefinitions()); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return get(() -> engine.supportsSchemasInPrivilegeDefinitions()); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return get(() -> engine.supportsSchemasInProcedureCalls()); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return get(() -> engine.supportsSchemasInTableDefinitions()); }
	public boolean supportsSelectForUpdate() throws SQLException { return get(() -> engine.supportsSelectForUpdate()); }
	public boolean supportsStatementPooling() throws SQLException { return get(() -> engine.supportsStatementPooling()); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return get(() -> engine.supportsStoredFunctionsUsingCallSyntax()); }
	public boolean supportsStoredProcedures() throws SQLException { return get(() -> engine.supportsStoredProcedures()); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return get(() -> engine.supportsSubqueriesInComparisons()); }
	public boolean supportsSubqueriesInExists() throws SQLException { return get(() -> engine.supportsSubqueriesInExists()); }
	public boolean supportsSubqueriesInIns() throws SQLException { return get(() -> engine.supportsSubqueriesInIns()); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return get(() -> engine.supportsSubqueriesInQuantifieds()); }
	public boolean supportsTableCorrelationNames() throws SQLException { return get(() -> engine.supportsTableCorrelationNames()); }
	public boolean supportsTransactionIsolationLevel(int a) throws SQLException { return get(() -> engine.supportsTransactionIsolationLevel(a)); }
	public boolean supportsTransactions() throws SQLException { return get(() -> engine.supportsTransactions()); }
	public boolean supportsUnion() throws SQLException { return get(() -> engine.supportsUnion()); }
	public boolean supportsUnionAll() throws SQLException { return get(() -> engine.supportsUnionAll()); }
	public <T> T unwrap(Class<T> a) throws SQLException { return get(() -> engine.unwrap(a)); }
	public boolean updatesAreDetected(int a) throws SQLException { return get(() -> engine.updatesAreDetected(a)); }
	public boolean usesLocalFilePerTable() throws SQLException { return get(() -> engine.usesLocalFilePerTable()); }
	public boolean usesLocalFiles() throws SQLException { return get(() -> engine.usesLocalFiles()); }
}
