/*
 * Stand-in for the host platform's com.lanronia.sqlengine.EngineUnit (not available): executes SQL on its own JDBC
 * connection to one server, in a worker thread, keeping the rows in a DataStorage and telling its RequestCallback.
 */
package com.lanronia.sqlengine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.lanronia.dbconnection.ServerIdentifier;

public class EngineUnit {

    private final ServerIdentifier server;
    private final EngineParameters parameters = new EngineParameters();
    private volatile RequestCallback callback;
    private volatile DataStorage data;
    private volatile Statement running;
    private volatile boolean canceled;
    private Connection connection;

    EngineUnit(ServerIdentifier server, RequestCallback callback) {
        this.server = server;
        this.callback = callback;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    RequestCallback getCallback() {
        return callback;
    }

    public EngineParameters getParameters() {
        return parameters;
    }

    /** The storage of the current (or last) execution. */
    public DataStorage getData() {
        return data;
    }

    /** Starts the execution and returns at once; the callback hears how it goes. */
    public void executeSQL(final String sql) {
        data = new DataStorage();
        canceled = false;
        final DataStorage storage = data;
        Thread worker = new Thread("SQL engine unit") {
            @Override
            public void run() {
                execute(sql, storage);
            }
        };
        worker.setDaemon(true);
        worker.start();
    }

    /** Asks the server to stop the running statement. */
    public void cancelRunning() {
        canceled = true;
        Statement statement = running;
        if (statement != null) {
            try {
                statement.cancel();
            } catch (SQLException e) {
                // the statement has ended meanwhile
            }
        }
    }

    void close() {
        cancelRunning();
        synchronized (this) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    // gone already
                }
                connection = null;
            }
        }
    }

    private synchronized void execute(String sql, DataStorage storage) {
        RequestCallback cb = callback;
        cb.onExecuteBegin();
        try {
            if (connection == null || connection.isClosed()) {
                connection = server.openConnection();
            }
            cb.onRequestBegin();
            Statement statement = connection.createStatement();
            running = statement;
            try {
                statement.setFetchSize(parameters.batchSize(0));
                boolean isResultSet = statement.execute(sql);
                while (true) {
                    if (isResultSet) {
                        readResultSet(statement.getResultSet(), storage, cb);
                    } else if (statement.getUpdateCount() == -1) {
                        break;
                    }
                    isResultSet = statement.getMoreResults();
                }
            } finally {
                running = null;
                statement.close();
            }
            cb.onRequestEnd();
        } catch (SQLException e) {
            if (canceled) {
                cb.onExecuteCancel();
            } else {
                cb.onError(new SQLEngineException(e));
            }
        }
        cb.onExecuteEnd();
    }

    private void readResultSet(ResultSet rs, DataStorage storage, RequestCallback cb) throws SQLException {
        try {
            cb.onResultSetBegin();
            ResultSetMetaData meta = rs.getMetaData();
            List<DataColumnDef> columns = new ArrayList<DataColumnDef>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                DataColumnDef column = new DataColumnDef(EnumDataType.STRING, meta.getColumnDisplaySize(i));
                column.setLabel(meta.getColumnLabel(i));
                columns.add(column);
            }
            int resultSet = storage.addResultSet(columns, null);
            int batches = 0;
            int inBatch = 0;
            while (rs.next()) {
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getString(i + 1);
                }
                storage.addRow(resultSet, row);
                if (++inBatch == parameters.batchSize(batches)) {
                    cb.onResultSetReturnedRows(inBatch);
                    rs.setFetchSize(parameters.batchSize(++batches));
                    inBatch = 0;
                }
            }
            if (inBatch > 0) {
                cb.onResultSetReturnedRows(inBatch);
            }
            cb.onResultSetEnd();
        } finally {
            rs.close();
        }
    }
}
