/*
 * Declares the tuning job of the EMF model: the connection it targets (datasource ID and alias,
 * server name, version and type), the default catalog, schema and parsing user, and the options
 * for case generation, detail analysis and repeated execution. The job owns two lists, the
 * ETCaseSource entries statements come from and the root ETTuningCase objects, each the top of a
 * case tree.
 */
package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

import com.lanronia.dbconnection.EnumServerType;

/** A tuning job: the datasource it runs on, its options and its root cases. */
public interface ETTuningJob extends EObject {

    String getName();

    void setName(String value);

    String getDatasourceID();

    void setDatasourceID(String value);

    String getDatasourceAlias();

    void setDatasourceAlias(String value);

    String getServerName();

    void setServerName(String value);

    String getServerVersion();

    void setServerVersion(String value);

    String getCatalog();

    void setCatalog(String value);

    String getSchema();

    void setSchema(String value);

    String getParsingUser();

    void setParsingUser(String value);

    int getFilterStyle();

    void setFilterStyle(int value);

    boolean isGenerateCases();

    void setGenerateCases(boolean value);

    boolean isDetailAnalysis();

    void setDetailAnalysis(boolean value);

    boolean isExecutionIterations();

    void setExecutionIterations(boolean value);

    boolean isSameCount();

    void setSameCount(boolean value);

    boolean isSameOrder();

    void setSameOrder(boolean value);

    int getIterationsNumber();

    void setIterationsNumber(int value);

    /**
     * The root cases; generated cases are reached through each root's getChildrenCases.
     */
    EList<ETTuningCase> getTuningCases();

    EList<ETCaseSource> getSources();

    EnumServerType getServerType();

    void setServerType(EnumServerType value);
}
