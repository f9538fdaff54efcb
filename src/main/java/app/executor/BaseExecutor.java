/*
 * Runs submitted tasks on a pool that the subclass supplies through createService, and wraps each
 * task so that any Throwable is logged instead of escaping. The futures are kept in one shared
 * list, guarded by that list's own monitor. submitTask and dispose both lock the list, and every
 * add first prunes finished entries, so the list holds only pending work. dispose cancels what is
 * still pending and shuts the pool down; after that, submitTask logs a message and returns null.
 */
package app.executor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import lombok.NonNull;

import app.util.ErrorLogger;

public abstract class BaseExecutor {

    
    protected final String name;
    /**
     * Raw list of Future objects. pruneCompleted and track assume the caller already holds this
     * list's monitor, as submitTask and dispose do.
     */
    protected List futures;
    protected final ErrorLogger errorReporter;

    public BaseExecutor(@NonNull String name, ErrorLogger errorReporter) {
        this.futures = new ArrayList();
        this.name = name;
        this.errorReporter = errorReporter;
    }

    private void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            this.errorReporter.logError("Critical error! Exception handled in async executor!", t);
        }

    }

    protected abstract ExecutorService createService();

    /**
     * createService is called on every submit, so subclasses must return one cached pool;
     * otherwise isShutdown and dispose would act on a different pool from the one that runs tasks.
     */
    protected Future submitTask(final Runnable runnable) {
        ExecutorService exService = this.createService();
        if (exService.isShutdown()) {
            this.errorReporter.logMessage("Critical error! Attempt to execute task after shutdown!");
            return null;
        } else {
            // The wrapper swallows every Throwable, so the returned future completes normally with
            // a null result even when the task fails.
            Runnable wrapped = () -> {
                this.runSafely(runnable);
            };
            Future future = exService.submit(wrapped);
            synchronized (this.futures) {
                this.pruneCompleted();
                this.track(future);
                return future;
            }
        }
    }

    public void dispose() {
        synchronized (this.futures) {
            for (Object o : this.futures) {
                Future future = (Future) o;
                if (!future.isDone() && !future.isCancelled()) {
                    // cancel(true) also interrupts the worker thread if the task is already
                    // running.
                    future.cancel(true);
                }
            }

            // Removes the futures that were just cancelled, together with any that had already
            // finished.
            this.pruneCompleted();
            // If no pool exists yet, createService builds one here and then shuts it down, so
            // later submits are refused.
            this.createService().shutdown();
        }
    }

    protected void track(Future future) {
        this.futures.add(future);
    }

    protected void pruneCompleted() {
        Iterator iterator = this.futures.iterator();

        while (iterator.hasNext()) {
            Future future = (Future) iterator.next();
            if (future.isDone() || future.isCancelled()) {
                iterator.remove();
            }
        }

    }
}
