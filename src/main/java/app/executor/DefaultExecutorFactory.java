/*
 * Builds executors that all report task failures to the one ErrorLogger given here. The
 * one-argument methods produce single-thread pools, and the thread-count variant sizes the
 * scheduled pool, falling back to one thread for zero or less.
 */
package app.executor;

import app.util.ErrorLogger;

public class DefaultExecutorFactory implements ExecutorFactory {
    private final ErrorLogger errorReporter;


    public DefaultExecutorFactory(ErrorLogger errorReporter) {
        this.errorReporter=errorReporter;
    }

    @Override
    public ScheduledTaskExecutor createScheduledExecutor(String name) {
        return new ScheduledPoolExecutor(name,errorReporter);
    }

    @Override
    public TaskExecutor createExecutor(String name) {
        return new FixedPoolExecutor(name,errorReporter);
    }

    @Override
    public ScheduledTaskExecutor createScheduledExecutor(String name, int threadCount) {
        return new ScheduledPoolExecutor(name,threadCount,errorReporter);

    }
}
