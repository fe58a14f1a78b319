/*
 * Accepts lifecycle observers through a single registration method.
 */
package lifecycle;

public interface LifecycleRegistry {
  void addObserver(LifecycleObserver observer);
}
