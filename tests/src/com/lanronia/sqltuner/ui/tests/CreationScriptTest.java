/*
 * Checks that AbstractCreationWizard.runScript executes a script of several statements against the
 * first configured datasource: a four-line script is run, then the table is read back over a
 * separate JDBC connection. The script's second line is a comment holding a semicolon, and the
 * first insert has a semicolon inside a string literal, so only a split that respects both gives
 * the two rows "a;b" and "c". ScriptWizard exposes the protected runScript and returns empty
 * answers from the other abstract hooks.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard;
import com.lanronia.talon.core.support.ETConfigurationManager;

/** Executing a creation script (index, outline, plan guide wizards) runs it statement by statement. */
public class CreationScriptTest {

    /**
     * Index 0 of getDatasources() is used, so at least one datasource must be configured, and the
     * casts of getData() to ServerIdentifier assume it is a server connection.
     */
    private final IETDatasource datasource = ETConfigurationManager.getDatasources()[0];

    @AfterEach
    public void dropTable() throws Exception {
        try (Connection connection = ((ServerIdentifier) datasource.getData()).openConnection();
                Statement statement = connection.createStatement()) {
            // "if exists" keeps this cleanup from failing when the test stopped before its create
            // statement ran.
            statement.execute("drop table if exists creation_script_test");
        }
    }

    @Test
    public void theScriptIsSplitIntoItsStatements() throws Exception {
        final String script = "create table creation_script_test (v varchar(20));\n"
                + "-- a comment; not a statement\n"
                + "insert into creation_script_test values ('a;b');\n"
                + "insert into creation_script_test values ('c')";
        new ScriptWizard(datasource).runScript(script);
        try (Connection connection = ((ServerIdentifier) datasource.getData()).openConnection();
                Statement statement = connection.createStatement();
                ResultSet rows = statement.executeQuery("select string_agg(v, ',' order by v) from creation_script_test")) {
            rows.next();
            // string_agg ordered by v joins the values with commas, so "a;b,c" shows both inserts
            // ran whole and the comment line added no row; a split on every ';' would have cut the
            // first insert apart.
            assertEquals("a;b,c", rows.getString(1));
        }
    }

    /** A creation wizard whose script is run directly. */
    private static class ScriptWizard extends AbstractCreationWizard {
        ScriptWizard(final IETDatasource datasource) {
            // The case list is empty because running a script involves no tuning case; the pool
            // provider only hands back the datasource under test.
            super(Collections.<ETTuningCase>emptyList(), new IConnectionPoolProvider() {
                public IETDatasource getDatasource() {
                    return datasource;
                }
            });
        }

        @Override
        protected void runScript(String script) {
            super.runScript(script);
        }

        protected String getHelpID() {
            return null;
        }

        protected void showErrorMessage(Throwable exp) {
        }

        protected String getEditorName() {
            return null;
        }

        protected String getScript() {
            return null;
        }
    }
}
