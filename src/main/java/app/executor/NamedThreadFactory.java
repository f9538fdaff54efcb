/*
 * Creates pool threads through the default factory and renames each one with a fixed prefix, the
 * given name and a counter kept per factory.
 */
package app.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    private ThreadFactory defaultFactory;
    private AtomicInteger threadCounter;

    public NamedThreadFactory(String namePrefix) {
        this.defaultFactory = Executors.defaultThreadFactory();
        this.threadCounter = new AtomicInteger(0);
        this.namePrefix = namePrefix;
    }

    protected String threadNamePrefix() {
        // For example, "net" gives "octopus_sdk_net", while null, empty or blank input gives
        // "octopus_sdk".
        return namePrefix != null && !namePrefix.trim().isEmpty() ? String.format("%s_%s", "octopus_sdk", namePrefix) : "octopus_sdk";
    }

    public Thread newThread(Runnable runnable) {
        Thread thread = this.defaultFactory.newThread(runnable);
        // The atomic counter gives concurrently created threads distinct numbers starting at 1,
        // for example "octopus_sdk_net-th-1" and then "octopus_sdk_net-th-2".
        thread.setName(this.threadNamePrefix() + "-th-" + this.threadCounter.incrementAndGet());
        return thread;
    }

}
