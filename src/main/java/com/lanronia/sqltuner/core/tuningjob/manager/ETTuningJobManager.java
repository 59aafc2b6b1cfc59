package com.lanronia.sqltuner.core.tuningjob.manager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.ETMessages;
import com.lanronia.sqltuner.core.casegeneration.CaseGenerator;
import com.lanronia.sqltuner.core.execution.CaseExecutionJob;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.model.ETTuningSourceType;
import com.lanronia.sqltuner.core.tuningjob.IMapStateListener;
import com.lanronia.sqltuner.core.tuningjob.TuningDataJobsManager;
import com.lanronia.sqltuner.core.tuningjob.impl.BindVariablesHandler;
import com.lanronia.sqltuner.core.tuningjob.impl.SourceParser;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningCaseValidator;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobProcessor;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.core.variableanalysis.ProcessedStatement;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;

/**
 * The engine behind a tuning-job editor: holds the job, its datasource and connection pool, turns sources
 * into root cases, and runs the work on cases (parsing, cost, generation, refresh) as tasks of a queue,
 * one at a time on a worker thread. Model changes and processing events reach the model-change listeners.
 */
public class ETTuningJobManager implements IConnectionPoolProvider {

    private static final Log log = ETLogFactory.getLog(null, ETTuningJobManager.class);

    private final ETTuningJob tuningJob;

    private final NamingManager namingManager;

    private final TuningDataJobsManager tuningDataJobsManager = new TuningDataJobsManager();

    private final List<IDirtyStateListener> dirtyStateListeners = new CopyOnWriteArrayList<IDirtyStateListener>();

    private final List<IDataSourceChangedListener> dataSourceListeners = new CopyOnWriteArrayList<IDataSourceChangedListener>();

    private final List<IModelChangeListener> modelListeners = new CopyOnWriteArrayList<IModelChangeListener>();

    private final List<IMapStateListener> processListeners = new CopyOnWriteArrayList<IMapStateListener>();

    /** Tasks waiting for the worker. */
    private final LinkedBlockingDeque<TuningJobProcessor> tasksQueue = new LinkedBlockingDeque<TuningJobProcessor>();

    /** Tasks being run, by target. */
    private final Map<Object, TuningJobProcessor> onProcessTasks = new ConcurrentHashMap<Object, TuningJobProcessor>();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Tuning job tasks"); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });

    private final EContentAdapter modelAdapter = new EContentAdapter() {
        @Override
        public void notifyChanged(Notification notification) {
            super.notifyChanged(notification);
            if (notification.isTouch()) {
                return;
            }
            for (IModelChangeListener listener : modelListeners) {
                try {
                    listener.modelChanged(notification);
                } catch (RuntimeException e) {
                    log.error(e.getMessage(), e);
                }
            }
            markDirty(true);
        }
    };

    private volatile boolean dirty;

    private IPath currentFilePath;

    private ConnectionPool connectionPool;

    private CaseExecutionJob executionJob;

    public ETTuningJobManager(ETTuningJob tuningJob) {
        this.tuningJob = tuningJob;
        this.namingManager = new NamingManager(this);
        tuningJob.eAdapters().add(modelAdapter);
    }

    public ETTuningJob getTuningJob() {
        return tuningJob;
    }

    /** Stops the tasks, the jobs and the listeners and closes the connections. */
    public void dispose() {
        cancelProcessors();
        tuningDataJobsManager.cancelAllRunningJobs();
        worker.shutdownNow();
        tuningJob.eAdapters().remove(modelAdapter);
        modelListeners.clear();
        dirtyStateListeners.clear();
        dataSourceListeners.clear();
        processListeners.clear();
        resetConnectionPool();
    }

    // ---------------------------------------------------------------------------------------------
    // Datasource, catalog, schema, connections

    public String getDatasourceID() {
        return tuningJob.getDatasourceID();
    }

    /** @return the job's datasource, or null when it is not (or no longer) registered */
    @Override
    public IETDatasource getDatasource() {
        String id = getDatasourceID();
        return id == null ? null : ETConfigurationManager.getDatasourcebyID(id);
    }

