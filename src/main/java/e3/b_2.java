package e3;

/**
 * Adds no members to javax.inject.Provider; only the type differs.
 */
public interface b_2<T> extends javax.inject.Provider<T> {}
