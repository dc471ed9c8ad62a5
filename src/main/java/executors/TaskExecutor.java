package executors;

import java.util.concurrent.Executor;

/**
 * Runs the tasks of the constraint trackers.
 */
public interface TaskExecutor {
    /**
     * An executor that runs its tasks on the main thread.
     */
    Executor getMainThreadExecutor();
}
