/*
 * Runs SQL on the held datasource and turns the first result set into filter strings,
 * SGAStatistics rows or bind variables. Each public method makes its own
 * ExecuteSingleStatementOperation, checks the connection, executes, reads result set 0, and calls
 * terminate in a finally block, so the operation is released even when reading throws. When the
 * datasource is not connected or no DataStorage comes back, the collection methods return an empty
 * collection. Columns are found through a label-to-index map, so a column the query did not return
 * reads as null instead of failing. The datasource also picks the SQL parser and the bind variable
 * type names.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.FormatIterator;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.core.sga.SGAQueryGenerator;
import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;
import com.lanronia.sqltuner.core.variableanalysis.BindVariablesPopulator;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class for retrieving data from statements in SGA
 * 
 */
public class RetrieveSGAData {
	/**
	 * Used only to log statement parse failures while building SGAStatistics rows.
	 */
	private static Log log = ETLogFactory.getLog(
			SQLTunerUIPlugin.getDefault(), RetrieveSGAData.class);

	/**
	 * Column labels are matched exactly, with case, against getColumnLabel output through a
	 * HashMap.
	 */
	private static final String SQL_TEXT = "SQL_TEXT";
	private static final String PARSING_SCHEMA_NAME = "PARSING_SCHEMA_NAME"; // for
	// ORA
	// >=
	// 11g
	private static final String USER_NAME = "USERNAME"; // for ORA <= 10g, it is
	// the old value of
	// PARSING_SCHEMA_NAME
	private static final String POSITION = "POSITION";
	/**
	 * VALUE_STRING, DATATYPE_STRING and POSITION are the columns getBindVariablesforSGA reads from
	 * each bind variable row.
	 */
	private static final String VALUE_STRING = "VALUE_STRING";

	private static final String DATATYPE_STRING = "DATATYPE_STRING";

	/**
	 * Shared by every query method. getFragmentManager falls back to a default parser when it is
	 * null, but createBindVariable calls it without a null check.
	 */
	private IETDatasource currentDatasource;

	/**
	 * Constructor
	 * 
	 * @param currentDatasource
	 *            IETDatasource object. Can not be null.
	 */
	public RetrieveSGAData(IETDatasource currentDatasource) {
		this.currentDatasource = currentDatasource;
	}

	/**
	 * Getting all possible filters for statement text from SGA
	 * 
	 * @param stmt
	 *            String with statement
	 * @param monitor
	 *            progress monitor
	 * @return List of possible filters for statement text
	 * @throws InterruptedException 
	 */
	public List<String> getAdvancedFilters(String stmt, IProgressMonitor monitor) throws InterruptedException {

		List<String> results = new ArrayList<String>();
	
		ExecuteSingleStatementOperation executeSql = new ExecuteSingleStatementOperation(
		currentDatasource);
		try {
			if (executeSql.isDatasourceConnected()) {
				DataStorage dataStorage = executeSql
						.executeSQLWithResult(stmt, monitor);
				if (dataStorage != null) {
					FormatIterator iter = dataStorage.getFormatIterator(0);
					while (iter.hasNext()) {
						iter.next();
						// Rows whose first column is exactly one space are skipped; all other
						// values are kept in row order, duplicates included.
						if (!iter.asString(0).equals(" "))
							results.add(iter.asString(0));
					}
					// Returning here still runs the finally block, so terminate is called on every
					// path.
					return results;

				}
			}
		}		finally{
	          executeSql.terminate();	

        }
		// Reached when the datasource is not connected or the query gave no data, giving an empty
		// list.
		return results;
	}

	// Not all requested metric columns may be present in the result set;
	// returns null for a missing column
	private String getColumnData(Map<String, Integer> columnMapping,
			FormatIterator iter, String colName) {
		// With a mapping of SQL_TEXT to 0 and USERNAME to 1, asking for PARSING_SCHEMA_NAME finds
		// no index and returns null.
		Integer colIndex = columnMapping.get(colName);
		if (colIndex == null) {
			return null;
		}
		return iter.asString(colIndex);
	}

