package e3;

/**
 * Adds no members to o9.a_2; only the type differs.
 */
public interface b_2<T> extends o9.a_2<T> {}
