/*
 * Adds delayed and fixed-rate scheduling on top of BaseExecutor by casting the subclass's service
 * to ScheduledExecutorService, so createService must return one. Each task is wrapped so that any
 * Throwable is logged. Each ScheduledFuture is tracked under the same futures lock, so dispose
 * cancels scheduled and repeating work as well.
 */
package app.executor;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.util.ErrorLogger;

public abstract class BaseScheduledExecutor extends BaseExecutor {

    public BaseScheduledExecutor(String name, ErrorLogger errorLogger) {
        super(name,errorLogger);
    }

    private void runGuarded(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            this.errorReporter.logError("Exception handled on background thread!", t);
        }

    }

    private void runGuardedScheduled(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            this.errorReporter.logError("Exception handled on background thread!", e);
        }

    }

    protected void scheduleDelayed(Runnable runnable, long initialDelay, TimeUnit unit) {
        Runnable wrapped = () -> {
            this.runGuardedScheduled(runnable);
        };
        ScheduledExecutorService service = (ScheduledExecutorService) this.createService();
        // Scheduling and tracking happen under one lock, so dispose cannot run between them and
        // miss the new future.
        synchronized (this.futures) {
            ScheduledFuture future = service.schedule(wrapped, initialDelay, unit);
            this.pruneCompleted();
            this.track(future);
        }
    }

    /**
     * With scheduleAtFixedRate, a run that throws suppresses all later runs; the guard keeps the
     * task repeating after a failure. With initialDelay 1 and delay 5 seconds, runs start at about
     * 1, 6 and 11 seconds.
     */
    protected void scheduleRepeating(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        Runnable wrapped = () -> {
            this.runGuarded(runnable);
        };
        ScheduledExecutorService service = (ScheduledExecutorService) this.createService();
        synchronized (this.futures) {
            ScheduledFuture future = service.scheduleAtFixedRate(wrapped, initialDelay, delay, unit);
            this.pruneCompleted();
            this.track(future);
        }
    }

}