    /**
     * Moves the job to another datasource: the job takes its alias, server, type and version, the
     * connections are reset and the datasource-changed listeners are told.
     */
    public void setDatasourceUniqueIdentifier(String datasourceID) {
        tuningJob.setDatasourceID(datasourceID);
        IETDatasource datasource = getDatasource();
        if (datasource != null) {
            tuningJob.setDatasourceAlias(datasource.getAlias());
            tuningJob.setServerName(datasource.getServerName());
            tuningJob.setServerType(datasource.getServerType());
            tuningJob.setServerVersion(datasource.getServerVersion());
        }
        resetConnectionPool();
        for (IDataSourceChangedListener listener : dataSourceListeners) {
            listener.dataSourceChanged(datasourceID);
        }
    }

    public void addDataSourceChangedListener(IDataSourceChangedListener listener) {
        dataSourceListeners.add(listener);
    }

    public String getCatalog() {
        return tuningJob.getCatalog();
    }

    public void setCatalog(String catalog) {
        tuningJob.setCatalog(catalog);
    }

    /** The case's catalog, else the nearest ancestor's, else the job's. */
    public String getCatalog(ETTuningCase tuningCase) {
        for (ETTuningCase current = tuningCase; current != null; current = current.getParent()) {
            if (current.getCatalog() != null) {
                return current.getCatalog();
            }
        }
        return tuningJob.getCatalog();
    }

    /**
     * The case's schema, else the nearest ancestor's. A case with a catalog of its own and no schema
     * takes that catalog's default schema; otherwise the job's schema, else the parsing user.
     */
    public String getSchema(ETTuningCase tuningCase) {
        for (ETTuningCase current = tuningCase; current != null; current = current.getParent()) {
            if (current.getSchema() != null) {
                return current.getSchema();
            }
            if ((current.getCatalog() != null) && !current.getCatalog().equals(tuningJob.getCatalog())
                    && (getDatasourceID() != null)) {
                return OptimizerUtils.getDefaultSchema(current.getCatalog(), getDatasourceID());
            }
        }
        return tuningJob.getSchema() != null ? tuningJob.getSchema() : tuningJob.getParsingUser();
    }

    public void setSchemaForTuningJob(String schema) {
        tuningJob.setSchema(schema);
    }

    public void setParsingUser(String parsingUser) {
        tuningJob.setParsingUser(parsingUser);
    }

    /** The pool of connections to the job's datasource (which must exist), opened on first use. */
    public synchronized IConnectionPool getConnectionPool() {
        if (connectionPool == null) {
            connectionPool = new ConnectionPool(getDatasource());
        }
        return connectionPool;
    }

    /** Closes the pooled connections; the next use opens new ones (for a new datasource or catalog). */
    public synchronized void resetConnectionPool() {
        if (connectionPool != null) {
            connectionPool.close();
            connectionPool = null;
        }
    }

    public void setCurrentFilePath(IPath path) {
        this.currentFilePath = path;
    }

    public IPath getCurrentFilePath() {
        return currentFilePath;
    }

    // ---------------------------------------------------------------------------------------------
    // Dirty state and listeners

