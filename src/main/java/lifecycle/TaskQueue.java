/*
 * Shared load-request state: a weakly held task set, a flag that switches restarts to deferral,
 * and the list of deferred tasks.
 */
package lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import request.LoadRequest;

public final class TaskQueue {
  public final Set<LoadRequest> tasks = Collections.newSetFromMap(new WeakHashMap<>());
  public boolean deferring;
  public final ArrayList deferred = new ArrayList();
}
