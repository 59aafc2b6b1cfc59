/*
 * Stand-in for the host platform's engine unit parameters (com.lanronia.sqlengine, not available): how rows are
 * fetched. The batch sizes become the JDBC fetch size; there is no cache file in this stand-in.
 */
package com.lanronia.sqlengine;

public class EngineParameters {

    private int initialBatchSize = 100;
    private int batchSizeIncrement;
    private int maxBatchSize = 100;

    /** Rows are always held in memory here. */
    public void setUseCacheFile(boolean useCacheFile) {
    }

    public void setInitialBatchSize(int initialBatchSize) {
        this.initialBatchSize = initialBatchSize;
    }

    public void setBatchSizeIncrement(int batchSizeIncrement) {
        this.batchSizeIncrement = batchSizeIncrement;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    /** The size of the batch after {@code batches} batches were fetched. */
    int batchSize(int batches) {
        return Math.max(1, Math.min(maxBatchSize, initialBatchSize + batches * batchSizeIncrement));
    }
}
