/*
 * Implements the case source by forwarding every property to EMF's reflective eGet and eSet under
 * the ET_CASE_SOURCE feature IDs, so the base class holds the state. A source pairs statement text
 * with its catalog, schema, SQL ID and child number, and with an ETTuningSourceType object that
 * says what kind of source it is; it also owns a list of global bind variables. The list has no
 * setter: callers change its contents through the returned EList.
 */
package com.lanronia.sqltuner.core.model.impl;

import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.ETTuningSourceType;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETCaseSource}; the features live in the reflective settings. */
public class ETCaseSourceImpl extends ETModelObjectImpl implements ETCaseSource {

    protected ETCaseSourceImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_CASE_SOURCE);
    }

    public String getName() {
        return (String) eGet(ETTuningPackage.ET_CASE_SOURCE__NAME, true, true);
    }

    public void setName(String value) {
        eSet(ETTuningPackage.ET_CASE_SOURCE__NAME, value);
    }

    public String getStatement() {
        return (String) eGet(ETTuningPackage.ET_CASE_SOURCE__STATEMENT, true, true);
    }

    public void setStatement(String value) {
        eSet(ETTuningPackage.ET_CASE_SOURCE__STATEMENT, value);
    }

    public String getCatalog() {
        return (String) eGet(ETTuningPackage.ET_CASE_SOURCE__CATALOG, true, true);
    }

    public void setCatalog(String value) {
        eSet(ETTuningPackage.ET_CASE_SOURCE__CATALOG, value);
    }

    public String getSchema() {
        return (String) eGet(ETTuningPackage.ET_CASE_SOURCE__SCHEMA, true, true);
    }

    public void setSchema(String value) {
        eSet(ETTuningPackage.ET_CASE_SOURCE__SCHEMA, value);
    }

    public String getSqlId() {
        return (String) eGet(ETTuningPackage.ET_CASE_SOURCE__SQL_ID, true, true);
    }

    public void setSqlId(String value) {
        eSet(ETTuningPackage.ET_CASE_SOURCE__SQL_ID, value);
    }

    /**
     * Child number is an Integer, not int, so the getter can return null without an unboxing step.
     */
    public Integer getChildNo() {
        return (Integer) eGet(ETTuningPackage.ET_CASE_SOURCE__CHILD_NO, true, true);
    }

    public void setChildNo(Integer value) {
        eSet(ETTuningPackage.ET_CASE_SOURCE__CHILD_NO, value);
    }

    /**
     * The source type object reports the kind through its own getType; putting in an object of
     * another subclass changes the kind reported for this source.
     */
    public ETTuningSourceType getSourceType() {
        return (ETTuningSourceType) eGet(ETTuningPackage.ET_CASE_SOURCE__SOURCE_TYPE, true, true);
    }

    public void setSourceType(ETTuningSourceType value) {
        eSet(ETTuningPackage.ET_CASE_SOURCE__SOURCE_TYPE, value);
    }

    /**
     * The unchecked cast is needed because eGet returns Object; the list returned is the live EMF
     * list, so adding to it changes the source itself.
     */
    @SuppressWarnings("unchecked")
    public EList<ETBindVariable> getGlobalBindVariables() {
        return (EList<ETBindVariable>) eGet(ETTuningPackage.ET_CASE_SOURCE__GLOBAL_BIND_VARIABLES, true, true);
    }
}
