/*
 * Backs a tuning job's settings with the reflective feature store: every accessor passes its
 * feature id to eGet or eSet, and the id picks the feature by its position in the job class the
 * package builds. The job holds the connection details, analysis flags and iteration count, and
 * owns both its tuning cases and the case sources they refer to.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETTuningJob}; the features live in the reflective settings. */
public class ETTuningJobImpl extends ETModelObjectImpl implements ETTuningJob {

    protected ETTuningJobImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        // Same lookup as the other model classes; the job's feature ids index into the class
        // returned here.
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_TUNING_JOB);
    }

    public String getName() {
        return (String) eGet(ETTuningPackage.ET_TUNING_JOB__NAME, true, true);
    }

    public void setName(String value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__NAME, value);
    }

    public String getDatasourceID() {
        return (String) eGet(ETTuningPackage.ET_TUNING_JOB__DATASOURCE_ID, true, true);
    }

    public void setDatasourceID(String value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__DATASOURCE_ID, value);
    }

    public String getDatasourceAlias() {
        return (String) eGet(ETTuningPackage.ET_TUNING_JOB__DATASOURCE_ALIAS, true, true);
    }

    public void setDatasourceAlias(String value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__DATASOURCE_ALIAS, value);
    }

    public String getServerName() {
        return (String) eGet(ETTuningPackage.ET_TUNING_JOB__SERVER_NAME, true, true);
    }

    public void setServerName(String value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__SERVER_NAME, value);
    }

    public String getServerVersion() {
        return (String) eGet(ETTuningPackage.ET_TUNING_JOB__SERVER_VERSION, true, true);
    }

    public void setServerVersion(String value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__SERVER_VERSION, value);
    }

    public String getCatalog() {
        return (String) eGet(ETTuningPackage.ET_TUNING_JOB__CATALOG, true, true);
    }

    public void setCatalog(String value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__CATALOG, value);
    }

    public String getSchema() {
        return (String) eGet(ETTuningPackage.ET_TUNING_JOB__SCHEMA, true, true);
    }

    public void setSchema(String value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__SCHEMA, value);
    }

    public String getParsingUser() {
        return (String) eGet(ETTuningPackage.ET_TUNING_JOB__PARSING_USER, true, true);
    }

    public void setParsingUser(String value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__PARSING_USER, value);
    }

    public int getFilterStyle() {
        // filterStyle is an EInt with no default literal, so an unset job reads 0 and the cast
        // never meets null.
        return (Integer) eGet(ETTuningPackage.ET_TUNING_JOB__FILTER_STYLE, true, true);
    }

    public void setFilterStyle(int value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__FILTER_STYLE, value);
    }

    public boolean isGenerateCases() {
        // The five flags are EBooleans, so each reads false until set.
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_JOB__GENERATE_CASES, true, true);
    }

    public void setGenerateCases(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__GENERATE_CASES, value);
    }

    public boolean isDetailAnalysis() {
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_JOB__DETAIL_ANALYSIS, true, true);
    }

    public void setDetailAnalysis(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__DETAIL_ANALYSIS, value);
    }

    public boolean isExecutionIterations() {
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_JOB__EXECUTION_ITERATIONS, true, true);
    }

    public void setExecutionIterations(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__EXECUTION_ITERATIONS, value);
    }

    public boolean isSameCount() {
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_JOB__SAME_COUNT, true, true);
    }

    public void setSameCount(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__SAME_COUNT, value);
    }

    public boolean isSameOrder() {
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_JOB__SAME_ORDER, true, true);
    }

    public void setSameOrder(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__SAME_ORDER, value);
    }

    public int getIterationsNumber() {
        // The package gives iterationsNumber the default literal -1, so a job that never had it
        // set reports -1 rather than 0.
        return (Integer) eGet(ETTuningPackage.ET_TUNING_JOB__ITERATIONS_NUMBER, true, true);
    }

    public void setIterationsNumber(int value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__ITERATIONS_NUMBER, value);
    }

    @SuppressWarnings("unchecked")
    public EList<ETTuningCase> getTuningCases() {
        // Containment: adding a case moves it out of any job or parent case that owned it before,
        // and the cases are saved inside the job.
        return (EList<ETTuningCase>) eGet(ETTuningPackage.ET_TUNING_JOB__TUNING_CASES, true, true);
    }

    @SuppressWarnings("unchecked")
    public EList<ETCaseSource> getSources() {
        // Sources are owned here; a case only refers to one, so removing a source from this list
        // does not clear the source of cases that use it.
        return (EList<ETCaseSource>) eGet(ETTuningPackage.ET_TUNING_JOB__SOURCES, true, true);
    }

    public EnumServerType getServerType() {
        // EnumServerType is a custom data type, saved as its constant name and read back with
        // Enum.valueOf by the tuning factory.
        return (EnumServerType) eGet(ETTuningPackage.ET_TUNING_JOB__SERVER_TYPE, true, true);
    }

    public void setServerType(EnumServerType value) {
        eSet(ETTuningPackage.ET_TUNING_JOB__SERVER_TYPE, value);
    }
}
