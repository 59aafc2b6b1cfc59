/*
 * Runs one SQL statement through an engine unit attached to the datasource's native connection and
 * blocks the caller until the engine reports completion. The constructor attaches this object as
 * the callback. executeSQLWithResult returns null when no unit was attached, which happens with a
 * null datasource or no content provider. A timer task watches the progress monitor and, on
 * cancel, releases the waiting caller and stops the running statement. onRequestEnd and onError
 * release the same semaphore, and onError also keeps the exception. terminate detaches the unit
 * once the caller is done with it.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqlengine.DataColumnDef;
import com.lanronia.sqlengine.DataStorage;
import com.lanronia.sqlengine.EngineManager;
import com.lanronia.sqlengine.EngineUnit;
import com.lanronia.sqlengine.EnumDataType;
import com.lanronia.sqlengine.FactoryEngineManager;
import com.lanronia.sqlengine.RequestCallback;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETSQLStatementObserver;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExecuteSingleStatementOperation implements RequestCallback {

    /**
     * Starts with no permits, so acquire blocks until onRequestEnd, onError or the cancel task
     * releases one.
     */
    private Semaphore finishRequest = new Semaphore(0);

    private EngineManager                                     engineManager;
    private EngineUnit                                        engineUnit;
    private SQLEngineException                                sqlEngineException;
    private boolean                                           isDatasourceConnected;
    private IETDatasource                                     datasource;

    public ExecuteSingleStatementOperation(IETDatasource currentDatasource) {
        datasource = currentDatasource;
        engineManager = FactoryEngineManager.createEngineManager();

        if(currentDatasource != null) {
            IETDBContentProvider contentProvider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(currentDatasource.getUniqueIdentifier());

            // will be connected (not NULL) when the Datasource is connected
            if(contentProvider != null) {
                // Taken from the content provider when the object is built; it does not change
                // afterwards.
                isDatasourceConnected = contentProvider.isConnected();
                engineUnit = engineManager.attach(contentProvider.getNativeDatasource(), this);

            } else {
                isDatasourceConnected = false;
            }
        }

    }

    /**
     * The storage is taken from the unit before the wait, then given one string result set at
     * index 0 before it is returned. Returns null when no engine unit is attached.
     */
    public DataStorage executeSQLWithResult(final String sqlText,
            final IProgressMonitor monitor) throws InterruptedException {
        if(engineUnit == null) {
            return null;
        }

        TimerTask cancelTask = new TimerTask() {

            @Override
            public void run() {
                // A null monitor never cancels, so the wait then ends only through an engine
                // callback.
                if(monitor != null && monitor.isCanceled()) {
                    finishRequest.release();
                    engineUnit.cancelRunning();
                }
            }
        };

        Timer cancelTimer = new Timer("Timer - SGA results");
        // The first check runs 300 ms after the start, then every 100 ms until the task is
        // cancelled.
        cancelTimer.scheduleAtFixedRate(cancelTask, 300, 100);
        DataStorage sqlEngineData;
        try {

            engineUnit.setCallback(this);
            // to remove the cache file eventually created by the data storage
            engineUnit.getParameters().setUseCacheFile(false);
            // Batches start at 1 row and grow by 1 per batch, capped at 100000.
            engineUnit.getParameters().setInitialBatchSize(1);
            engineUnit.getParameters().setBatchSizeIncrement(1);
            engineUnit.getParameters().setMaxBatchSize(100000);
            engineUnit.executeSQL(sqlText);
            sqlEngineData = engineUnit.getData();

            // Blocks here; an interrupt throws InterruptedException, and the finally block still
            // stops the timer.
            finishRequest.acquire();
        } finally {
            // Both are stopped once the wait is over or fails, so the timer thread does not keep polling.
            cancelTask.cancel();
            cancelTimer.cancel();
        }

        // add a Result set so we can receive rows
        List<DataColumnDef> resultColumns = new ArrayList<DataColumnDef>(1);
        resultColumns.add(new DataColumnDef(EnumDataType.STRING, 0));
        if(sqlEngineData != null)
            sqlEngineData.addResultSet(resultColumns, null);
        return sqlEngineData;
    }

    /**
     * Does nothing when no unit was attached in the constructor.
     */
    public void terminate() {
        if(engineUnit != null) {
            engineManager.detach(this);
        }
    }

    @Override
    public void onExecuteBegin() {
    }

    @Override
    public void onRequestBegin() {
    }

    @Override
    public void onResultSetReturnedRows(int numRows) {
    }

    @Override
    public void onResultSetBegin() {
    }

    @Override
    public void onExecuteCancel() {
    }

    @Override
    public boolean onGetServerOutputFlag() {
        return false;
    }

    @Override
    public void onExecuteEnd() {
    }

    @Override
    public void onResultSetEnd() {
    }

    @Override
    public void onError(SQLEngineException error) {
        // Keeps the error for getSqlEngineException, releases the waiting caller, and logs its
        // message only when SQL statement logging is enabled.
        sqlEngineException = error;
        finishRequest.release();

		String exceptionMessage = sqlEngineException.getMessage();

		IETSQLLogManager sqlLogManager = ETTalonCore.getSQLLogManager();
		boolean canLog = sqlLogManager.isSQLStatementLoggingEnabled();

		if (canLog) {
			sqlLogManager.log(1,
					"com.lanronia.sqltuner.core", //$NON-NLS-1$
					exceptionMessage, null, datasource.getUniqueIdentifier(),
					ETSQLStatementObserver.getID(), "SYSTEM"); //$NON-NLS-1$
		}
    }

    /**
     * Null unless onError ran; callers can check it after executeSQLWithResult returns to tell
     * failure from success.
     */
    public SQLEngineException getSqlEngineException() {
        return sqlEngineException;
    }

    @Override
    public void onRequestEnd() {
        // Normal completion; this wakes the caller waiting in executeSQLWithResult.
        finishRequest.release();
    }

    public boolean isDatasourceConnected() {
        return isDatasourceConnected;
    }
}
