/*
 * Builds an SQL script of index creation and drop statements for analysed indexes on one
 * datasource. Each index's analysis resolution picks a template from IndexConfig. The template's
 * placeholders are filled with identifiers quoted for the datasource's server type and version.
 * Every statement ends with a semicolon and the platform line separator.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.diagram.emf.Column;
import com.lanronia.diagram.emf.Index;
import com.lanronia.sqltuner.core.utils.IndexConfig;
import com.lanronia.sqltuner.core.utils.IndexElementComparator;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class IndexScriptBuilder {
	private static final String SEMICOLON =";";
	private static final String LINE_SEPARATOR  = System.getProperty("line.separator");
	private IndexScriptBuilder(){}
	
	public static String getExecutionScript(List<Index> indexes, String datasourceID) {
		StringBuilder sb = new StringBuilder();
		for(Index index : indexes){
			String script = null;
			// Suggested indexes become creation statements and redundant ones become drop
			// statements. Any other resolution adds nothing, so an empty list, or one with no
			// actionable index, yields an empty string.
			switch (IndexElementComparator.AnalysisResolution.get(index)) {
			case SUGGEST:
				script = creationScript(index, datasourceID);
				break;
			case REDUNDANT:
				script = droppingScript(index, datasourceID);
				break;
			default:
			}
			if(!StringUtils.isEmpty(script))
				sb.append(script);
		}
		return sb.toString();
	}
	
	private static String creationScript(Index index, String datasourceID){
		StringBuilder sb = new StringBuilder();
		IETDatasource dataSource = ETConfigurationManager.getDatasourcebyID(datasourceID);
		EnumServerType serverType = dataSource.getServerType();
		// The template depends on both the server type and the index itself.
		String pattern = IndexConfig.getCreationScriptTemplate(serverType, index);
		String indexName = delimitIfNecessary(index.getName(), datasourceID);
		String catalogName = index.getParentIdentifiedObject().getObjectIdentifier().getCatalog();
		String schemaName = delimitIfNecessary(index.getParentIdentifiedObject().getObjectIdentifier().getSchema(), datasourceID);
		String tableName = delimitIfNecessary(index.getParentIdentifiedObject().getObjectIdentifier().getName(), datasourceID);
		// Only the first column of the index goes into the statement.
		String columnName = delimitIfNecessary(((Column) index.getColumns().get(0)).getName(), datasourceID);
		String create = null;
		// The catalog is checked before it is quoted. With a catalog the template gets five
		// arguments {0} to {4} (index, catalog, schema, table, column); without one it gets four,
		// so the template must fit that shape.
		if(catalogName != null) {
			catalogName = delimitIfNecessary(catalogName, datasourceID);
			create = MessageFormat.format(pattern, indexName, catalogName, schemaName, tableName, columnName);
		} else
			create = MessageFormat.format(pattern, indexName, schemaName, tableName,columnName);
		sb.append(create).append(SEMICOLON).append(LINE_SEPARATOR);
		return sb.toString();
	}
	
	private static String delimitIfNecessary(String text, String datasourceID ) {
		IETDatasource ds = ETConfigurationManager.getDatasourcebyID(datasourceID);
		IETDBContentProvider contentProvider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceID);
		// Quoting uses the native server type and the server version number of the datasource.
		if (contentProvider != null)
			return ETModelUtil.getInstance(contentProvider.getNativeDatasource().getServerType(), ds.getServerVersionNumber()).delimitIfNecessary(text);
		
		// When no content provider is registered for the datasource, the identifier becomes an
		// empty string.
		return "";
	}
	
	private static String droppingScript(Index index, String datasourceID){
		StringBuilder sb = new StringBuilder();
		// The drop template receives only the index name as {0} and its table's schema as {1}.
		String create = MessageFormat.format(IndexConfig.getDropScriptTemplate(), 
				delimitIfNecessary(index.getName(), datasourceID), delimitIfNecessary(index.getParentIdentifiedObject().getObjectIdentifier().getSchema(), datasourceID));
		sb.append(create).append(SEMICOLON).append(LINE_SEPARATOR);
		return sb.toString();
	}
}
