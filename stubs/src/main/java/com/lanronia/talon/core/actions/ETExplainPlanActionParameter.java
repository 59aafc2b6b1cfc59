/* Stand-in for the host platform's com.lanronia.talon.core.actions.ETExplainPlanActionParameter (not
 * available): what to explain: a statement (left), or two to compare (left and right), with their setup and
 * cleanup statements, on one datasource. The catalog, SQL ids, initial statements, statement ids and child numbers
 * the plug-in passes are not kept: the plain explain does not use them. */
package com.lanronia.talon.core.actions;

import java.util.List;
import java.util.Set;

public class ETExplainPlanActionParameter {

    private final String datasourceID;
    private final Set<String> users;
    private final Side left = new Side();
    private final Side right = new Side();

    /** The statements and names of one side. */
    public static class Side {
        private String statement;
        private List<String> setupStatements;
        private List<String> cleanupStatements;
        private String name;

        public String getStatement() {
            return statement;
        }

        public List<String> getSetupStatements() {
            return setupStatements;
        }

        public List<String> getCleanupStatements() {
            return cleanupStatements;
        }

        public String getName() {
            return name;
        }
    }

    public ETExplainPlanActionParameter(String datasourceID, String catalog, String leftStatement,
            List<String> leftSetupStatements, List<String> leftCleanupStatements, String rightStatement,
            List<String> rightSetupStatements, List<String> rightCleanupStatements, Set<String> users,
            String leftSqlId, String rightSqlId) {
        this.datasourceID = datasourceID;
        this.users = users;
        left.statement = leftStatement;
        left.setupStatements = leftSetupStatements;
        left.cleanupStatements = leftCleanupStatements;
        right.statement = rightStatement;
        right.setupStatements = rightSetupStatements;
        right.cleanupStatements = rightCleanupStatements;
    }

    public String getDatasourceID() {
        return datasourceID;
    }

    public Set<String> getUsers() {
        return users;
    }

    public Side getLeft() {
        return left;
    }

    /** @return the right side; its statement is null when only one statement is explained */
    public Side getRight() {
        return right;
    }

    public void setLeftInitialStatement(String statement) {
    }

    public void setLeftSetupStatements(List<String> statements) {
        left.setupStatements = statements;
    }

    public void setLeftCleanupStatements(List<String> statements) {
        left.cleanupStatements = statements;
    }

    public void setLeftStatementId(String id) {
    }

    public void setLeftChildNo(String childNo) {
    }

    public void setLeftName(String name) {
        left.name = name;
    }

    public void setRightInitialStatement(String statement) {
    }

    public void setRightSetupStatements(List<String> statements) {
        right.setupStatements = statements;
    }

    public void setRightCleanupStatements(List<String> statements) {
        right.cleanupStatements = statements;
    }

    public void setRightStatementId(String id) {
    }

    public void setRightChildNo(String childNo) {
    }

    public void setRightName(String name) {
        right.name = name;
    }
}
