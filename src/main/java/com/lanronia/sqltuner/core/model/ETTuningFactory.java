package com.lanronia.sqltuner.core.model;

import org.eclipse.emf.ecore.EFactory;

import com.lanronia.sqltuner.core.model.impl.ETTuningFactoryImpl;

/** Creates the objects of the tuning model. */
public interface ETTuningFactory extends EFactory {

    ETTuningFactory eINSTANCE = ETTuningFactoryImpl.init();

    ETTuningJob createETTuningJob();

    ETTuningCase createETTuningCase();

    ETCaseSource createETCaseSource();

    /** A source type of kind {@link ETEnumSourceType#CUSTOM} (statement text given by the user). */
    ETTuningSourceType createETTuningSourceType();

    ETSQLFileSourceType createETSQLFileSourceType();

    ETDBObjectSourceType createETDBObjectSourceType();

    ETOracleSGASourceType createETOracleSGASourceType();

    ETBindVariable createETBindVariable();

    CaseMarker createCaseMarker();

    ETOutline createETOutline();

    ETPlanGuide createETPlanGuide();

    TableStatisticsElement createTableStatisticsElement();

    TableColumnInfoElement createTableColumnInfoElement();

    TableModificationElement createTableModificationElement();
}
