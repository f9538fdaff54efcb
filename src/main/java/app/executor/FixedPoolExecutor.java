/*
 * Plain task executor backed by a lazily built fixed thread pool whose workers are named after the
 * executor.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.util.ErrorLogger;

public class FixedPoolExecutor extends BaseExecutor implements TaskExecutor{
    private ExecutorService pool;
    /**
     * Nothing in this class changes it from -1, so the pool is built with 1 thread.
     */
    private int threadCount = -1;

    public FixedPoolExecutor(String name, ErrorLogger errorReporter) {
        super(name, errorReporter);
    }

    /**
     * Synchronized so that two concurrent first submits build only one pool.
     */
    protected synchronized ExecutorService createService() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(threadCount > 0 ? threadCount : 1, new NamedThreadFactory(name));
        }
        return pool;
    }

    @Override
    public Future execute(Runnable r) {
        return submitTask(r);
    }
}
