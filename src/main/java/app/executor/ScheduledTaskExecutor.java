/*
 * Extends TaskExecutor with one-shot delayed runs and fixed-rate repetition.
 */
package app.executor;

import java.util.concurrent.TimeUnit;

public interface ScheduledTaskExecutor extends TaskExecutor {
    void schedule(Runnable r, long delay, TimeUnit timeUnit);

    void scheduleAtFixedRate(Runnable r, long initialDelay, long delay, TimeUnit unit);
}
