/*
 * Scheduled executor backed by a lazily created scheduled thread pool. Immediate, delayed and
 * fixed-rate tasks all run on that one pool and are tracked for dispose. The pool size comes from
 * the constructor and is at least one thread.
 */
package app.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.util.ErrorLogger;

public class ScheduledPoolExecutor extends BaseScheduledExecutor implements ScheduledTaskExecutor {

    private ScheduledExecutorService scheduledPool;
    private int threadCount = -1;

    public ScheduledPoolExecutor(String name, ErrorLogger errorReporter) {
        super(name, errorReporter);
    }

    @Override
    public void schedule(Runnable r, long delay, TimeUnit timeUnit) {
        scheduleDelayed(r, delay, timeUnit);
    }

    @Override
    protected synchronized ScheduledExecutorService createService() {
        if (scheduledPool == null) {
            // The two-argument constructor leaves -1, which gives 1 thread; a count of 0 also
            // gives 1, and 4 gives 4.
            int coreSize = threadCount > 0 ? threadCount : 1;
            scheduledPool = Executors.newScheduledThreadPool(coreSize, new NamedThreadFactory(name));
        }

        return scheduledPool;
    }

    @Override
    public Future execute(Runnable r) {
        return submitTask(r);
    }

    @Override
    public void scheduleAtFixedRate(Runnable r, long initialDelay, long delay, TimeUnit unit) {
        scheduleRepeating(r, initialDelay, delay, unit);
    }

    public ScheduledPoolExecutor(String name, int threadCount, ErrorLogger errorReporter) {
        super(name, errorReporter);
        this.threadCount = threadCount;
    }
}
