/*
 * Round-trips a tuning job through a .tun file. The test builds two sources, each with a root case
 * that carries a bind variable, a marker and one child case with a cost and an elapsed-time
 * statistic. EMFPersistenceUtil.write stores the job through a stream, and load reads it back by
 * path. EcoreUtil.equals then compares the two object trees. The checks that follow cover the
 * decimal statistic and the case-to-source reference on the second source.
 */
package com.lanronia.sqltuner.core.tuningjob.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;

/** A job written to a .tun file reads back equal. */
class EMFPersistenceUtilTest {

    /**
     * Short alias for the model factory, used for every object the test builds.
     */
    private static final ETTuningFactory F = ETTuningFactory.eINSTANCE;

    @Test
    void jobSavedToTunFileLoadsBackEqual(@TempDir Path dir) throws Exception {
        ETTuningJob job = F.createETTuningJob();
        job.setName("job");
        job.setDatasourceID("tuner");
        // Two passes, so the index-1 checks below fail if only the first source or case survives,
        // or if a reference points at the wrong source.
        for (int s = 1; s <= 2; s++) {
            ETCaseSource source = F.createETCaseSource();
            source.setName("source " + s);
            source.setSourceType(F.createETTuningSourceType());
            source.setStatement("SELECT * FROM t" + s + " WHERE id = :id");
            job.getSources().add(source);
            ETTuningCase root = F.createETTuningCase();
            root.setName("case " + s);
            // The case only refers to its source, which the job contains, so after loading this
            // link has to be resolved rather than copied.
            root.setSource(source);
            root.setStatement(source.getStatement());
            ETBindVariable variable = F.createETBindVariable();
            variable.setName("id");
            variable.setType("integer");
            variable.setValue("7");
            root.getBindVariables().add(variable);
            CaseMarker marker = F.createCaseMarker();
            marker.setType(ETEnumMarkerType.BIND_VARIABLE);
            marker.setMessage("check id");
            root.getMarkers().add(marker);
            ETTuningCase child = F.createETTuningCase();
            child.setName("case " + s + ".1");
            child.setCost(Float.valueOf(3.5f));
            // BigDecimal.equals compares the scale too, so "12.25" has to come back with two
            // decimal places and not as an equal value with another scale.
            child.getStatistics().put(ETEnumExecutionMetrics.ELAPSED_TIME, new BigDecimal("12.25"));
            root.getChildrenCases().add(child);
            job.getTuningCases().add(root);
        }
        Path file = dir.resolve("job.tun");
        // try-with-resources closes the stream before load opens the file, so the whole document
        // is on disk by then.
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            EMFPersistenceUtil.write(job, out);
        }

        ETTuningJob loaded = EMFPersistenceUtil.load(file.toString());

        // Files.readString decodes the file as UTF-8, so this also requires a text form in which
        // names appear verbatim.
        assertTrue(Files.readString(file).contains("source 2"));
        // EcoreUtil.equals compares attributes, references and contained objects recursively, so
        // every field set above takes part.
        assertTrue(EcoreUtil.equals(job, loaded));
        ETTuningCase loadedChild = loaded.getTuningCases().get(1).getChildrenCases().get(0);
        assertEquals(new BigDecimal("12.25"), loadedChild.getStatistics().get(ETEnumExecutionMetrics.ELAPSED_TIME));
        // assertSame, not assertEquals: the loaded case must point at the very source object held
        // in the loaded job's sources.
        assertSame(loaded.getSources().get(1), loaded.getTuningCases().get(1).getSource());
    }
}
