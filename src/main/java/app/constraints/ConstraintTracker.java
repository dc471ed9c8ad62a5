package app.constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import executors.TaskExecutor;
import listeners.ConstraintListener;
import logging.Logger;

/**
 * A class to report the current constraint information for a given type T
 *
 * @param <T> Type for the ConstraintTracker
 */
public abstract class ConstraintTracker<T> {

    private static final String TAG = Logger.createTag("ConstraintTracker");

    protected final Context context;
    protected final TaskExecutor taskExecutor;
    private final Object lock = new Object();
    private final Set<ConstraintListener<T>> listeners = new LinkedHashSet<>();
    T state;

    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.context = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    /**
     * Add a {@link ConstraintListener} to listen to changes in this {@link ConstraintTracker}.
     * The listener is told the current state right away.
     *
     * @param listener The {@link ConstraintListener} to add.
     */
    public void addListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // Only a newly added listener goes on; adding one already present does nothing, not
            // even a callback.
            if (listeners.add(listener)) {
                // The first listener starts tracking. State is read before onActive so it is
                // current when delivered below.
                if (listeners.size() == 1) {
                    state = readState();
                    Logger.get().debug(TAG, String.format("%s: initial state = %s",
                            getClass().getSimpleName(),
                            state));
                    onActive();
                }
                // Every new listener gets the current state at once, under the lock, before any
                // later change.
                listener.onConstraintChanged(state);
            }
        }
    }

    /**
     * Remove the {@link ConstraintListener} from this {@link ConstraintTracker}.
     *
     * @param listener The {@link ConstraintListener} to remove.
     */
    public void removeListener(ConstraintListener<T> listener) {
        synchronized (lock) {
            // onInactive runs only when the last listener leaves; removing an unknown listener
            // changes nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                onInactive();
            }
        }
    }

    public abstract T readState();

    public abstract void onActive();

    public abstract void onInactive();

    /**
     * Sets the current constraint state and alerts its listeners if there is a change.
     */
    public void setState(final T newState) {
        synchronized (lock) {
            // The same or an equal value, including null to null, is dropped so listeners hear
            // only real changes.
            if (state == newState || (state != null && state.equals(newState))) {
                return;
            }

            state = newState;

            // The set is copied under the lock so adds and removes after this call cannot disturb
            // the loop on the main thread.
            final List<ConstraintListener<T>> listenersCopy = new ArrayList<>(listeners);
            taskExecutor.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (ConstraintListener<T> listener : listenersCopy) {
                        listener.onConstraintChanged(state);
                    }
                }
            });
        }
    }
}
