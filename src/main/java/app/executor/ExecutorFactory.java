/*
 * Creates named executors; the name becomes part of every worker thread's name.
 */
package app.executor;

public interface ExecutorFactory {

    ScheduledTaskExecutor createScheduledExecutor(String name);

    TaskExecutor createExecutor(String name);

    ScheduledTaskExecutor createScheduledExecutor(String name, int threadCount);
}
