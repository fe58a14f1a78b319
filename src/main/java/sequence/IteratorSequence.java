/*
 * Presents one existing iterator as a sequence; every iterator call returns that same iterator, so
 * it can be walked only once.
 */
package sequence;

import java.util.Iterator;

public final class IteratorSequence implements Sequence<Object> {
  public final Iterator source;

  public IteratorSequence(Iterator source) {
    super();
    this.source = source;
  }
  @Override
  public final Iterator<Object> iterator() {
    return source;
  }
}
