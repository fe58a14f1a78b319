/*
 * Lazily yields only the elements of a source sequence for which a predicate returns true. Each
 * call to iterator makes a fresh iterator over a new source iterator. That iterator keeps a
 * three-valued state, -1 for not yet looked, 1 for a match buffered and 0 for exhausted, and pulls
 * from the source only when hasNext or next needs the next match. The matcher is cast to a
 * one-argument function at construction.
 */
package sequence;

import conditions.ElementFilter;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringSequence<T> implements Sequence<T> {
    public final Sequence<T> sequence;
    public final Function1<T, Boolean> predicate;
    public FilteringSequence(Sequence sequence, ElementFilter.Matcher matcher) {
      this.sequence = sequence;
      this.predicate = (Function1<T, Boolean>) matcher;
    }
    @Override
    public final Iterator<T> iterator() {
      class FilteringIterator implements Iterator<T>, KMappedMarker {
        public int state = -1;
        public T nextItem;
        public final Iterator<T> delegate = sequence.iterator();
        // Skips elements that fail the predicate; ends the iteration once the source is exhausted.
        private void computeNext() {
          Iterator<T> iterator = this.delegate;
          while (iterator.hasNext()) {
            T item = iterator.next();
            if (predicate.invoke(item).booleanValue()) {
              this.state = 1;
              this.nextItem = item;
              return;
            }
          }
          // Reached on an exhausted source; state 0 is never reset, so later
          // calls don't resume.
          this.state = 0;
        }

        @Override
        public final boolean hasNext() {
          if (this.state == -1) {
            computeNext();
          }
          return this.state == 1;
        }

        @Override
        public final T next() {
          if (this.state == -1) {
            computeNext();
          }
          if (this.state == 0) {
            throw new NoSuchElementException();
          }
          // Clearing the buffer and resetting to -1 makes the following call search again; for
          // source 1, 2, 3 with an odd test, hasNext buffers 1, next returns it, and the next
          // hasNext skips 2 and buffers 3.
          T t = this.nextItem;
          this.nextItem = null;
          this.state = -1;
          return t;
        }

        @Override
        public final void remove() {
          throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
      }
      return new FilteringIterator();
    }
  }
