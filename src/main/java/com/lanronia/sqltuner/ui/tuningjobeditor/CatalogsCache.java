/*
 * Caches the catalog and schema names of one datasource, which are read through its content
 * provider. reinitCache must run before the getters, because the collections stay null until
 * clearCache creates them. For Oracle and DB2 servers it fills a flat schema list sorted with
 * ValueComparator and headed by INHERIT. For other servers it stores catalog names as keys with
 * null values, and getSchemasForCatalog loads each catalog's schemas on first request and keeps
 * them.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public  class CatalogsCache {
	
	/**
	 * Keys are ordered by ValueComparator; a null value means that catalog's schemas have not been
	 * loaded yet.
	 */
	private SortedMap<String, ArrayList<String>> catalogSchemasCache;
	
	private ArrayList<String> schemasForOracleOrDB2;
	
	private IETDBContentProvider provider;
	
	/**
	 * @return available catalogs for selected datasource
	 */
	public List<String> getCatalogs() {
		return new ArrayList<String>(catalogSchemasCache.keySet());
	}
	
	/**
	 * @param catalog the catalog to get schemas for
	 * @return relevant schemas
	 */
	public List<String> getSchemasForCatalog(String catalog) {
		// A catalog that is not a key is also loaded and then added as a new key.
		if (catalogSchemasCache.get(catalog) != null) {
			return catalogSchemasCache.get(catalog);
		}
		ArrayList<String> schemas = getSchemas(catalog);
		
		catalogSchemasCache.put(catalog, schemas);
		
		return schemas;
	}
	
	public void reinitCache(String newDataSourceID, boolean fullRefresh) {
		
		clearCache();
		
		try {
			
			provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(newDataSourceID);
			if ((provider.getDatasource().getServerType() == EnumServerType.ORACLE) || (provider.getDatasource().getServerType() == EnumServerType.DB2)) {
				String[] schemas = provider.getCachedSchemaNames(fullRefresh);
				for (String schema: schemas) {
					schemasForOracleOrDB2.add(schema);
				}
				
				Collections.sort(schemasForOracleOrDB2, new ValueComparator());
				// INHERIT is inserted after sorting, so it always stays first in this list.
				schemasForOracleOrDB2.add(0, ETTuningJobEditorResultsPage.INHERIT);
			} else {
				// Cached names are tried first, and they are fetched with true only when that
				// result is empty and the provider is connected.
				String[] catalogs = provider.getCachedCatalogNames(false);
				if (catalogs.length == 0 && provider.isConnected()) {
					catalogs = provider.getCachedCatalogNames(true);
				}
				for (String catalog: catalogs) {
					
					catalogSchemasCache.put(catalog, null);
				}
			}
					
		} catch (Exception e) {
			// a failure leaves the cache empty
		}
	}
	
	private ArrayList<String> getSchemas(String catalog) {
		ArrayList<String> results = new ArrayList<String>();
		
		try {
			// The provider's current catalog is switched only for this lookup, and the finally
			// block restores it even if the fetch throws.
			String initialCatalog = provider.getCurrentCatalog();
			provider.setCurrentCatalog(catalog);
			String[] schemas;
			try {
				schemas = provider.getCachedSchemaNames(true);
			} finally {
				provider.setCurrentCatalog(initialCatalog);
			}
			for (String schema:schemas) {
				results.add(schema);
			}
		} catch (Exception e) {
			// a failure leaves only the inherit entry
		}
		
		
		// Unlike the Oracle and DB2 list, INHERIT is added before sorting here, so its position
		// depends on ValueComparator.
		results.add(0, ETTuningJobEditorResultsPage.INHERIT);
		Collections.sort(results, new ValueComparator());
		
		return results;
	}
	
	public void  clearCache() {
		if (catalogSchemasCache == null) {
			// Both collections are created on the first call, so clearCache is also what makes the
			// getters usable.
			catalogSchemasCache = new TreeMap<String, ArrayList<String>>(new ValueComparator());
		}
		if (schemasForOracleOrDB2 == null) {
			schemasForOracleOrDB2 = new ArrayList<String>();
		}
		schemasForOracleOrDB2.clear();
		catalogSchemasCache.clear();
	}
	
	public List<String> getSchemasForOracleAndDB2() {
		// Returns the live list, so a later reinitCache or clearCache also changes what callers
		// are holding.
		return schemasForOracleOrDB2;
	}
}
