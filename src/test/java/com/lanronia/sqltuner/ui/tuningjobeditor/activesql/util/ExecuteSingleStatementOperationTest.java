/*
 * Runs single statements through ExecuteSingleStatementOperation on the first configured
 * datasource. A successful query returns a DataStorage whose rows are read through a format
 * iterator. A failing statement is expected to return normally and leave its error in
 * getSqlEngineException. Each test calls terminate in finally.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.FormatIterator;
import com.lanronia.talon.core.support.ETConfigurationManager;

/**
 * The statement runner behind the SGA rights check, on the PostgreSQL datasource of the shipped settings: rows come
 * back through the engine, and a server error is kept for the caller.
 */
class ExecuteSingleStatementOperationTest {

    private static ExecuteSingleStatementOperation operation() {
        // Index 0 assumes the configuration lists at least one datasource; with an empty array the
        // access throws ArrayIndexOutOfBoundsException.
        return new ExecuteSingleStatementOperation(ETConfigurationManager.getDatasources()[0]);
    }

    @Test
    void returnsTheRowsOfAQuery() throws Exception {
        ExecuteSingleStatementOperation op = operation();
        try {
            // Filters pg_class to its own catalog row, which a PostgreSQL database has.
            DataStorage data = op.executeSQLWithResult("select relname from pg_class where relname = 'pg_class'", null);
            assertNull(op.getSqlEngineException());
            FormatIterator rows = data.getFormatIterator(0);
            assertTrue(rows.hasNext());
            // next moves to the first row before asString reads its first column.
            rows.next();
            assertEquals("pg_class", rows.asString(0));
        } finally {
            op.terminate();
        }
    }

    @Test
    void reportsTheServerErrorOfAMissingTable() throws Exception {
        ExecuteSingleStatementOperation op = operation();
        try {
            // The return value is ignored. The call has to return without throwing, because the
            // error is read from the operation afterwards.
            op.executeSQLWithResult("select * from no_such_table", null);
            assertNotNull(op.getSqlEngineException());
            // The server's message names the missing table.
            assertTrue(op.getSqlEngineException().getMessage().contains("no_such_table"));
        } finally {
            op.terminate();
        }
    }
}
