package com.melravo.sdk.bidding.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bidding code's shared threads: GENERAL_EXECUTOR for work that waits, SCHEDULED_EXECUTOR for
 * the requests it waits on. Both use daemon threads.
 */
public final class MultiAsyncTaskExecutor {

    public static final Executor GENERAL_EXECUTOR = Executors.newCachedThreadPool(MultiAsyncTaskExecutor::daemon);

    public static final ExecutorService SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(2, MultiAsyncTaskExecutor::daemon);

    private MultiAsyncTaskExecutor() {
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "octopus_sdk_bidding");
        thread.setDaemon(true);
        return thread;
    }
}
