/*
 * Declares the tuning case of the EMF model, which forms a tree through getParent and
 * getChildrenCases and points back to the ETCaseSource it came from. A case holds its statement in
 * three forms (statement, executable statement, display text), the catalog and schema it runs in,
 * execution, optimization and index states, per-metric statistics keyed by ETEnumExecutionMetrics,
 * markers and bind variables. It also holds setup and cleanup statements and the table and column
 * statistics, outlines and plan guides gathered for it. Execution state and statistics are
 * unsettable, so isSet can tell an explicit value from the default.
 */
package com.lanronia.sqltuner.core.model;

import java.util.List;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.RootQuery;

import java.math.BigDecimal;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;

/** A tuning case: a statement of a source (a root case) or one generated from its parent. */
public interface ETTuningCase extends EObject {

    boolean isProcessed();

    void setProcessed(boolean value);

    String getName();

    void setName(String value);

    String getId();

    void setId(String value);

    String getStatement();

    void setStatement(String value);

    String getExecutableStatement();

    void setExecutableStatement(String value);

    String getDisplayText();

    void setDisplayText(String value);

    ETTuningCaseType getType();

    void setType(ETTuningCaseType value);

    Float getCost();

    void setCost(Float value);

    String getCatalog();

    void setCatalog(String value);

    String getSchema();

    void setSchema(String value);

    boolean isValid();

    void setValid(boolean value);

    boolean isTransformable();

    void setTransformable(boolean value);

    ETEnumCaseExecution getExecutionState();

    void setExecutionState(ETEnumCaseExecution value);

    /**
     * Returns the execution state to its unset condition; isSetExecutionState then reports false.
     */
    void unsetExecutionState();

    boolean isSetExecutionState();

    boolean isSelected();

    void setSelected(boolean value);

    EList<CaseMarker> getMarkers();

    EMap<ETEnumExecutionMetrics, BigDecimal> getStatistics();

    /**
     * Returns the statistics to the unset condition that isSetStatistics reports, telling never
     * measured apart from measured.
     */
    void unsetStatistics();

    boolean isSetStatistics();

    ETEnumOptimizationState getOptimizationState();

    void setOptimizationState(ETEnumOptimizationState value);

    ETEnumIndexOptimizationState getIndexOptimizationState();

    void setIndexOptimizationState(ETEnumIndexOptimizationState value);

    /**
     * Paired with getChildrenCases as the two ends of the case tree.
     */
    ETTuningCase getParent();

    void setParent(ETTuningCase value);

    EList<ETTuningCase> getChildrenCases();

    ETCaseSource getSource();

    void setSource(ETCaseSource value);

    EList<ETBindVariable> getBindVariables();

    String getSqlId();

    void setSqlId(String value);

    Integer getChildNo();

    void setChildNo(Integer value);

    EList<String> getSetupStatements();

    EList<String> getCleanupStatements();

    EList<TableStatisticsElement> getTableStats();

    EList<TableColumnInfoElement> getColumnStats();

    EList<ETOutline> getOutlines();

    EList<ETPlanGuide> getPlanGuides();

    /** The hint a generated case was made with; null for other cases. */
    EnumHintType getHintType();

    void setHintType(EnumHintType value);

    /** The query model the analysis computed for the statement; not saved. */
    RootQuery getQuery();

    void setQuery(RootQuery value);

    /** The indexes of the case's index analysis; not saved. */
    List<Index> getIndexes();
}
