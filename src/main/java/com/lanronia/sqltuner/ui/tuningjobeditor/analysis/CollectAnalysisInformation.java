/*
 * Runs one background model-generation job for a tuning case and then returns this object to a
 * shared queue. startJob reads the explain-plan statement, catalog, schema, title and setup and
 * cleanup statements, builds the generator job and schedules it. A listener registers the job as
 * an analysis job when it starts; when it is done, the listener populates the analysis page on the
 * UI thread if a model exists and the job was not cancelled, logs errors and warnings, clears the
 * tuning case, queues this object and unregisters the job. setTuningCase must be called again
 * before the next startJob can run.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.diagram.generator.ModelGeneratorFactory;
import com.lanronia.diagram.generator.ModelGeneratorJob;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.core.variableanalysis.ProcessedStatement;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

public class CollectAnalysisInformation {
	
	private static final Log LOG   = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), CollectAnalysisInformation.class);

	/**
	 * Null until startJob first runs; each start replaces it.
	 */
	private Job job;
	private ETTuningCase tuningCase;
	private ETTuningJobEditorAnalysisPage analysisPage;
	/**
	 * This instance is put back here after each job ends; put blocks while a bounded queue is
	 * full.
	 */
	private BlockingQueue<CollectAnalysisInformation> collectJobs;
	
	public CollectAnalysisInformation(ETTuningCase tuningCase, ETTuningJobEditorAnalysisPage analysisPage, BlockingQueue<CollectAnalysisInformation> collectJobs) {
		this.tuningCase = tuningCase;
		this.analysisPage = analysisPage;
		this.collectJobs = collectJobs;
	}
	
	/**
	 * Re-arms an instance whose previous job cleared its case.
	 */
	public void setTuningCase(ETTuningCase tCase) {
		this.tuningCase = tCase;
	}
	
	/**
	 * was Executed will return true if
	 * the tuningcase has been set to null since 
	 * it has already been applied.
	 */
	public boolean wasExecuted() {
		if(tuningCase == null)
			return true;
		else
			return false;
	}
	
	public Job getJob() {
		return job;
	}
	
	/**
	 * All inputs are read synchronously on the calling thread before the job is scheduled.
	 */
	public void startJob() {
	
		// no-op: shouldn't happen if tuningCase hasn't been set 
		if(tuningCase == null)
			return;
		
		ETTuningJobManager tuningJobManager = analysisPage.getTuningJobManager();
		ProcessedStatement stmt = tuningJobManager.extractExplainPlanStatement(tuningCase);
		
        job = ModelGeneratorFactory.getModelGenerator(tuningJobManager,
                	tuningJobManager.getCatalog(tuningCase),
                	tuningJobManager.getSchema(tuningCase),
                	tuningCase.getStatement(),
               	stmt.getProcessedStatement(),
               	analysisPage.getEditor().getTitle(),
               	tuningCase.getSetupStatements(),
               	tuningCase.getCleanupStatements(),
               	false);
		
        job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void aboutToRun(IJobChangeEvent event) {
				// Registration happens when the job starts running, not when it is scheduled.
				ModelGeneratorJob modelJob = (ModelGeneratorJob)event.getJob();
				analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, modelJob);
			}
        	
            public void done(IJobChangeEvent event) {
                 final ModelGeneratorJob modelJob = (ModelGeneratorJob)event.getJob();

                 if (modelJob.getModel() != null && !modelJob.isCancelled()) {
                      // syncExec holds the job thread until populate has finished, so populate
                      // still sees the tuning case that is cleared further down.
                      Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                  analysisPage.populate(tuningCase, modelJob.getModel(), modelJob.getSuggestedIndexes(), true);
                            }
                      });
                 }
                 // Both severities are read as sets of messages: errors are logged at error level,
                 // warnings at warn level.
                 for(String message: (Set<String>) modelJob.getErrors().get(IStatus.ERROR)) {
                     LOG.error(message);
                 }
                 for(String message: (Set<String>) modelJob.getErrors().get(IStatus.WARNING)) {
                     LOG.warn(message);
                 }

                 try {
					// The case is cleared before the put, so wasExecuted already returns true once
					// this instance is on the queue; if the put is interrupted, the case stays
					// cleared but the instance is not queued.
					tuningCase = null;
					collectJobs.put(CollectAnalysisInformation.this);
				} catch (InterruptedException e) {
				}
				// Runs after the put, including when the put was interrupted, because that
				// exception is caught above.
				analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, modelJob);
            }
       });
       job.schedule();
	}
}
