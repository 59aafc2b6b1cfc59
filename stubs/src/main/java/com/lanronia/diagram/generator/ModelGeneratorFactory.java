/* Stand-in for the host platform's com.lanronia.diagram.generator.ModelGeneratorFactory (not available): makes the
 * job that builds the query model and the index analysis of a statement (ModelGeneratorJob). */
package com.lanronia.diagram.generator;

import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;

public final class ModelGeneratorFactory {

    private ModelGeneratorFactory() {
    }

    /**
     * @param provider the tuning job's manager, whose datasource is analysed
     * @param catalog the catalog of the statement, or null
     * @param schema the schema unqualified names are in, or null for the connection's own
     * @param statement the statement as written (positions in the model refer to it)
     * @param processedStatement the statement as it is explained (bind variables replaced)
     * @param title name of the job
     * @param setupStatements run before the statement is explained
     * @param cleanupStatements run afterwards
     * @param fullRefresh whether cached catalogue data is to be read again (nothing is cached here)
     * @return an unscheduled {@link ModelGeneratorJob}
     */
    public static Job getModelGenerator(IConnectionPoolProvider provider, String catalog, String schema, String statement,
            String processedStatement, String title, List<String> setupStatements, List<String> cleanupStatements,
            boolean fullRefresh) {
        return new ModelGeneratorJob(provider, catalog, schema, statement, processedStatement, title, setupStatements,
                cleanupStatements);
    }
}
