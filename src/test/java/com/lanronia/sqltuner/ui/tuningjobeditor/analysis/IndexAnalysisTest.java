package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.diagram.emf.ContainerNode;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.TableContainer;
import com.lanronia.diagram.generator.ModelGeneratorFactory;
import com.lanronia.diagram.generator.ModelGeneratorJob;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.IndexConfig;
import com.lanronia.sqltuner.core.utils.IndexElementComparator.AnalysisResolution;
import com.lanronia.sqltuner.core.utils.TunerUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IndexAnalysisTest
{
    private static final String URL = "jdbc:postgresql://localhost:5432/tuner";

    @Test
    void joinOnUnindexedColumnSuggestsAnIndexThatTheScriptCreates() throws Exception
    {
        ETTuningJob job = ETTuningFactory.eINSTANCE.createETTuningJob();
        job.setDatasourceID("tuner");
        job.setServerType(EnumServerType.POSTGRESQL);
        ETTuningJobManager manager = new ETTuningJobManager(job);
        try (Connection connection = DriverManager.getConnection(URL, "tuner", "tuner");
                Statement st = connection.createStatement())
        {
            st.execute("DROP TABLE IF EXISTS ia_order, ia_customer");
            st.execute("CREATE TABLE ia_customer (id INT PRIMARY KEY, name VARCHAR(40))");
            st.execute("CREATE TABLE ia_order (order_no INT, customer_id INT, amount INT)");
            try
            {
                String sql = "SELECT o.amount FROM ia_customer c JOIN ia_order o ON o.customer_id = c.id WHERE c.id = 1";
                ModelGeneratorJob generator = (ModelGeneratorJob) ModelGeneratorFactory.getModelGenerator(manager, null,
                        "public", sql, sql, "analysis", List.of(), List.of(), false);
                generator.schedule();
                generator.join();

                List<Index> existing = new ArrayList<Index>();
                for (ContainerNode node : generator.getModel().getContainerNodes(true, true, true, true))
                {
                    existing.addAll(((TableContainer) node).getIndexes());
                }
                assertEquals(1, existing.size());
                assertEquals("ia_customer_pkey", existing.get(0).getName());
                assertEquals(AnalysisResolution.EXISTING, AnalysisResolution.get(existing.get(0)));
                assertTrue(existing.get(0).isUsed());

                List<Index> suggested = new ArrayList<Index>(generator.getSuggestedIndexes());
                assertEquals(1, suggested.size());
                Index index = suggested.get(0);
                assertEquals(AnalysisResolution.SUGGEST, AnalysisResolution.get(index));
                assertEquals("customer_id", index.getColumns().get(0).getName());
                index.setType(IndexConfig.getIndexConfigs(EnumServerType.POSTGRESQL)[0].getBaseType());

                String script = IndexScriptBuilder.getExecutionScript(suggested, "tuner");
                assertEquals("CREATE INDEX ia_order_customer_id_idx ON public.ia_order (customer_id);", script.trim());

                IFragmentManager fragments = FragmentManagerFactory.createFragmentManager(EnumParserVersion.POSTGRESQL);
                fragments.parse(script);
                TunerUtils.runStatements(fragments.getStatements(), manager, true);
                try (ResultSet rs = connection.getMetaData().getIndexInfo(null, "public", "ia_order", false, false))
                {
                    assertTrue(rs.next());
                    assertEquals("ia_order_customer_id_idx", rs.getString("INDEX_NAME"));
                }
            }
            finally
            {
                manager.resetConnectionPool();
                st.execute("DROP TABLE IF EXISTS ia_order, ia_customer");
            }
        }
    }
}
