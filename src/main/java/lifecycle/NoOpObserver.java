/*
 * Lifecycle observer whose start, stop and destroy callbacks all do nothing.
 */
package lifecycle;

public final class NoOpObserver implements LifecycleObserver {
  @Override
  public void onDestroy() {
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }
}
