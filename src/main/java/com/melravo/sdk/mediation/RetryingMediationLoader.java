/*
 * Loads mediation instructions on a scheduled executor and retries after failures. load queues a
 * fetch. A failed fetch records a backoff failure and schedules load again after the backoff's
 * remaining time. A successful one resets the backoff and calls the callback on the executor
 * thread. stop disposes the executor, after which load calls are dropped silently.
 */
package com.melravo.sdk.mediation;

import app.executor.ExecutorFactory;
import app.executor.ScheduledTaskExecutor;
import app.util.ExponentialBackoff;
import app.util.SdkLogger;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class RetryingMediationLoader implements MediationLoader {
    private MediationInstructionsProvider instructionsProvider;
    private final ScheduledTaskExecutor executor;
    private final ExecutorFactory executorFactory;
    private ExponentialBackoff backoff = new ExponentialBackoff(2, 360);

    public RetryingMediationLoader(MediationInstructionsProvider instructionsProvider, ExecutorFactory executorFactory) {
        this.instructionsProvider = instructionsProvider;
        this.executorFactory = executorFactory;
        this.executor = executorFactory.createScheduledExecutor("mi_loader");
    }

    private void executeLoad(LoadCallback callback) {
        loadInstructions(callback);
    }

    private void retryLoad(LoadCallback callback) {
        load(callback);
    }

    private void loadInstructions(LoadCallback callback) {
        try {
            // Any Throwable counts as a failure, including the RuntimeException the fetcher throws
            // when neither the network nor the cache yields a body.
            instructionsProvider.fetch();
        } catch (Throwable e) {
            backoff.recordFailure();
            scheduleRetry(callback);
            SdkLogger.logWarning("Could not get Mediation Instructions!");
            return;
        }
        backoff.reset();
        callback.onSuccess();
    }

    private void scheduleRetry(LoadCallback callback) {
        // Integer division truncates, e.g. a remaining time of 4500 becomes 4, and the result is
        // scheduled in seconds.
        int remainingMillis = (int) (backoff.getRemainingTime() / 1000);
        SdkLogger.logWarning("Octopus SDK is going to retry MediationInstructions fetch in "+remainingMillis+"seconds");
        // The retry goes through load, so it is queued on the executor again and dropped once stop
        // has disposed it.
        executor.schedule(() -> retryLoad(callback), remainingMillis, TimeUnit.SECONDS);
    }

    @Override
    public void load(LoadCallback callback) {
        try {
            executor.execute(() -> executeLoad(callback));
        } catch (RejectedExecutionException e) {
            // executor was disposed.
        }
    }

    @Override
    public void stop() {
        executor.dispose();
    }
}
