/*
 * Base for one-shot operation timeouts. start or startWithDelay schedules runTimeout on a single
 * scheduler thread that every helper instance shares. If cancel is not called first, the
 * subclass's task runs when the delay expires. The future reference and the cancelled flag
 * together keep one timeout pending per instance at a time.
 */
package app.timeout;

import ads.core.ServiceLocator;

import app.util.ErrorLogger;
import app.util.SdkLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class TimeoutHelper {

    /**
     * A single thread for all instances, so timeout tasks run one after another and a slow
     * listener holds up the others.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(TimeoutHelper::newThread);

    private static Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AdProviderTimeoutHelper scheduler");
    }

    private final AtomicReference<ScheduledFuture> future = new AtomicReference<>();
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    private void runTimeout() {
        // Guards against a run that was already handed to the executor when cancel was called.
        if (cancelled.get()) {
            return;
        }
        try {
            createTimeoutTask().run();
        } catch (Throwable e) {
            ServiceLocator.getService(ErrorLogger.class).logError("AdProviderTimeoutHelper caught an exception on notifying listener", e);
        }
        // Clearing the future lets the same helper be started again after it fires.
        future.set(null);
    }

    public void start() {
        startWithDelay(getTimeoutMillis());
    }

    public void startWithDelay(long millis) {
        // While a timeout is pending, a second start is logged and ignored, and the first deadline
        // stays in force.
        if (future.get() != null) {
            SdkLogger.logError("AdProviderTimeoutHelper Start of operation already registered!");
            return;
        }

        cancelled.set(false);
        ScheduledFuture scheduledFuture = scheduler.schedule(() -> runTimeout(), millis, TimeUnit.MILLISECONDS);
        future.set(scheduledFuture);
    }

    protected abstract long getTimeoutMillis();

    protected abstract Runnable createTimeoutTask();

    /**
     * The flag is set first, so a task that runs now returns without notifying. cancel(true) also
     * interrupts a task that is already running. It does nothing extra when nothing is pending.
     */
    public void cancel() {
        cancelled.set(true);
        ScheduledFuture scheduledFuture = future.get();
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            future.set(null);
        }
    }
}