    public void markDirty(boolean isDirty) {
        if (dirty != isDirty) {
            dirty = isDirty;
            for (IDirtyStateListener listener : dirtyStateListeners) {
                listener.dirtyStateChanged();
            }
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void addDirtyStateListener(IDirtyStateListener listener) {
        dirtyStateListeners.add(listener);
    }

    public void addModelChangeListener(IModelChangeListener listener) {
        modelListeners.add(listener);
    }

    public void removeModelChangeListener(IModelChangeListener listener) {
        modelListeners.remove(listener);
    }

    /** Sends a processing event to the model-change listeners. */
    public void fireEvent(int type, ETTuningCase data, String message) {
        TuningJobControllerEvent event = new TuningJobControllerEvent(type, data, message);
        for (IModelChangeListener listener : modelListeners) {
            try {
                listener.handlerChanged(event);
            } catch (RuntimeException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public NamingManager getNamingManager() {
        return namingManager;
    }

    public TuningDataJobsManager getTuningDataJobsManager() {
        return tuningDataJobsManager;
    }

    // ---------------------------------------------------------------------------------------------
    // Cases and sources

    public List<ETTuningCase> getRootCases() {
        return Collections.unmodifiableList(new ArrayList<ETTuningCase>(tuningJob.getTuningCases()));
    }

    /** A custom source named after the label (made unique) holding the SQL text. */
    public ETCaseSource createSimpleNewSource(String name, String text) {
        ETTuningSourceType type = ETTuningFactory.eINSTANCE.createETTuningSourceType();
        return createNewSource(type, name, text);
    }

    public void createAndAddSimpleNewSource(String name, String text) {
        addTuningSource(createSimpleNewSource(name, text));
    }

    /** A source of the given type, named from it; its SQL is read when it is added. */
    public ETCaseSource createNewSource(ETTuningSourceType sourceType) {
        return createNewSource(sourceType, SourceParser.getDefaultName(sourceType), null);
    }

    /** A source of the given type with a name and, when not null, the SQL text to use. */
    public ETCaseSource createNewSource(ETTuningSourceType sourceType, String name, String text) {
        ETCaseSource source = ETTuningFactory.eINSTANCE.createETCaseSource();
        source.setName(namingManager.getUniqueSourceName(name));
        source.setSourceType(sourceType);
        source.setStatement(text);
        return source;
    }

    public void createAndAddNewSource(ETTuningSourceType sourceType) {
        addTuningSource(createNewSource(sourceType));
    }

    public void addTuningSources(List<ETCaseSource> sources) {
        for (ETCaseSource source : sources) {
            addTuningSource(source);
        }
    }

    /**
     * Adds a source to the job and queues its parse: its SQL is split into statements, one root case
     * each, which then get their cost. A source without a name gets its type's default name.
     */
    public void addTuningSource(final ETCaseSource source) {
        if (source.getName() == null) {
            source.setName(namingManager.getUniqueSourceName(SourceParser.getDefaultName(source.getSourceType())));
        }
        tuningJob.getSources().add(source);
        submit(new TuningJobProcessor(source, processor -> {
            List<ETTuningCase> cases = new SourceParser(this).parse(source);
            for (ETTuningCase rootCase : cases) {
                namingManager.reserve(rootCase.getName());
                tuningJob.getTuningCases().add(rootCase);
                fireEvent(TuningJobControllerEvent.PARSING, rootCase, ETMessages.ETTuningJobManager_0);
                queueAnalysis(rootCase);
            }
        }));
    }

    /** A copy of a case, without its children and results, added as a new root case. */
    public void createAndAddClonedCase(String label, ETTuningCase tuningCase) {
        ETTuningCase clone = EcoreUtil.copy(tuningCase);
        clone.getChildrenCases().clear();
        clone.unsetStatistics();
        clone.unsetExecutionState();
        clone.setType(ETTuningCaseType.SIMPLE);
        clone.setSource(tuningCase.getSource());
        clone.setCatalog(getCatalog(tuningCase));
        clone.setSchema(getSchema(tuningCase));
        clone.setName(namingManager.getUniqueCaseName(MessageFormat.format(label, tuningCase.getName())));
        clone.setId(EcoreUtil.generateUUID());
        namingManager.reserve(clone.getName());
        tuningJob.getTuningCases().add(clone);
        queueAnalysis(clone);
    }

    /** Removes root cases, and their sources when no other case is left of them. */
    public void removeTuningCases(Collection<ETTuningCase> cases) {
        Set<ETCaseSource> unused = new HashSet<ETCaseSource>();
        for (ETTuningCase tuningCase : cases) {
            synchronized (tasksQueue) {
                tasksQueue.removeIf(waiting -> waiting.getTarget() == tuningCase);
            }
            TuningJobProcessor processor = onProcessTasks.get(tuningCase);
            if (processor != null) {
                processor.cancel();
            }
            namingManager.release(tuningCase.getName());
            if (tuningCase.getSource() != null) {
                unused.add(tuningCase.getSource());
            }
        }
        tuningJob.getTuningCases().removeAll(cases);
        for (ETTuningCase rootCase : tuningJob.getTuningCases()) {
            unused.remove(rootCase.getSource());
        }
        tuningJob.getSources().removeAll(unused);
    }

    private void queueAnalysis(final ETTuningCase rootCase) {
        submit(new TuningJobProcessor(rootCase, processor -> {
            fireEvent(TuningJobControllerEvent.ANALYZING, rootCase, ETMessages.ETTuningJobManager_1);
            if (TuningCaseUtils.isValidForExecution(rootCase)) {
                CaseGenerator.updateCost(this, rootCase);
            }
        }));
    }

    // ---------------------------------------------------------------------------------------------
    // Work on cases

    /** Queues the generation of each case's children. */
    public void generateCases(ETTuningCase... cases) {
        for (final ETTuningCase tuningCase : cases) {
            submit(new TuningJobProcessor(tuningCase, processor -> {
                fireEvent(TuningJobControllerEvent.GENERATING, tuningCase, ETMessages.ETTuningJobManager_2);
                CaseGenerator.generate(this, tuningCase);
                fireEvent(TuningJobControllerEvent.GENERATION_DONE, tuningCase, null);
            }));
        }
    }

    public void generateCases(ETTuningCase tuningCase) {
        generateCases(new ETTuningCase[] { tuningCase });
    }

    /**
     * Executes the cases in a background job, registered as the CASE_EXECUTION job while it runs.
     */
    public void executeCases(List<IJobChangeListener> listeners, List<ETTuningCase> cases, int fetchSize, int iterations,
            boolean sameCount, boolean sameOrder) {
        final CaseExecutionJob job = new CaseExecutionJob(this, cases, fetchSize, iterations, sameCount, sameOrder);
        executionJob = job;
        for (IJobChangeListener listener : listeners) {
            job.addJobChangeListener(listener);
        }
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                tuningDataJobsManager.unregisterJob(TuningDataJobTypeEnum.CASE_EXECUTION, job);
            }
        });
        tuningDataJobsManager.registerJob(TuningDataJobTypeEnum.CASE_EXECUTION, job);
        // A short delay lets schedule() return before the job starts: a listener's aboutToRun that waits
        // for the UI thread (the results page's) would otherwise wait while the UI thread waits in schedule().
        job.schedule(50);
    }

    /** @return the last execution job, or null */
    public CaseExecutionJob getExecutionJob() {
        return executionJob;
    }

    /** Resets and reparses every root case; event 10 follows when all are done. */
    public void refreshAll(TuningCaseDeltaChangeEnum delta) {
        refreshCases(delta, tuningJob.getTuningCases().toArray(new ETTuningCase[0]));
        submit(new TuningJobProcessor(tuningJob, processor -> fireEvent(TuningJobControllerEvent.REPARSE_DONE, null, null)));
    }

    /**
     * Refreshes cases after a change: a text change reparses the statement and drops the generated
     * children and results; a bind-value change revalidates the variables and drops the results. Event
     * 11 follows for each case, also when the refresh failed.
     */
    public void refreshCases(final TuningCaseDeltaChangeEnum delta, ETTuningCase[] cases) {
        for (final ETTuningCase tuningCase : cases) {
            submit(new TuningJobProcessor(tuningCase, processor -> {
                try {
                    fireEvent(TuningJobControllerEvent.REFRESHING, tuningCase, ETMessages.ETTuningJobManager_3);
                    refreshCase(delta, tuningCase);
                } finally {
                    fireEvent(TuningJobControllerEvent.CASE_REFRESHED, tuningCase, null);
                }
            }));
        }
    }

    private void refreshCase(TuningCaseDeltaChangeEnum delta, ETTuningCase tuningCase) {
        tuningCase.unsetStatistics();
        tuningCase.unsetExecutionState();
        if (delta != TuningCaseDeltaChangeEnum.VARIABLES_VALUE) {
            tuningCase.getChildrenCases().clear();
            tuningCase.setCost(null);
            fireEvent(TuningJobControllerEvent.REPARSING, tuningCase, ETMessages.ETTuningJobManager_4);
            new SourceParser(this).reparse(tuningCase);
            BindVariablesHandler.getInstance().updateGlobalBindVariables(tuningCase);
        }
        TuningCaseUtils.updateContextStatements(tuningCase, this, false);
        new TuningCaseValidator().flagBindVariables(tuningCase, getDatasourceID());
        if ((tuningCase.getParent() == null) && TuningCaseUtils.isValidForExecution(tuningCase)) {
            CaseGenerator.updateCost(this, tuningCase);
        }
    }

    /** The case's statement in the form an explain plan takes: bind references as placeholders. */
    public ProcessedStatement extractExplainPlanStatement(ETTuningCase tuningCase) {
        IETDatasource datasource = getDatasource();
        String processed = TuningCaseUtils.removeBindVariablesValues(tuningCase, this,
                datasource == null ? null : (com.lanronia.dbconnection.ServerIdentifier) datasource.getData());
        return new ProcessedStatement(tuningCase.getStatement(), processed);
    }

    // ---------------------------------------------------------------------------------------------
    // Task queue

    private void submit(final TuningJobProcessor processor) {
        tasksQueue.add(processor);
        worker.execute(() -> process(processor));
    }

    private void process(TuningJobProcessor processor) {
        boolean first;
        synchronized (tasksQueue) {
            if (!tasksQueue.contains(processor)) {
                return; // cancelled while waiting
            }
            first = onProcessTasks.isEmpty();
            onProcessTasks.put(processor.getTarget(), processor);
            tasksQueue.remove(processor);
        }
        if (first) {
            fireStateTransition(false);
        }
        try {
            processor.run();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            boolean empty;
            synchronized (tasksQueue) {
                onProcessTasks.remove(processor.getTarget());
                empty = onProcessTasks.isEmpty() && tasksQueue.isEmpty();
            }
            if (processor.getTarget() instanceof ETTuningCase) {
                fireEvent(TuningJobControllerEvent.CASE_DONE, (ETTuningCase) processor.getTarget(), null);
            }
            if (empty) {
                fireStateTransition(true);
            }
        }
    }

    private void fireStateTransition(boolean toEmpty) {
        for (IMapStateListener listener : processListeners) {
            listener.stateTransition(toEmpty);
        }
    }

    public boolean hasTasksInProcess() {
        return !tasksQueue.isEmpty() || !onProcessTasks.isEmpty();
    }

    public boolean isTasksQueueEmpty() {
        return tasksQueue.isEmpty();
    }

    public boolean isOnTasksProcessEmpty() {
        return onProcessTasks.isEmpty();
    }

    public void registerOnProcessTasksListener(IMapStateListener listener) {
        processListeners.add(listener);
    }

    public void unregisterOnProcessTasksListener(IMapStateListener listener) {
        processListeners.remove(listener);
    }

    /** Drops the waiting tasks and asks the running ones to stop. */
    public void cancelProcessors() {
        List<TuningJobProcessor> waiting = new ArrayList<TuningJobProcessor>();
        synchronized (tasksQueue) {
            tasksQueue.drainTo(waiting);
        }
        for (TuningJobProcessor processor : waiting) {
            processor.cancel();
        }
        for (TuningJobProcessor processor : onProcessTasks.values()) {
            processor.cancel();
        }
        if (onProcessTasks.isEmpty() && !waiting.isEmpty()) {
            fireStateTransition(true);
        }
    }

    /** @return the task running on the target, or null */
    public TuningJobProcessor getProcessorForTarget(Object target) {
        return target == null ? null : onProcessTasks.get(target);
    }
}
