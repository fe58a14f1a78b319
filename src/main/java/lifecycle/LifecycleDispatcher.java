/*
 * Keeps observers in a weakly keyed set and replays the current state to each newly added
 * observer: destroyed takes precedence, then started, otherwise stop.
 */
package lifecycle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements LifecycleRegistry {
  /**
   * Weak keys let an observer be garbage-collected without being removed explicitly.
   */
  public final Set<LifecycleObserver> observers = Collections.newSetFromMap(new WeakHashMap<>());
  public boolean started;
  public boolean destroyed;

  @Override
  public void addObserver(LifecycleObserver observer) {
    this.observers.add(observer);
    if (destroyed) {
      observer.onDestroy();
    } else {
      if (started) {
        observer.onStart();
      } else {
        observer.onStop();
      }
    }
  }
}