	/**
	 * Getting statements from SGA
	 * 
	 * @param stmt
	 *            String with statement
	 * @param serverVersion
	 *            server version used to select the available metrics
	 * @param monitor
	 *            progress monitor
	 * @return Set with SGAStatistics objects
	 * @throws InterruptedException 
	 */
	
	public Set<SGAStatistics> getSgaStataments(String stmt, ServerVersion serverVersion, IProgressMonitor monitor) throws InterruptedException {
		Set<SGAStatistics> resultSet = new LinkedHashSet<SGAStatistics>();
		ExecuteSingleStatementOperation executeSql = new ExecuteSingleStatementOperation(currentDatasource);

		try {
			if (executeSql.isDatasourceConnected()) {
				DataStorage dataStorage = executeSql.executeSQLWithResult(stmt, monitor);
				if (dataStorage != null) {
					// Only the first result set is read; any further result sets are ignored.
					int resultSetID = 0;
					int numCols = dataStorage.getNumberOfColumns(resultSetID);
					Map<String, Integer> columnMapping = new HashMap<String, Integer>();
					for (int colIndex = 0; colIndex < numCols; colIndex++) {
						String colHeader = dataStorage.getColumnLabel(resultSetID, colIndex);
						// If two columns share a label, the later index replaces the earlier one.
						columnMapping.put(colHeader, colIndex);
					}
					FormatIterator iter = dataStorage.getFormatIterator(resultSetID);
					while (iter.hasNext()) {
						iter.next();
						// A row is still added when parsing fails or yields no statement; its sql
						// then stays null.
						SGAStatistics sga = new SGAStatistics();
						try {
							IStatementContainer stmtContainer = null;
							// A new fragment manager is made for each row, so statements parsed in
							// earlier rows are not carried over.
							IFragmentManager manager = getFragmentManager();
							if (manager != null) {
								manager.parse(getColumnData(columnMapping, iter, SQL_TEXT));
								if (manager.getStatementCount() != 0) {
									// Only the first parsed statement is kept, even if the text
									// holds several.
									stmtContainer = manager.getStatement(0);
									if (stmtContainer != null) {
										sga.setSql(stmtContainer);
									}
								}
							}
						} catch (IOException ex) {
							// A parse IOException is only logged, and the row keeps its schema and
							// metric values.
							log.error(ex.getMessage(), ex);
						}
						// USERNAME is set first and PARSING_SCHEMA_NAME overrides it when present.
						// A row with USERNAME A and PARSING_SCHEMA_NAME B gets B, a row with only
						// USERNAME A keeps A, and a row with neither gets null.
						sga.setSchema(getColumnData(columnMapping, iter, USER_NAME));
						String parsingSchemaName = getColumnData(columnMapping, iter, PARSING_SCHEMA_NAME);
						if (parsingSchemaName != null) {
							sga.setSchema(parsingSchemaName);
						}
						// Each metric available for the server version is read by its alias; a
						// missing column stores null for that metric.
						for (EnumMetrics metric : EnumMetrics.getAvailableMetrics(serverVersion)) {
							sga.setMetricValue(metric, getColumnData(columnMapping, iter, metric.getAlias()));
						}
						// SGAStatistics does not override equals, so every row is kept, and
						// LinkedHashSet keeps the query's row order.
						resultSet.add(sga);
					}
					return resultSet;
				}
			}
		} finally {
			executeSql.terminate();
		}
		return resultSet;
	}

	private IFragmentManager getFragmentManager() {
		EnumParserVersion parserVersion;
		// With no datasource, the default Oracle parser is used.
		if (currentDatasource == null) {
			parserVersion = ETParserVersionSupport.getDefaultParser(EnumServerType.ORACLE);
		} else {
			parserVersion = ETParserVersionSupport.getParserVersionByDatasource(currentDatasource);
		}
		IFragmentManager manager = FragmentManagerFactory
				.createFragmentManager(parserVersion);
		return manager;		
	}

