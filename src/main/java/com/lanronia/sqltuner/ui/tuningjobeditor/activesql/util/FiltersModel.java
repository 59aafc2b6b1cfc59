/*
 * Holds the candidate values for five SGA filters, which are schema, user, module, action and
 * service. populateFilters fills them with queries run through RetrieveSGAData. setDatasource must
 * be called first, because the datasource supplies both the connection and the server version.
 * Each query is skipped once the monitor is cancelled, so its list keeps its earlier value, which
 * is empty at first. The schema and service queries depend on the server version: if it is not
 * supported, the list becomes null and its support flag turns false, so callers must check the
 * flag before using that list.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.core.sga.ETVersionNotSupportedException;
import com.lanronia.sqltuner.core.sga.SGAQueryGenerator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class FiltersModel {
    private List<String>  actionStringsFilter  = new ArrayList<String>();
    private List<String>  userStringsFilter    = new ArrayList<String>();
    private List<String>  schemaStringsFilter  = new ArrayList<String>();
    private List<String>  moduleStringsFilter  = new ArrayList<String>();
    private List<String>  serviceStringsFilter = new ArrayList<String>();

    /**
     * Both flags start true and are only ever set to false, when the matching query throws
     * ETVersionNotSupportedException.
     */
    private boolean       serviceFilterSupported = true, parsingSchemaSuported = true;

    private IETDatasource datasource;

    public void setDatasource(IETDatasource datasource) {
        this.datasource = datasource;
    }

    public void populateFilters(IProgressMonitor monitor)
            throws InterruptedException {
        RetrieveSGAData sgaData = new RetrieveSGAData(datasource);

        try {
            // The cancel check comes before each query, so a cancel takes effect between queries,
            // not during one.
            if(!monitor.isCanceled()) {
                schemaStringsFilter = sgaData.getAdvancedFilters(SGAQueryGenerator.getSchemaQuery(datasource.getServerVersionNumber()),
                        monitor);
            }
        } catch(ETVersionNotSupportedException e) {
            // Null, rather than empty, marks the schema filter as unavailable for this server
            // version.
            schemaStringsFilter = null;
            parsingSchemaSuported = false;
        }

        if(!monitor.isCanceled()) {
            userStringsFilter = sgaData.getAdvancedFilters(SGAQueryGenerator.getUserQuery(),
                    monitor);
        }
        if(!monitor.isCanceled()) {
            moduleStringsFilter = sgaData.getAdvancedFilters(SGAQueryGenerator.getModuleQuery(),
                    monitor);
        }

        if(!monitor.isCanceled()) {
            actionStringsFilter = sgaData.getAdvancedFilters(SGAQueryGenerator.getActionQuery(),
                    monitor);
        }

        try {
            if(!monitor.isCanceled()) {
                serviceStringsFilter = sgaData.getAdvancedFilters(SGAQueryGenerator.getServiceQuery(datasource.getServerVersionNumber()),
                        monitor);
            }

        } catch(ETVersionNotSupportedException e) {
            serviceStringsFilter = null;
            serviceFilterSupported = false;
        }

    }

    public List<String> getActionStringsFilter() {
        return actionStringsFilter;
    }

    public List<String> getUserStringsFilter() {
        return userStringsFilter;
    }

    public List<String> getSchemaStringsFilter() {
        return schemaStringsFilter;
    }

    public List<String> getModuleStringsFilter() {
        return moduleStringsFilter;
    }

    public List<String> getServiceStringsFilter() {
        return serviceStringsFilter;
    }

    public boolean isServiceFilterSupported() {
        return serviceFilterSupported;
    }

    public boolean isParsingSchemaFilterSupported() {
        return parsingSchemaSuported;
    }

}
