/*
 * Executor contract: submit a task and get a Future back, and dispose to cancel pending work.
 */
package app.executor;

import java.util.concurrent.Future;

public interface TaskExecutor {

    void dispose();

    Future execute(Runnable r);

}
