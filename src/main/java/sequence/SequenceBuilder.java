/*
 * Abstract producer for building sequences through suspending calls: yieldValue emits one value,
 * yieldAll emits every element of an iterator.
 */
package sequence;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public abstract class SequenceBuilder<T> {

  // Suspending calls: the continuation is passed explicitly.
  public abstract CoroutineSingletons yieldValue(Object value, Continuation continuation);

  /**
   * The continuation receives Unit once all elements have been emitted.
   */
  public abstract Object yieldAll(Iterator<? extends T> elements, Continuation<? super Unit> continuation);
}
