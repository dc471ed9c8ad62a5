package e3;

/** A provider that caches a value using double-check locking. */
public final class a_2<T> implements javax.inject.Provider<T> {
  /**
   * Sentinel meaning "not yet computed". It differs from every provider result, so a null result
   * is cached too.
   */
  private static final Object c = new Object();

  private volatile javax.inject.Provider<T> a;
  private volatile Object b = c;

  private a_2(javax.inject.Provider<T> provider) {
    this.a = provider;
  }

  @SuppressWarnings("unchecked")
  public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> a(P provider) {
    dagger.internal.Preconditions.checkNotNull(provider);
    return (provider instanceof a_2) ? (javax.inject.Provider<T>) provider : new a_2<T>(provider);
  }

  /**
   * Accepts other only if nothing is stored yet or it is the same instance. A different stored
   * value means a re-entrant get through a cycle.
   */
  public static Object b(Object instance, Object other) {
    if (instance != c && instance != other) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + instance
              + " & "
              + other
              + ". This is likely due to a circular dependency.");
    }
    return other;
  }

  @Override
  public T get() {
    // Reads the volatile once, so after the first computation calls skip the lock.
    Object result = b;
    if (result == c) {
      synchronized (this) {
        result = b;
        if (result == c) {
          // b is re-read after a.get(), because that call may re-enter get and store a value
          // first.
          this.b = result = b(this.b, a.get());
          /* Null out the reference to the provider. We are never going to need it again, so we
           * can make it eligible for GC. */
          a = null;
        }
      }
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
    T typedResult = (T) result;
    return typedResult;
  }
}