	/**
	 * Checking rights of current connection for querying v$sql view
	 * 
	 * @return exception raised by the check query, or null
	 * @throws InterruptedException 
	 */
	public SQLEngineException getExceptionCheckingSGARights()
			throws InterruptedException {
		SQLEngineException sqlEngineException = null;
		ExecuteSingleStatementOperation executeSql = new ExecuteSingleStatementOperation(
				currentDatasource);
		try {
			if (executeSql.isDatasourceConnected()) {
				// The query is a one-row probe whose data is thrown away; only the raised
				// exception matters, and no monitor is passed.
				executeSql.executeSQLWithResult("select * from v$sql where rownum = 1", null);
				// Null is returned both on success and when the datasource is not connected, so a
				// null result alone does not show the view was read.
				sqlEngineException = executeSql.getSqlEngineException();
			}	} finally {
			executeSql.terminate();
		}
		return sqlEngineException;
	}
	
	/**
	 * Retrieve bind variables from SGA
	 * 
	 * @param sqlId
	 *            SQL id
	 * @param childNo
	 *            Child No
	 * @param monitor
	 *            progress monitor
	 * @return List of ETBindVariable
	 * @throws InterruptedException 
	 */
	public List<ETBindVariable> getBindVariablesforSGA(String sqlId, String childNo, IProgressMonitor monitor) throws InterruptedException {
		ExecuteSingleStatementOperation executeSql = new ExecuteSingleStatementOperation(
				currentDatasource);
		List<ETBindVariable> variables = new ArrayList<ETBindVariable>();
		// sqlId and childNo are the first and second MessageFormat arguments to the generated
		// query template.
		String stmt = MessageFormat.format(SGAQueryGenerator.getBindVariablesQuery(), sqlId, childNo);
		try {
			if (executeSql.isDatasourceConnected()) {
				DataStorage dataStorage = executeSql.executeSQLWithResult(stmt, monitor);
				if(dataStorage != null) {
					if (dataStorage != null) {
						int resultSetID = 0;
						int numCols = dataStorage.getNumberOfColumns(resultSetID);
						Map<String, Integer> columnMapping = new HashMap<String, Integer>();
						for (int colIndex = 0; colIndex < numCols; colIndex++) {
							String colHeader = dataStorage.getColumnLabel(resultSetID, colIndex);
							columnMapping.put(colHeader, colIndex);
						}
						FormatIterator iter = dataStorage.getFormatIterator(resultSetID);
						while (iter.hasNext()) {
							iter.next();
							// POSITION goes through Integer.parseInt, so a missing column or
							// non-numeric text throws NumberFormatException; it propagates after
							// terminate runs.
							variables.add(createBindVariable(
										getColumnData(columnMapping, iter, DATATYPE_STRING), 
											Integer.parseInt(getColumnData(columnMapping, iter, POSITION)),
												getColumnData(columnMapping, iter, VALUE_STRING)));
						}
						return variables;
					}
				}
			}
		}finally{
            executeSql.terminate();	

		}
		
		// Empty list when the datasource is not connected or no data was returned.
		return variables;
	}

	private ETBindVariable createBindVariable(String typeString, int position,
			String value) {
		ETBindVariable bindVariable = ETTuningFactory.eINSTANCE
				.createETBindVariable();

		// The raw type string from the row is first mapped to a default type name for this
		// datasource.
		String type = BindVariablesPopulator.getDefaultDataType(typeString,
				currentDatasource.getUniqueIdentifier());

		// The mapped name is applied only when TunerDatatypeUtils recognizes it, and it is passed
		// through getDefaultDataType once more before being set.
		if (TunerDatatypeUtils.getDatatypeByName(type, currentDatasource
				.getUniqueIdentifier()) != null) {
			bindVariable.setType(BindVariablesPopulator.getDefaultDataType(
					type, currentDatasource.getUniqueIdentifier()));
		}
		// When no non-empty type was set above, the datasource's undefined type is used, so the
		// variable ends up with a non-empty type unless that fallback is empty too.
		if (StringUtils.isEmpty(bindVariable.getType())) {
			bindVariable.setType(TunerDatatypeUtils
					.getUndefinedType(currentDatasource.getUniqueIdentifier()));
		}
		bindVariable.setValue(value);
		bindVariable.setPosition(position);
		return bindVariable;
	}
}
