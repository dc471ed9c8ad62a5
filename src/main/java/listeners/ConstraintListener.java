package listeners;

/**
 * Hears the changes of a constraint's state.
 *
 * @param <T> Type of the state
 */
public interface ConstraintListener<T> {
    void onConstraintChanged(T newValue);
}
