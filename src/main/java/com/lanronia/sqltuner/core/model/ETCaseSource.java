package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** Where root cases come from: a SQL file, a database object, an SGA scan or text typed in (custom). */
public interface ETCaseSource extends EObject {

    String getName();

    void setName(String value);

    String getStatement();

    void setStatement(String value);

    String getCatalog();

    void setCatalog(String value);

    String getSchema();

    void setSchema(String value);

    String getSqlId();

    void setSqlId(String value);

    Integer getChildNo();

    void setChildNo(Integer value);

    ETTuningSourceType getSourceType();

    void setSourceType(ETTuningSourceType value);

    EList<ETBindVariable> getGlobalBindVariables();
}
