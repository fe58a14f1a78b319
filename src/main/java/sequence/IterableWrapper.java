/*
 * Adapts either a sequence or an object array to Iterable, chosen by kind: 0 iterates the source
 * as a Sequence, and any other value treats it as an Object array.
 */
package sequence;

import kotlin.jvm.internal.markers.KMappedMarker;
import signal.SignalParser;

import java.util.Iterator;

public final class IterableWrapper implements Iterable, KMappedMarker {
    public final Object source;
    public final int kind;
    public IterableWrapper(int i, Object obj) {
      this.kind = i;
      this.source = obj;
    }
    @Override
    public final Iterator iterator() {
      switch (kind) {
        case 0:
          return ((Sequence) source).iterator();
        default:
          return kotlin.jvm.internal.ArrayIteratorKt.iterator((Object[]) source);
      }
    }
  }
