/*
 * Backs a tuning case's attributes and references with the reflective feature store: each accessor
 * passes its feature id to eGet or eSet, and the id picks the feature by its position in the class
 * the package builds. Cases form a tree through childrenCases and the opposite parent reference.
 * They own their markers, statistics, bind variables, table and column statistics, outlines and
 * plan guides, and only point at their source. A parsed query and a list of indexes are kept in
 * plain Java fields outside the feature store.
 */
package com.lanronia.sqltuner.core.model.impl;

import java.util.ArrayList;
import java.util.List;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.RootQuery;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import java.math.BigDecimal;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETEnumIndexOptimizationState;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;

/** Implementation of {@link ETTuningCase}; the features live in the reflective settings. */
public class ETTuningCaseImpl extends ETModelObjectImpl implements ETTuningCase {

    protected ETTuningCaseImpl() {
    }

    @Override
    protected EClass eStaticClass() {
        // Fetches the case class by its classifier id; eGet and eSet below find their features in
        // this class by position.
        return ETTuningPackageImpl.eClass(ETTuningPackage.ET_TUNING_CASE);
    }

    public boolean isProcessed() {
        // processed is an EBoolean attribute, so an unset case reads false rather than a null that
        // the unboxing cast would reject; the same holds for valid, transformable and selected.
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_CASE__PROCESSED, true, true);
    }

    public void setProcessed(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__PROCESSED, value);
    }

    public String getName() {
        return (String) eGet(ETTuningPackage.ET_TUNING_CASE__NAME, true, true);
    }

    public void setName(String value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__NAME, value);
    }

    public String getId() {
        return (String) eGet(ETTuningPackage.ET_TUNING_CASE__ID, true, true);
    }

    public void setId(String value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__ID, value);
    }

    public String getStatement() {
        return (String) eGet(ETTuningPackage.ET_TUNING_CASE__STATEMENT, true, true);
    }

    public void setStatement(String value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__STATEMENT, value);
    }

    public String getExecutableStatement() {
        return (String) eGet(ETTuningPackage.ET_TUNING_CASE__EXECUTABLE_STATEMENT, true, true);
    }

    public void setExecutableStatement(String value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__EXECUTABLE_STATEMENT, value);
    }

    public String getDisplayText() {
        return (String) eGet(ETTuningPackage.ET_TUNING_CASE__DISPLAY_TEXT, true, true);
    }

    public void setDisplayText(String value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__DISPLAY_TEXT, value);
    }

    public ETTuningCaseType getType() {
        return (ETTuningCaseType) eGet(ETTuningPackage.ET_TUNING_CASE__TYPE, true, true);
    }

    public void setType(ETTuningCaseType value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__TYPE, value);
    }

    public Float getCost() {
        // cost uses EFloatObject, so unlike the primitive flags it can return null when never set.
        return (Float) eGet(ETTuningPackage.ET_TUNING_CASE__COST, true, true);
    }

    public void setCost(Float value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__COST, value);
    }

    public String getCatalog() {
        return (String) eGet(ETTuningPackage.ET_TUNING_CASE__CATALOG, true, true);
    }

    public void setCatalog(String value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__CATALOG, value);
    }

    public String getSchema() {
        return (String) eGet(ETTuningPackage.ET_TUNING_CASE__SCHEMA, true, true);
    }

    public void setSchema(String value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__SCHEMA, value);
    }

    public boolean isValid() {
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_CASE__VALID, true, true);
    }

    public void setValid(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__VALID, value);
    }

    public boolean isTransformable() {
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_CASE__TRANSFORMABLE, true, true);
    }

    public void setTransformable(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__TRANSFORMABLE, value);
    }

    /**
     * executionState is unsettable: after unsetExecutionState, isSetExecutionState reports false
     * while this getter returns the enum's default literal.
     */
    public ETEnumCaseExecution getExecutionState() {
        return (ETEnumCaseExecution) eGet(ETTuningPackage.ET_TUNING_CASE__EXECUTION_STATE, true, true);
    }

    public void setExecutionState(ETEnumCaseExecution value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__EXECUTION_STATE, value);
    }

    public void unsetExecutionState() {
        eUnset(ETTuningPackage.ET_TUNING_CASE__EXECUTION_STATE);
    }

    public boolean isSetExecutionState() {
        return eIsSet(ETTuningPackage.ET_TUNING_CASE__EXECUTION_STATE);
    }

    public boolean isSelected() {
        return (Boolean) eGet(ETTuningPackage.ET_TUNING_CASE__SELECTED, true, true);
    }

    public void setSelected(boolean value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__SELECTED, value);
    }

    @SuppressWarnings("unchecked")
    public EList<CaseMarker> getMarkers() {
        // Live containment list: adding a marker here removes it from any case that held it
        // before, and removing it detaches it from this case.
        return (EList<CaseMarker>) eGet(ETTuningPackage.ET_TUNING_CASE__MARKERS, true, true);
    }

    @SuppressWarnings("unchecked")
    public EMap<ETEnumExecutionMetrics, BigDecimal> getStatistics() {
        // Backed by ETStatisticsEntry objects whose key is an execution metric and whose value is
        // a BigDecimal, so the list behaves as a map; the feature is unsettable, so
        // unsetStatistics clears it and isSetStatistics then reports false.
        return (EMap<ETEnumExecutionMetrics, BigDecimal>) eGet(ETTuningPackage.ET_TUNING_CASE__STATISTICS, true, true);
    }

    public void unsetStatistics() {
        eUnset(ETTuningPackage.ET_TUNING_CASE__STATISTICS);
    }

    public boolean isSetStatistics() {
        return eIsSet(ETTuningPackage.ET_TUNING_CASE__STATISTICS);
    }

    public ETEnumOptimizationState getOptimizationState() {
        return (ETEnumOptimizationState) eGet(ETTuningPackage.ET_TUNING_CASE__OPTIMIZATION_STATE, true, true);
    }

    public void setOptimizationState(ETEnumOptimizationState value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__OPTIMIZATION_STATE, value);
    }

    public ETEnumIndexOptimizationState getIndexOptimizationState() {
        return (ETEnumIndexOptimizationState) eGet(ETTuningPackage.ET_TUNING_CASE__INDEX_OPTIMIZATION_STATE, true, true);
    }

    public void setIndexOptimizationState(ETEnumIndexOptimizationState value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__INDEX_OPTIMIZATION_STATE, value);
    }

    public ETTuningCase getParent() {
        // parent is the opposite of the containment list childrenCases, so setting it moves this
        // case into the new parent's children and setting null removes it; it is transient and is
        // rebuilt from childrenCases when a saved model is read back.
        return (ETTuningCase) eGet(ETTuningPackage.ET_TUNING_CASE__PARENT, true, true);
    }

    public void setParent(ETTuningCase value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__PARENT, value);
    }

    @SuppressWarnings("unchecked")
    public EList<ETTuningCase> getChildrenCases() {
        // Adding a case here sets its parent to this case and takes it out of its previous
        // parent's list.
        return (EList<ETTuningCase>) eGet(ETTuningPackage.ET_TUNING_CASE__CHILDREN_CASES, true, true);
    }

    public ETCaseSource getSource() {
        // A plain reference: the case does not own its source, which the package places in the
        // job's sources containment list.
        return (ETCaseSource) eGet(ETTuningPackage.ET_TUNING_CASE__SOURCE, true, true);
    }

    public void setSource(ETCaseSource value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__SOURCE, value);
    }

    @SuppressWarnings("unchecked")
    public EList<ETBindVariable> getBindVariables() {
        // Contained, so copying or deleting the case takes its bind variables with it.
        return (EList<ETBindVariable>) eGet(ETTuningPackage.ET_TUNING_CASE__BIND_VARIABLES, true, true);
    }

    public String getSqlId() {
        return (String) eGet(ETTuningPackage.ET_TUNING_CASE__SQL_ID, true, true);
    }

    public void setSqlId(String value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__SQL_ID, value);
    }

    public Integer getChildNo() {
        // childNo uses EIntegerObject, so a case without one returns null.
        return (Integer) eGet(ETTuningPackage.ET_TUNING_CASE__CHILD_NO, true, true);
    }

    public void setChildNo(Integer value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__CHILD_NO, value);
    }

    @SuppressWarnings("unchecked")
    public EList<String> getSetupStatements() {
        // Many-valued string attribute left at Ecore's default uniqueness, so the list keeps
        // insertion order but ignores adding a statement it already holds.
        return (EList<String>) eGet(ETTuningPackage.ET_TUNING_CASE__SETUP_STATEMENTS, true, true);
    }

    @SuppressWarnings("unchecked")
    public EList<String> getCleanupStatements() {
        return (EList<String>) eGet(ETTuningPackage.ET_TUNING_CASE__CLEANUP_STATEMENTS, true, true);
    }

    @SuppressWarnings("unchecked")
    public EList<TableStatisticsElement> getTableStats() {
        return (EList<TableStatisticsElement>) eGet(ETTuningPackage.ET_TUNING_CASE__TABLE_STATS, true, true);
    }

    @SuppressWarnings("unchecked")
    public EList<TableColumnInfoElement> getColumnStats() {
        // Typed to TableColumnInfoElement, so an element of the base class alone cannot be added
        // here, although each element's own subElements may hold one.
        return (EList<TableColumnInfoElement>) eGet(ETTuningPackage.ET_TUNING_CASE__COLUMN_STATS, true, true);
    }

    @SuppressWarnings("unchecked")
    public EList<ETOutline> getOutlines() {
        return (EList<ETOutline>) eGet(ETTuningPackage.ET_TUNING_CASE__OUTLINES, true, true);
    }

    @SuppressWarnings("unchecked")
    public EList<ETPlanGuide> getPlanGuides() {
        return (EList<ETPlanGuide>) eGet(ETTuningPackage.ET_TUNING_CASE__PLAN_GUIDES, true, true);
    }

    public EnumHintType getHintType() {
        return (EnumHintType) eGet(ETTuningPackage.ET_TUNING_CASE__HINT_TYPE, true, true);
    }

    public void setHintType(EnumHintType value) {
        eSet(ETTuningPackage.ET_TUNING_CASE__HINT_TYPE, value);
    }

    /**
     * Kept outside the feature store, so saving, reflective copying and change notification all
     * ignore it and it is lost when a case is reloaded.
     */
    private RootQuery query;

    /**
     * Created once per case and never replaced; getIndexes hands out this same list, so callers
     * edit it in place.
     */
    private final List<Index> indexes = new ArrayList<Index>();

    public RootQuery getQuery() {
        return query;
    }

    public void setQuery(RootQuery value) {
        query = value;
    }

    public List<Index> getIndexes() {
        return indexes;
    }
}
