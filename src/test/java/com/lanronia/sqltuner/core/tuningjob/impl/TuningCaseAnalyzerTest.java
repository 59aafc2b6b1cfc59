/*
 * Checks that TuningCaseAnalyzer reports the tables a case's statement reads and a map from each
 * filtered column to how that column is compared. The analyzer helper wraps the statement in a
 * case and wraps a PostgreSQL job with schema hr in an ETTuningJobManager. The column helper
 * builds the expected map keys. A freshly built key only finds its entry if
 * ETDatabaseColumnElement equality compares schema, table and name by value.
 */
package com.lanronia.sqltuner.core.tuningjob.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.viewstatistics.EnumSkewConditionType;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;

/** The statistics actions look up the tables and the compared columns of a case. */
class TuningCaseAnalyzerTest {

    @Test
    void tablesAndComparedColumnsWithHowTheyAreCompared() {
        TuningCaseAnalyzer analyzer = analyzer("SELECT e.ename FROM emp e JOIN dept d ON d.deptno = e.deptno "
                + "WHERE e.job = :job AND e.sal > 1000 AND d.loc IN ('X', 'Y')");

        // Only the first table is checked. The statement names no schema, so the expected "hr" can
        // only come from the job's schema.
        ObjectIdentifier emp = analyzer.getTablesFromTuningcase().iterator().next();
        assertEquals("hr.emp", emp.getSchema() + '.' + emp.getName());
        // The map holds one entry per filtered column, and its value is the kind of comparison.
        Map<ETDatabaseColumnElement, EnumSkewConditionType> columns = analyzer.getColumnsFromTuningCase(true);
        // A bind variable compared with = gives BIND_EQUALITY.
        assertEquals(EnumSkewConditionType.BIND_EQUALITY, columns.get(column("emp", "job")));
        // A literal compared with > gives LITERAL_RANGE.
        assertEquals(EnumSkewConditionType.LITERAL_RANGE, columns.get(column("emp", "sal")));
        // An IN list of literals counts as equality, so it also gives LITERAL_EQUALITY.
        assertEquals(EnumSkewConditionType.LITERAL_EQUALITY, columns.get(column("dept", "loc")));
        // Three and not five: the join condition d.deptno = e.deptno compares two columns and adds
        // neither of them.
        assertEquals(3, columns.size());
    }

    @Test
    void aTableJoinedAfterOneWithoutAliasAndASchemaQualifiedColumn() {
        // emp has no alias and is referenced by its bare table name, while d is the alias of the
        // table joined after it. hr.emp.sal adds a schema qualifier to that same column.
        Map<ETDatabaseColumnElement, EnumSkewConditionType> columns = analyzer("SELECT ename FROM emp JOIN dept d "
                + "ON d.deptno = emp.deptno WHERE d.loc = 'X' AND hr.emp.sal > 1000").getColumnsFromTuningCase(true);
        assertEquals(EnumSkewConditionType.LITERAL_EQUALITY, columns.get(column("dept", "loc")));
        // The schema-qualified reference resolves to the same key as an unqualified emp.sal.
        assertEquals(EnumSkewConditionType.LITERAL_RANGE, columns.get(column("emp", "sal")));
        assertEquals(2, columns.size());
    }

    /** The analyzer of a case with the statement, in a PostgreSQL job on schema hr. */
    private static TuningCaseAnalyzer analyzer(String statement) {
        ETTuningJob job = ETTuningFactory.eINSTANCE.createETTuningJob();
        job.setServerType(EnumServerType.POSTGRESQL);
        job.setSchema("hr");
        ETTuningCase tuningCase = ETTuningFactory.eINSTANCE.createETTuningCase();
        tuningCase.setStatement(statement);
        // The analyzer gets the case together with a manager over the job that holds the server
        // type and schema.
        return new TuningCaseAnalyzer(new ETTuningJobManager(job), tuningCase);
    }

    private static ETDatabaseColumnElement column(String table, String name) {
        ETDatabaseColumnElement column = new ETDatabaseColumnElement();
        column.setSchema("hr");
        column.setTable(table);
        column.setName(name);
        return column;
    }
}
